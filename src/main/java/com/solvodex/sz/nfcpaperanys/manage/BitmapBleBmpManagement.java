/*
 * Turns bitmaps and raw payloads into byte frames: bitmaps are packed to one bit per pixel, and
 * payloads are checksummed, escaped and wrapped between a 0x85 head byte and a 0x95 end byte. Most
 * frame builders share one layout: head, the big-endian unescaped payload length in 4 bytes, a
 * 2-byte command code, the escaped checksum byte, the escaped payload, then the end byte. Large
 * payloads can first be cut by writeEntity or writeEntityOta, and getBmpProtocolEach or
 * sendOtaData prefix each chunk with its offset and length before framing it. The static toIndex
 * counter is the only shared state; setConsumption builds a separate six-byte packet that carries
 * it and then advances it.
 */
package com.solvodex.sz.nfcpaperanys.manage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.solvodex.sz.nfcpaperanys.utils.ByteUtils;
import com.solvodex.sz.nfcpaperanys.utils.LogHelper;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * 墨水屏协议处理
 */
public class BitmapBleBmpManagement {
    /**
     * Sequence number shared by both setConsumption overloads, which increment it after each call.
     * It is a signed byte, so incrementing past 127 wraps it to -128.
     */
    public static byte toIndex = 0;

    public BitmapBleBmpManagement() {
    }

    /**
     * @param bmp     像素显示值
     * @param isShare 为true时只取纯红或纯蓝像素，否则取所有非黑像素
     */
    public static byte[] getBmpProtocolData(Bitmap bmp, boolean isShare) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int[] intArr = new int[bmpWidth * bmpHeight];
        // Fills intArr row by row with ARGB ints, using the bitmap width as the stride, which is
        // the row-major layout addBMP_RGB_888 walks.
        bmp.getPixels(intArr, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        return addBMP_RGB_888(intArr, bmpWidth, bmpHeight, isShare);
    }

    /**
     * Frames a payload under command 0x2, writing the checksum as one raw byte instead of escaping
     * it.
     */
    public static byte[] getBmpProtocolDataJson(byte[] pptEntity) {

        byte[] body = addBMP_RGB_888_Escape(pptEntity);

        // The 9 fixed bytes are head 1, length 4, code 2, checksum 1 and end 1, plus the escaped
        // body.
        int length = body.length + 9;
        byte[] checkIntData = new byte[length];
        byte[] head = IntSplitToByte(0x85, 1);
        System.arraycopy(head, 0, checkIntData, 0, 1);
        // The length field holds the payload length before escaping, so it can be smaller than the
        // bytes that follow it.
        byte[] dataLength = IntSplitToByte(pptEntity.length, 4);
        System.arraycopy(dataLength, 0, checkIntData, 1, 4);
        byte[] code = IntSplitToByte(0x2, 2);
        System.arraycopy(code, 0, checkIntData, 5, 2);
        byte[] check = IntSplitToByte(IntSplit(pptEntity, pptEntity.length, (short) 0x2), 1);
        System.arraycopy(check, 0, checkIntData, 7, 1);
        System.arraycopy(body, 0, checkIntData, 8, body.length);
        byte[] end = IntSplitToByte(0x95, 1);
        System.arraycopy(end, 0, checkIntData, length - 1, 1);
        return checkIntData;
    }

    /**
     * Logs the bytes and advances toIndex, returning the same array unchanged.
     */
    public static byte[] setConsumption(byte[] pptEntity) {
        LogHelper.INSTANCE.i("receive", "发送数据 ==" + ByteUtils.byteArrayToHexString(pptEntity));
        toIndex++;
        return pptEntity;
    }

    /**
     * Builds a six-byte packet: sw_on, checksum, toIndex, 0x01, light, 0x00.
     */
    public static byte[] setConsumption(byte sw_on, byte light) {
        if (toIndex >= 0xFF) {
            toIndex = 0;
        }
        ByteBuffer of = ByteBuffer.allocate(6);
        of.put(new byte[]{sw_on});
        // The checksum is (toIndex + 1 + light) mod 256, plus 0 from the single zero byte. For
        // example, toIndex 5 and light 0x10 give 0x16.
        of.put(IntSplitXT(toIndex, 0x1, light, new byte[]{0x00}));
        of.put(new byte[]{toIndex});
        of.put(new byte[]{0x01});
        of.put(new byte[]{light});
        of.put(new byte[]{0x00});
        of.flip();
        byte[] bit8 = new byte[(of.remaining())];
        of.get(bit8);
        LogHelper.INSTANCE.i("receive", "发送数据 ==" + ByteUtils.byteArrayToHexString(bit8));
        toIndex++;
        return bit8;
    }

