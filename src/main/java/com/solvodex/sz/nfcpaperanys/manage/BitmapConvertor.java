/*
 * Compresses a bitmap. BMGEnCode uses wbuffer to expand each byte into eight 0/1 bytes, most
 * significant bit first. RLE then turns those bits into 16-bit tokens, stored low byte first in
 * the static dataByte, with total counting the bytes written. A run token sets bit 15, puts the
 * repeated bit in bit 14 and the count in the low 14 bits. A literal token clears both top bits
 * and packs up to 14 bits from bit 13 down, and runs are chosen only where IsFeasible finds 16
 * equal bits ahead.
 */
package com.solvodex.sz.nfcpaperanys.manage;

import java.util.Arrays;

public class BitmapConvertor {
    private static byte [] dataByte ;

    private static int total = 0;
    public static byte[] BMGEnCode(byte []data){
        //----比特模板赋值--------
        total = 0;
        // Reset on every call and sized at one byte per bit; the result is trimmed to total. For
        // example, {0xFF,0xFF} gives sixteen 1s, which become run token 0xC010, returned as
        // {0x10,0xC0}; empty input returns an empty array.
        dataByte = new byte [data.length*8];

        byte []unbuffer = new byte[data.length*8];
        wbuffer(data,unbuffer,0,dataByte.length);
        RLE(unbuffer,unbuffer.length,0);

        return Arrays.copyOf(dataByte,total);
    }

    /**
     * 比特缓存
     */
    static int wbuffer(byte[]src,byte[]bytemode,int pos,int len){
        int modlen = 0;
        while ((len>0)&&(src.length>pos)){
            byte b0 = src[pos];
            if(pos<src.length) {
                for (int i = 7; i >= 0; --i) {
                    bytemode[modlen] = (byte) ((b0 >> i) & 0x01);
                    ++modlen;
                }
            }else {
                break;
            }
            pos++;
            len -= 8;
        }

        return pos;
    }

    /**
     * RLE压缩算法
     */
    static long RLE(byte[] picData, int datalen, long written){
        // Returns written plus 2 per token; BMGEnCode ignores this value and reads total instead.
        int i=0;
        while ((i<datalen)&&(picData[i]!=-1)){
                byte bit = picData[i];
                //判断当前位置是否可压缩
                if (IsFeasible(i, picData, datalen) == 1) {    //当前位置可压缩
                    short RlevalueShort;
                    int RlevalueInt = 0x8000;
                    int size = 0;
                    RlevalueInt = RlevalueInt | (bit << 14);  //设置归属位和压缩出现次数
                    //重复出现的次数不能占用14的数值
                    while (i < datalen && picData[i] == bit && size != datalen && picData[i] == bit && size != 0x3FFF) {
                        size++;
                        i++;
                    }

                    RlevalueInt = RlevalueInt | size;
                    RlevalueShort = (short) (RlevalueInt&0xffff);
                    //压缩也不能超出空间，避免文件出错
                   if (total <= (dataByte.length - 1)) {
                        dataByte[total++] = (byte) (RlevalueShort & 0xff);
                       dataByte[total++] = (byte) ((RlevalueShort >> 8) & 0xff);
                    }
                } else {  //当前位置不能压缩
                    short RlevalueShort = 0;
                    // For a literal, the first bit lands at bit 13. {0xA5} gives bits
                    // 1,0,1,0,0,1,0,1 at positions 13 down to 6, so 0x2940, written as
                    // {0x40,0x29}; a tail shorter than 14 bits leaves the low bits zero.
                    int biti = 13;
                    while ((biti >= 0) && i <= datalen && i!=datalen) {
                        RlevalueShort = (short) (RlevalueShort | (picData[i] << (biti)));
                        biti--;
                        i++;
                    }
                    //压缩也不能超出空间，避免文件出错
                    if (total <= (dataByte.length - 1)) {
                        dataByte[total++] = (byte) (RlevalueShort & 0xff);
                        dataByte[total++] = (byte) ((RlevalueShort >> 8) & 0xff);
                    }
                }
                written += 2;
        }
        return written;
    }

    /**
     * 当前位置起连续16位相同时返回1，否则返回0
     */
    static   int IsFeasible(int i, byte[] picdata, int len){
        int data = picdata[i];
        for(byte k=0; k<16; k++ ){
            if(i + k >= len){
                return 0;
            }
            if(picdata[i + k]!= data || picdata[i + k] == -1){
                return 0;
            }
        }
        return 1;
    }
}
