/*
 * Plain holder of a drawn shape's attributes: colors, rotation, scale and translation, anchor
 * points, drag button area and bitmap, and text, pen, pixelation and dash settings. Every field is
 * public and mutable with no checks.
 */
package com.solvodex.sz.nfcpaperanys.draw.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvodex.sz.nfcpaperanys.Constants;

public class BasePel {
    public int paintColor;// 画笔的颜色
    public int fillColor = Color.WHITE;//填充颜色
    public float angle;// 旋转的角度
    public float scale = 1; // 绽放的比例值
    public float transDx , transDy;// 平移的Dx,与Dy的位移
    public PointF leftTopPoint , leftBottomPoint , rightBottomPoint , rightTopPoint , bottomRightPointF ,beginPoint;
    public PointF centerPoint;// 图形中心点
    public RectF dragBtnRect;//拖动按钮的范围

    public int textSize = 2; //文本大小
    public int pnWidth = 1;//笔的粗细程度
    public int fontSize = 2; //字体大小
    /**
     * Copied from Constants.image_effect_size when the object is created, so later changes to that
     * constant don't reach existing pels.
     */
    public int image_effect_size = Constants.image_effect_size; //像素化效果大小
    public int dotted_line = 0; //虚线类型

    public boolean isOriginalImage = false; // 是否恢复原始图片
    public boolean isIos = false;
    public Bitmap dragBitmap; // 拖动按钮
}