    /**
     * Frames one chunk under command 0x8126 when isShare is true and 0x8124 otherwise. The
     * checksum and the command code both follow isShare, so they always match.
     */
    public static byte[] getBmpProtocolEach(byte[] pptEntity, boolean isShare, int offset, int length) {
        // Prepends a 2-byte offset and a 2-byte length to the chunk. For example, offset 0 and
        // length 100 give {00, 00, 00, 64} followed by the 100 bytes.
        ByteBuffer of = ByteBuffer.allocate(pptEntity.length + 4);
        byte[] byteIndex = IntSplitToByte(offset, 2);
        of.put(byteIndex);
        byte[] byteLenght = IntSplitToByte(length, 2);
        of.put(byteLenght);
        of.put(pptEntity);
        of.flip();
        int lenght = of.remaining();
        byte[] bit8 = new byte[lenght];
        of.get(bit8); //得到包含帧头的包
        byte[] body = addBMP_RGB_888_Escape(bit8);
        byte[] codeB = null;
        if (isShare) {
            codeB = IntSplitToByte(IntSplit(bit8, lenght, (short) 0x8126), 1);
        } else {
            codeB = IntSplitToByte(IntSplit(bit8, lenght, (short) 0x8124), 1);
        }
        codeB = addBMP_RGB_888_Escape(codeB);
        // Here the checksum is escaped, so it may take 2 bytes. The 8 counts head, length, code
        // and end.
        int len = codeB.length + 8 + body.length;
        byte[] checkIntData = new byte[len];
        byte[] head = IntSplitToByte(0x85, 1);
        System.arraycopy(head, 0, checkIntData, 0, 1);
        // Records the unescaped size including the 4-byte prefix. A 100-byte chunk gives 104.
        byte[] dataLength = IntSplitToByte(lenght, 4);
        System.arraycopy(dataLength, 0, checkIntData, 1, 4);
        byte[] code = null;
        if (isShare) {
            code = IntSplitToByte(0x8126, 2);
        } else {
            code = IntSplitToByte(0x8124, 2);
        }
        System.arraycopy(code, 0, checkIntData, 5, 2);
        System.arraycopy(codeB, 0, checkIntData, 7, codeB.length);
        System.arraycopy(body, 0, checkIntData, 7 + codeB.length, body.length);
        byte[] end = IntSplitToByte(0x95, 1);
        System.arraycopy(end, 0, checkIntData, len - 1, 1);
        return checkIntData;
    }


    /**
     * Uses the same layout as getBmpProtocolEach, under command 0x2 and with no offset or length
     * prefix, so the length field is data.length.
     */
    public static byte[] getBmpDatacolEach(byte[] data) {
        byte[] body = addBMP_RGB_888_Escape(data);
        byte[] code = IntSplitToByte(IntSplit(data, data.length, (short) 0x2), 1);
        code = addBMP_RGB_888_Escape(code);
        int len = code.length + 8 + body.length;
        byte[] checkIntData = new byte[len];
        byte[] head = IntSplitToByte(0x85, 1);
        System.arraycopy(head, 0, checkIntData, 0, 1);
        byte[] dataLength = IntSplitToByte(data.length, 4);
        System.arraycopy(dataLength, 0, checkIntData, 1, 4);
        byte[] code1 = IntSplitToByte(0x2, 2);
        System.arraycopy(code1, 0, checkIntData, 5, 2);
        System.arraycopy(code, 0, checkIntData, 7, code.length);
        System.arraycopy(body, 0, checkIntData, 7 + code.length, body.length);
        byte[] end = IntSplitToByte(0x95, 1);
        System.arraycopy(end, 0, checkIntData, len - 1, 1);

        return checkIntData;
    }

    /**
     * Uses the same framing as getBmpProtocolEach, under command 0x8200.
     */
    public static byte[] sendOtaData(byte[] data, int offset, int length) {

        ByteBuffer of = ByteBuffer.allocate((data.length + 4));
        byte[] byteIndex = IntSplitToByte(offset, 2);
        of.put(byteIndex);
        byte[] byteLenght = IntSplitToByte(length, 2);
        of.put(byteLenght);
        of.put(data);
        of.flip();
        int lenght = of.remaining();
        byte[] bit8 = new byte[lenght];
        of.get(bit8); //得到包含帧头的包

        byte[] body = addBMP_RGB_888_Escape(bit8);
        byte[] codeB = IntSplitToByte(IntSplit(bit8, lenght, (short) 0x8200), 1);
        codeB = addBMP_RGB_888_Escape(codeB);
        int len = codeB.length + 8 + body.length;
        byte[] checkIntData = new byte[len];
        byte[] head = IntSplitToByte(0x85, 1);
        System.arraycopy(head, 0, checkIntData, 0, 1);
        byte[] dataLength = IntSplitToByte(lenght, 4);
        System.arraycopy(dataLength, 0, checkIntData, 1, 4);
        byte[] code = IntSplitToByte(0x8200, 2);
        System.arraycopy(code, 0, checkIntData, 5, 2);
        System.arraycopy(codeB, 0, checkIntData, 7, codeB.length);
        System.arraycopy(body, 0, checkIntData, 7 + codeB.length, body.length);
        byte[] end = IntSplitToByte(0x95, 1);
        System.arraycopy(end, 0, checkIntData, len - 1, 1);
        return checkIntData;
    }

    /**
     * Sends a 12-byte payload of big-endian start, end and CRC under command 0x82ac.
     */
    public static byte[] sendOTACheck(int binStart, int binLen, int binCrc) {
        // The end offset is exclusive. For example, start 0x1000 and length 0x200 give 0x1200.
        int binend = binStart + binLen;
        ByteBuffer of = ByteBuffer.allocate(12);
        byte[] byabinStart = IntSplitToByte(binStart, 4);
        of.put(byabinStart);
        byte[] byabinend = IntSplitToByte(binend, 4);
        of.put(byabinend);
        byte[] byabinCrc = IntSplitToByte(binCrc, 4);
        of.put(byabinCrc);

        of.flip();
        int lenght = of.remaining();
        byte[] bit8 = new byte[lenght];
        of.get(bit8);

        byte[] body = addBMP_RGB_888_Escape(bit8);
        byte[] codeB = IntSplitToByte(IntSplit(bit8, lenght, (short) 0x82ac), 1);
        codeB = addBMP_RGB_888_Escape(codeB);
        int length = codeB.length + 8 + body.length;
        byte[] checkIntData = new byte[length];
        byte[] head = IntSplitToByte(0x85, 1);
        System.arraycopy(head, 0, checkIntData, 0, 1);
        byte[] dataLength = IntSplitToByte(lenght, 4);
        System.arraycopy(dataLength, 0, checkIntData, 1, 4);
        byte[] code = IntSplitToByte(0x82ac, 2);
        System.arraycopy(code, 0, checkIntData, 5, 2);
        System.arraycopy(codeB, 0, checkIntData, 7, codeB.length);
        System.arraycopy(body, 0, checkIntData, 7 + codeB.length, body.length);
        byte[] end = IntSplitToByte(0x95, 1);
        System.arraycopy(end, 0, checkIntData, length - 1, 1);
        return checkIntData;
    }

    public static byte[] getBmpProtocolDataChange(int command) {
        // The body is only the escaped checksum of the code's two bytes, and the length field is
        // 0. E.g. command 0x8004 gives 0x80 + 0x04 = 0x84.
        byte[] body = addBMP_RGB_888_Escape(IntSplitToByte(IntSplitChange((short) command), 1));
        // The 8 fixed bytes wrap the escaped checksum, so command 0x8004 with checksum 0x84 gives
        // a 9-byte frame.
        int len = body.length + 8;
        byte[] checkIntData = new byte[len];
        byte[] head = IntSplitToByte(0x85, 1);
        System.arraycopy(head, 0, checkIntData, 0, 1);
        byte[] dataLength = IntSplitToByte(0, 4);
        System.arraycopy(dataLength, 0, checkIntData, 1, 4);
        byte[] code = IntSplitToByte(command, 2);
        System.arraycopy(code, 0, checkIntData, 5, 2);
        System.arraycopy(body, 0, checkIntData, 7, body.length);
        byte[] end = IntSplitToByte(0x95, 1);
        System.arraycopy(end, 0, checkIntData, len - 1, 1);
        return checkIntData;
    }

    public static byte[] setOteVersion(byte pptEntity[]) {
        byte[] body = addBMP_RGB_888_Escape(pptEntity);
        byte[] code = IntSplitToByte(IntSplit(pptEntity, pptEntity.length, (short) 0x8004), 1);
        code = addBMP_RGB_888_Escape(code);
        int length = code.length + 8 + body.length;
        byte[] checkIntData = new byte[length];
        byte[] head = IntSplitToByte(0x85, 1);
        System.arraycopy(head, 0, checkIntData, 0, 1);
        byte[] dataLength = IntSplitToByte(pptEntity.length, 4);
        System.arraycopy(dataLength, 0, checkIntData, 1, 4);
        byte[] code1 = IntSplitToByte(0x8004, 2);
        System.arraycopy(code1, 0, checkIntData, 5, 2);
        System.arraycopy(code, 0, checkIntData, 7, code.length);
        System.arraycopy(body, 0, checkIntData, 7 + code.length, body.length);
        byte[] end = IntSplitToByte(0x95, 1);
        System.arraycopy(end, 0, checkIntData, length - 1, 1);
        return checkIntData;
    }

    /**
     * 对两个数以及一个头部数据进行校验
     *
     * @return 校验的结果
     */

    private static int IntSplit(int length, short code) {
        // Computes the header part of the checksum: the command's two bytes and the four bytes of
        // length, with no payload.
        short sum = 0;
        // + binds tighter than &, so each step is (byte + sum) & 0xFF, keeping a running sum mod
        // 256.
        sum = (short) ((code & 0xFF) + sum & 0xFF);//取低2位+低1位
        // The short is sign-extended before masking, so (short) 0x8126 still yields 0x81 here.
        sum = (short) (((code & 0xFF00) >> 8) + sum & 0xFF);//取高2位+低1位
        sum = (short) ((length & 0xFF) + sum & 0xFF);//取低2位+低2位
        sum = (short) (((length & 0xFF00) >> 8) + sum & 0xFF);//取高2位+低2位
        sum = (short) (((length & 0xFF0000) >> 16) + sum & 0xFF);//取低3位+低2位
        sum = (short) (((length & 0xFF000000) >> 24) + sum & 0xFF);//取低4位+低2位
        // sum is already 0..255 after the masks, so this leaves it unchanged.
        sum = (short) ((sum) % 256);

        return sum;
    }

    /**
     * Checksum is the sum of the payload bytes, both bytes of the command code and all four bytes
     * of the payload length, mod 256. E.g. payload {0x01, 0x02}, length 2, code 0x0002:
     * 3 + 0x02 + 0x00 + 2 = 7.
     */
    private static int IntSplit(byte[] lineDatas, int length, short code) {
        short sum = 0;
        // The payload sum is added first, then the header bytes in the same order as the int
        // overload.
        sum = (short) ((code & 0xFF) + sumOfBytes(lineDatas) & 0xFF);//取低2位+低1位
        sum = (short) (((code & 0xFF00) >> 8) + sum & 0xFF);//取高2位+低1位
        sum = (short) ((length & 0xFF) + sum & 0xFF);//取低2位+低2位
        sum = (short) (((length & 0xFF00) >> 8) + sum & 0xFF);//取高2位+低2位
        sum = (short) (((length & 0xFF0000) >> 16) + sum & 0xFF);//取低3位+低2位
        sum = (short) (((length & 0xFF000000) >> 24) + sum & 0xFF);//取低4位+低2位
        sum = (short) ((sum) % 256);
        return sum;
    }

    /**
     * Returns the sum of the MC bytes, MMC, index and WBUCycle, each taken as an unsigned byte,
     * mod 256.
     */
    private static byte IntSplitXT(int index, int WBUCycle, byte MMC, byte[] MC) {
        int i = 0;
        short temp = sumOfBytes(MC);
        temp = (short) ((temp + (MMC & 0xFF)) & 0xFF);
        // Masking makes a wrapped negative index such as -128 count as 0x80.
        temp = (short) ((temp + (index & 0xFF)) & 0xFF);
        temp = (short) ((temp + (WBUCycle & 0xFF)) & 0xFF);
        i = (temp) % 256;
        return (byte) i;
    }

    /**
     * Returns the byte sum mod 256, in 0..255; an empty array gives 0.
     */
    private static short sumOfBytes(byte[] bytes) {
        short data = 0;
        for (byte b : bytes) {
            // Adding signed bytes and then masking gives the same mod-256 result as adding
            // unsigned ones. For example, 0xF0 + 0x20 gives 0x10.
            data = (short) ((data + b) & 0xFF);
        }
        return data;
    }

    /**
     * Adds the command's high and low bytes mod 256. For example, 0x8200 gives 0x82.
     */
    private static int IntSplitChange(short command) {
        short sum = 0;
        sum = (short) ((command & 0xFF) + sum & 0xFF);//取低2位+低1位
        sum = (short) (((command & 0xFF00) >> 8) + sum & 0xFF);//取高2位+低1位
        sum = (short) ((sum) % 256);
        return sum;
    }

    /**
     * Packs pixels one bit each, high bit first, and sets a bit for each selected pixel.
     * Unselected pixels keep the 0 of the new array, so the |= 0 branches change nothing.
     */
    private static byte[] addBMP_RGB_888(int[] b, int iWidth, int iHeight, boolean isShare) {
        /* 影响位图大小 */
        int nWidth = iWidth; // 要拷贝的宽度
        int nHeight = iHeight;// 要拷贝的高度
        int w = nWidth;// 要拷贝的宽度
        int h = nHeight;// 要拷贝的高度
        int size = w * h; // 要拷贝的像素数

        //图像数据
        int buffersize;
        // One byte holds 8 pixels, rounded up. For example, 250x122 = 30500 pixels needs 3813
        // bytes.
        if (size % 8 != 0) {
            buffersize = size / 8 + 1;
        } else {
            buffersize = size / 8;
        }

        if (buffersize % 4 != 0) {
            buffersize = buffersize + buffersize % 4;
        }

        byte[] buffer = new byte[buffersize]; // 像素数据

        byte[] cl = new byte[3];
        String colorstr = ""; //当前读取的
        int n = 0;

        int offsets = 1;
        // Rows are walked from the bottom of the bitmap upward to the top row, each row left to
        // right. end is the index just before the current row, and ii is its first pixel.
        for (int j = size - 1; j >= 0; ) {
            int end = j - w;// 行尾
            int ii = end + 1;// 行头
            for (int i = ii; i <= j; i++)
            {
                // An ARGB int keeps blue in its low byte, so cl is ordered blue, green, red, and
                // alpha is dropped. Opaque red 0xFFFF0000 gives {00, 00, ff}.
                cl[0] = (byte) (b[i]);
                cl[1] = (byte) (b[i] >> 8);
                cl[2] = (byte) (b[i] >> 16);

                colorstr = "";
                for (int k = 0; k < 3; k++) {
                    String s = Integer.toHexString((cl[k]) & 0xFF);
                    if (s.length() == 1) {
                        s = '0' + s;
                    }
                    colorstr += s;
                }
                int s3 = 0;
                // After 8 pixels, offsets resets and writing moves to the next byte. The count
                // carries across rows, so rows are not byte-aligned.
                if (offsets > 8) {
                    n++;
                    offsets = 1;
                }
                // 设置第n字节中的第(8-offsets)位，高位在先
                s3 = buffer[n];
                // offsets 1..8 map to bits 7..0. For example, the third pixel of a byte sets 0x20.
                s3 = s3 | (1 << (8 - offsets));
                if (isShare) {
                    // In blue-green-red order, "0000ff" is pure red and "ff0000" is pure blue, and
                    // only these two set a bit.
                    if (colorstr.equals("0000ff") || colorstr.equals("ff0000")) {
                        buffer[n] = (byte) s3;
                    } else {
                        buffer[n] |= (0 << (8 - offsets));
                    }
                } else {
                    // Only pure black (0,0,0) stays 0, while every other colour, white included,
                    // sets its bit.
                    if (colorstr.equals("000000")) {
                        buffer[n] |= (0 << (8 - offsets));
                    } else {
                        buffer[n] = (byte) s3;
                    }
                }
                offsets++;
            }
            j = end;
        }
        // The packed bits pass through BitmapConvertor.BMGEnCode before being returned.
        buffer = BitmapConvertor.BMGEnCode(buffer);
        return buffer;
    }

    /**
     * 功    能: 数据转码发送
     */
    private static byte[] addBMP_RGB_888_Escape(byte[] src) {
        // The first pass counts the bytes to escape, so the buffer gets exactly one extra byte for
        // each. This keeps 0x85 and 0x95 inside a body from standing alone, so unescaped they
        // appear only as the frame's ends.
        int num = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] == (byte) 0x85 || src[i] == (byte) 0x90 || src[i] == (byte) 0x95) {
                num++;
            }
        }
        ByteBuffer of = ByteBuffer.allocate((src.length + num));
        for (int k = 0; k < src.length; k++) {
            if (src[k] == (byte) 0x85 || src[k] == (byte) 0x90 || src[k] == (byte) 0x95) {
                // Each 0x85, 0x90 or 0x95 is preceded by 0x90. For example, {01, 85} becomes {01,
                // 90, 85}.
                of.put((byte) 0x90);
                of.put(src[k]);
            } else {
                of.put(src[k]);
            }
        }
        of.flip();
        byte[] bit8 = new byte[(of.remaining())];
        of.get(bit8);
        return bit8;
    }


    /**
     * 功能：整数转换为指定长度的字节数组，高位在先
     *
     * @param i      int整数
     * @param lenght 字节数
     * @return 转换后的字节数组，例：i=498, lenght=2 转换为 {0x01, 0xF2}
     */
    public static byte[] IntSplitToByte(int i, int lenght) {
        // Values whose hex is longer than lenght*2 digits keep only their leading digits, so
        // callers pass values that fit. A negative int has 8 digits and fits only lenght 4.
        String hexadecimal = Integer.toHexString(i);//先转换为16进制
        if (hexadecimal.length() < lenght * 2) {
            while (hexadecimal.length() < lenght * 2) {
                hexadecimal = new StringBuffer().append("0").append(hexadecimal).toString();
            }
        }

        byte[] bt = new byte[lenght];
        for (int k = 0, offset = 0; k < bt.length; k++, offset = offset + 2) {
            String substring = hexadecimal.substring(offset, offset + 2);
            byte[] bt1 = StringToBytes(substring);
            System.arraycopy(bt1, 0, bt, k, bt1.length);
        }
        return bt;
    }

    /**
     * Left-pads with '0' to lenght characters, then puts a comma between characters. For example,
     * "1f" with length 4 gives "0,0,1,f".
     */
    public static String IntSplitToString(String hexadecimal, int lenght) {

        while (hexadecimal.length() < lenght) {
            StringBuilder str = new StringBuilder();
            str.append("0");
            str.append(hexadecimal);//左补0
            hexadecimal = str.toString();
        }

        StringBuilder str1 = new StringBuilder();
        for (int i = 0; i < hexadecimal.length(); ++i) {
            str1.append(hexadecimal.charAt(i));
            if (i < hexadecimal.length() - 1) {
                str1.append(",");
            }
        }
        return str1.toString();
    }


    /**
     * Parses hex pairs and ignores a trailing odd character. "f2" parses to 242, which becomes the
     * byte 0xF2.
     */
    private static byte[] StringToBytes(String str) {
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16); //将特定进制的字符串转换为整数
        }
        return bytes;
    }

    /**
     * Splits data into chunkSize chunks, with the last one shorter. count counts every slot,
     * unfilled ones included, so count - i is the gap in the last chunk. 10 bytes in chunks of 4
     * give 4, 4, 2 (count 12, m = 4 - 2). Empty data gives an empty list and null gives null.
     * chunkSize must be positive for the loop to advance.
     */
    public static List<byte[]> writeEntity(byte[] data, int chunkSize) {
        if (data == null)
            return null;
        List<byte[]> list = new LinkedList<>();
        int i = 0;
        int m = 0;
        int length = data.length;
        int count = 0;
        while (i < length) {
            byte[] temp = new byte[chunkSize];
            for (int j = 0; j < chunkSize; j++) {
                if (i < length) {
                    temp[j] = data[i];
                    i++;
                }
                count++;
            }
            if (length == i) {
                // m is the number of real bytes in the final chunk. The continue then ends the
                // loop because i == length.
                m = chunkSize - (count - i);
                byte[] temp2 = new byte[m];
                System.arraycopy(temp, 0, temp2, 0, m);
                list.add(temp2);
                continue;
            }
            list.add(temp);
        }
        return list;

    }

    /**
     * Only uppercase digits are found by indexOf. "0A" gives {0x0A}.
     */
    public static byte[] conver16HexToByte(String hex16Str) {
        char[] c = hex16Str.toCharArray();
        byte[] b = new byte[c.length / 2];
        String BASE_HEX = "0123456789ABCDEF";
        for (int i = 0; i < b.length; i++) {
            int pos = i * 2;
            b[i] = (byte) (BASE_HEX.indexOf(c[pos]) << 4 | BASE_HEX.indexOf(c[pos + 1]));
        }
        return b;
    }

    /**
     * Lowercasing first lets either case parse, and an odd last character is ignored. "0aFF" gives
     * {0x0A, 0xFF}.
     */
    public static byte[] toByteArray(String hexString) {
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {//因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

    /**
     * Like writeEntity, but the last chunk is zero-padded to chunkSize: 10 bytes in 4s end with
     * {d8, d9, 0, 0}.
     */
    public static List<byte[]> writeEntityOta(byte[] data, int chunkSize) {
        if (data == null)
            return null;
        List<byte[]> list = new LinkedList<>();
        int i = 0;
        int m = 0;
        int length = data.length;
        int count = 0;
        while (i < length) {
            byte[] temp = new byte[chunkSize];
            for (int j = 0; j < chunkSize; j++) {
                if (i < length) {
                    temp[j] = data[i];
                    i++;
                }
                count++;
            }
            if (length == i) {
                m = chunkSize - (count - i);
                byte[] temp2;
                // When the data divides evenly, m equals chunkSize and the last chunk is copied as
                // it is. For example, 8 bytes in 4s have count 8 and m = 4.
                if (m < chunkSize) {
                    temp2 = new byte[chunkSize];
                } else {
                    temp2 = new byte[m];
                }
                System.arraycopy(temp, 0, temp2, 0, m);
                if (m < chunkSize) {
                    for (int j = m; j < chunkSize; j++) {
                        temp2[j] = 0;
                    }
                }
                list.add(temp2);
                continue;
            }
            list.add(temp);
        }
        return list;

    }

    /**
     * 使得图片旋转一定角度
     *
     * @param bitmap 要旋转的图片
     * @param angle  旋转角度，正的为顺时针旋转，负的为逆时旋转
     * @return 旋转后的图片，内存不足时返回null
     */

    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        // Rotates about the centre. createBitmap sizes its result to the rotated bounds, so 90
        // degrees swaps the width and height.
        matrix.setRotate(angle, (float) bitmap.getWidth() / 2,
                (float) bitmap.getHeight() / 2);
        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

        } catch (OutOfMemoryError ex) {
            return null;
        }
        return resultBitmap;
    }

    /**
     * Writes the bytes low first, the reverse of IntSplitToByte. 0x01020304 gives {04, 03, 02,
     * 01}.
     */
    public static byte[] toStrByte(int integer) {
        byte[] byteNum = new byte[4];
        byteNum[3] = (byte) ((integer >> 24) & 0xFF);
        byteNum[2] = (byte) ((integer >> 16) & 0xFF);
        byteNum[1] = (byte) ((integer >> 8) & 0xFF);
        byteNum[0] = (byte) (integer & 0xFF);
        return byteNum;
    }
}
