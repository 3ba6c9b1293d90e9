/*
 * Runs the drawing editor for one display template. The chosen template type sets the canvas size,
 * and callbacks from MultipleLayout add, copy, delete, re-center and restyle Pel objects in the
 * canvas's pel list. Each add or removal is pushed as a Step onto an undo stack shared with
 * CanvasView. The pel list, both stacks, the canvas view and the context sit in static fields that
 * initView copies from CanvasView, so initView must run before a template is loaded or any
 * callback fires. Pictures come back through onActivityResult and are compressed, cropped and
 * inserted. Saving stores the canvas XML and a Base64 bitmap in the local database, and sending
 * builds bitmapEffect before it opens MoreImageUpdateActivity.
 */
package com.solvodex.sz.nfcpaperanys.draw.ui.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.solvodex.sz.nfcpaperanys.App;
import com.solvodex.sz.nfcpaperanys.Constants;
import com.solvodex.sz.nfcpaperanys.ExtKt;
import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.draw.Constant;
import com.solvodex.sz.nfcpaperanys.draw.MultipleLayout;
import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.bean.Picture;
import com.solvodex.sz.nfcpaperanys.draw.bean.Text;
import com.solvodex.sz.nfcpaperanys.draw.step.CopyPelStep;
import com.solvodex.sz.nfcpaperanys.draw.step.DeletePelStep;
import com.solvodex.sz.nfcpaperanys.draw.step.DrawPelStep;
import com.solvodex.sz.nfcpaperanys.draw.step.Step;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawBesselTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawBrokenLineTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawFreehandTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawLineTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawOvalTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawPolygonTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawRectTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.Touch;
import com.solvodex.sz.nfcpaperanys.draw.touch.TransformTouch;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateBean;
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateSizeType;
import com.solvodex.sz.nfcpaperanys.model.db.LocalDataSource;
import com.solvodex.sz.nfcpaperanys.model.event.ChangeTemplateListEvent;
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity;
import com.solvodex.sz.nfcpaperanys.ui.activity.upd.MoreImageUpdateActivity;
import com.solvodex.sz.nfcpaperanys.utils.LogHelper;
import com.solvodex.sz.nfcpaperanys.utils.RxBus;
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils;
import com.solvodex.sz.nfcpaperanys.utils.Utils;
import com.solvodex.sz.nfcpaperanys.utils.ZXingUtils;
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils;
import com.solvodex.sz.nfcpaperanys.view.IosDialog;
import com.solvodex.sz.nfcpaperanys.view.cop.CropImageView;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import top.zibin.luban.Luban;

/**
 * Most editor state is static, so any code that reaches it through the static getters, or a later
 * instance of this screen, sees the same canvas view, pel list and stacks. Instance fields hold
 * only views and the paint reference that belong to this screen.
 */
public class DrawingMainActivity extends AppBaseActivity {
    /**
     * Set to this activity in initView. pxToDp and getContext read it, so both depend on initView
     * having run at least once.
     */
    public static Context context;
    private CommonTitleBar commonTitleBar;
    /**
     * Null when the screen was opened with the type-only start method, which means a new template.
     * A non-null id makes onCreate load the stored XML and makes saveTemplate update that row
     * instead of inserting one.
     */
    private static String templateId;//模版id
    private TextView btnSubmit;
    /**
     * Read from the intent before initView, because setCanvasSize branches on it. It defaults to 1
     * when the extra is missing, and saveTemplate stores it as a string with each new template.
     */
    private static int templateType;//模版类型
    /**
     * Shows the label for the template type, which setCanvasSize sets.
     */
    private static TextView tv_mode_type;
    private static TextView tv_Voltage;
    private AppCompatButton btn_nfc_img_send;
    private MultipleLayout multipleLayout;

    /**
     * The same list object CanvasView draws from, taken in initView. Adding through
     * CanvasView.pelList or removing through this field changes both views of it.
     */
    private static List<Pel> pelList;
    /**
     * Refreshed from canvasView.getSelectedPel() at the start of each operation that needs it. Its
     * value between calls is whatever the last operation left.
     */
    private static Pel selectedPel;
    /**
     * Points at DrawTouch's shared current paint, so style, width and path-effect changes made
     * here apply to the strokes the touch handlers draw next.
     */
    private Paint paint = null;
    /**
     * Undo history shared with CanvasView. Each insert, copy or delete here pushes a DrawPelStep,
     * CopyPelStep or DeletePelStep onto it.
     */
    private static Stack<Step> undoStack;
    /**
     * Redo history shared with CanvasView. It is emptied whenever a new edit is made, so an old
     * redo cannot be replayed on top of a changed canvas.
     */
    private static Stack<Step> redoStack;
    private static CanvasView canvasView;
    /**
     * Holds either the last picked image, decoded in onActivityResult, or the bitmap prepared for
     * sending. The send button sets it just before MoreImageUpdateActivity starts.
     */
    public static Bitmap bitmapEffect;

    /**
     * Canvas size in pixels, chosen in setCanvasSize. The send path also scales the saved canvas
     * bitmap to this size before converting it.
     */
    public static int width, height; //画布宽高
    /**
     * Copied into every picture, barcode and QR pel this screen creates.
     */
    private int image_effect_size = Constants.image_effect_size;
    /**
     * XML of the stored template. It stays empty for a new template, and an empty string means
     * nothing is loaded.
     */
    private String templateXmlString = "";
    /**
     * Chosen in setCanvasSize and also pushed to App.Companion.setBLE_TYPE, so other code reading
     * that value sees the current template size.
     */
    public static TemplateSizeType sizeType;
    /**
     * Last style index received from the text callback. It picks the font asset and paint size in
     * onContext, and values outside 1 to 10 drop the text.
     */
    private int mTextSize = 2;
    /**
     * Set only for template types 1, 2 and 4. Type 3 and unknown types leave whatever an earlier
     * screen stored, because the field is static and starts empty.
     */
    public static String driveType = "";


    /**
     * Opens the editor for a new template. No templateId extra is added, so onCreate sees null and
     * takes the create path.
     */
    public static void start(Context context, int typeId) {
        Intent intent = new Intent(context, DrawingMainActivity.class);
        intent.putExtra("extra_typeId", typeId);
        context.startActivity(intent);
    }

    /**
     * Converts a pixel value with the static context. It only works after initView has assigned
     * that context.
     */
    public static int pxToDp(Float pxValue) {
        return Utils.Companion.px2dp(context, pxValue);
    }

    /**
     * Opens the editor on an existing template. templateName is put into the intent, but onCreate
     * reads only the id and the type.
     */
    public static void start(Context context, String templateId, String templateName, int typeId) {
        Intent intent = new Intent(context, DrawingMainActivity.class);
        intent.putExtra("extra_templateId", templateId);
        intent.putExtra("extra_templateName", templateName);
        intent.putExtra("extra_typeId", typeId);
        context.startActivity(intent);
    }

    /**
     * Order matters here: the extras are read first, initView then sizes the canvas from
     * templateType and captures the shared lists, and only after that is the stored XML parsed
     * into the canvas.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_main);
        //获取上个页面传过来的模版
        templateId = getIntent().getStringExtra("extra_templateId");
        // With no extra the type is 1, which gives the 042 canvas size in setCanvasSize.
        templateType = getIntent().getIntExtra("extra_typeId", 1);
        initView();
        setListener();
        //判断之前可能有模版更新 否则为新建
        if (templateId != null) {
            setToolbar(getString(R.string.template_editing));
            //xml数据加载
            List<TemplateBean> templateList = LocalDataSource.Companion
                    .getInstance().getQueryByWhere(TemplateBean.class, "templateId", templateId);
            // Expects at least one row for the id; an empty query result makes get(0) throw before
            // anything loads.
            templateXmlString = templateList.get(0).getTemplateXmlString();
            // An empty XML string skips loading and leaves a blank canvas. A parse failure is
            // printed and swallowed, so the editor still opens with whatever was loaded before the
            // error.
            if (!templateXmlString.isEmpty()) {
                try {
                    canvasView.loadFileDatXml(templateXmlString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            setToolbar(getString(R.string.create_template));
        }
    }

    /**
     * Registers every button and menu callback. It must run after initView because it uses the
     * views, the paint and the shared lists that method fills in.
     */
    private void setListener() {
        // Send flow: commit the current pel, collect the picture pels with their on-screen bounds,
        // build bitmapEffect from the canvas bitmap, then open MoreImageUpdateActivity.
        btn_nfc_img_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //标注当前的还未完成绘画步骤
                ensurePelFinished();
                List<Pel> imgList = new ArrayList<>();
                List<Pel> pictureList = new ArrayList<>();
                // Only PICTURE pels are collected. Lines, text, barcodes and QR codes reach the
                // output only through the canvas bitmap itself.
                for (int i = 0; i < pelList.size(); i++) {
                    Pel pel = pelList.get(i);
                    if (pel.type == Pel.PICTURE) {
                        // A fresh Pel is used so the region rewrites below never touch the pel the
                        // canvas keeps. It shares the same picture object.
                        Pel imgPel = new Pel();

                        Log.e("left:", String.valueOf(pel.region.getBounds().left));
                        Log.e("right:", String.valueOf(pel.region.getBounds().right));
                        Log.e("top:", String.valueOf(pel.region.getBounds().top));

                        Log.e("bottom1:", String.valueOf(pel.beginPoint));
                        Log.e("begin:", String.valueOf(pel.bottomRightPointF));
                        Log.e("stop:", String.valueOf(pel.scale));

                        imgPel.region.set((int) pel.beginPoint.x, (int) pel.bottomRightPointF.x, (int) pel.beginPoint.y, (int) pel.bottomRightPointF.y);
                        imgPel.type = pel.type;
                        imgPel.picture = pel.picture;
                        imgPel.image_effect_size = pel.image_effect_size;
                        pictureList.add(imgPel);


                        // Each edge is the center plus the translation plus the edge's distance
                        // from the center times scale. Example: center x 100, begin x 60, end x
                        // 140, transDx 10, scale 1.5 gives startX 100 + 10 - 40 * 1.5 = 50 and
                        // endX 100 + 10 + 40 * 1.5 = 170. The pel's angle is not part of this
                        // bound.
                        float startX = pel.centerPoint.x + pel.transDx - (pel.centerPoint.x - ((int) pel.beginPoint.x)) * pel.scale;
                        float endX = pel.centerPoint.x + pel.transDx + ((int) pel.bottomRightPointF.x - pel.centerPoint.x) * pel.scale;
                        float startY = pel.centerPoint.y + pel.transDy - (pel.centerPoint.y - ((int) pel.beginPoint.y)) * pel.scale;
                        float endY = pel.centerPoint.y + pel.transDy + ((int) pel.bottomRightPointF.y - pel.centerPoint.y) * pel.scale;
                        Log.e("stop:", String.valueOf(pel.centerPoint.x));

                        Log.e("stop:", String.valueOf(pel.centerPoint.y));
                        Log.e("left:", String.valueOf(pxToDp(startX)));
                        Log.e("right:", String.valueOf(pxToDp(startY)));
                        Log.e("top:", String.valueOf(pxToDp(endX)));
                        Log.e("bottom:", String.valueOf(pxToDp(endY)));
                        // The copy's region is replaced by these bounds in dp, and the copy is
                        // flagged isOriginalImage, before it joins imgList. That list goes with
                        // the canvas bitmap to convertGreyImgByFloydSendImg; the canvas keeps its pel.
                        imgPel.region.set(pxToDp(startX), pxToDp(startY), pxToDp(endX), pxToDp(endY));
                        imgPel.isOriginalImage = true;
                        imgList.add(imgPel);
                    }
                }
                Log.e("size:", String.valueOf(imgList.size()));
                // With at least one picture, the saved canvas bitmap is first scaled to the
                // template width and height, then converted together with the picture list. With
                // none, the saved bitmap is used unchanged.
                if (imgList.size() >= 1) {
                    Bitmap mutableBitmap = AppUtils.zoomImg(CanvasView.getSavedBitmap(), width, height);
                    bitmapEffect = ExtKt.convertGreyImgByFloydSendImg(mutableBitmap, imgList);
                } else {
                    bitmapEffect = CanvasView.getSavedBitmap();
                }
                MoreImageUpdateActivity.Companion.start(DrawingMainActivity.this);
            }
        });

        //条码二维码接口调用
        multipleLayout.setBarCodeClickCallback(new MultipleLayout.BarCodeClickCallback() {
            @Override
            public void onBarCodeContext(String content) {
                if (content.isEmpty()) {
                    return;
                }
                // The type constant chooses between the barcode and QR generators inside
                // insertBarCode.
                insertBarCode(Pel.BARCODE, content);
                clearRedoStack();
                canvasView.setmChildTouch(new TransformTouch(DrawingMainActivity.this));
            }

            @Override
            public void onQrCodeContext(String content) {
                if (content.isEmpty()) {
                    return;
                }
                insertBarCode(Pel.QRCODE, content);
                clearRedoStack();
                canvasView.setmChildTouch(new TransformTouch(DrawingMainActivity.this));
            }
        });
        //图片接口
        multipleLayout.setImageViewClickCallback(new MultipleLayout.ImageViewClickCallback() {
            @Override
            public void onAddImageClick() {
                // This local list shadows the field but is the same canvas list, read fresh here.
                List<Pel> pelList = canvasView.getPelList();
                int size = 0;
                for (int i = 0; i < pelList.size(); i++) {
                    Pel pel = pelList.get(i);
                    if (pel.type == Pel.PICTURE) {
                        size = size + 1;
                    }
                }
                // At most 15 pictures are allowed. Only type PICTURE is counted, so barcode and QR
                // pels, which carry their own types, do not use up the limit. The toast appends
                // the current count.
                if (size >= 15) {
                    ToastUtils.show(getString(R.string.Maximum_number_of_inserted_pictures_reached) + size);
                    return;
                }
                // Request code 123 routes the chosen file to the single-picture branch of
                // onActivityResult; code 124 below routes it to the background branch.
                ExtKt.selectImage(DrawingMainActivity.this, 1, 123);

            }

            @Override
            public void onImageFullClick() {
                ExtKt.selectImage(DrawingMainActivity.this, 1, 124);
            }
        });
        //文本框接口
        multipleLayout.setTextClickCallback(new MultipleLayout.TextClickCallback() {
            @Override
            public void onTextDefault() {

            }

            // Builds a text pel from the dialog input. Its position and hit region come from
            // bounds measured with the canvas's draw-text paint, and its font comes from the
            // chosen style index.
            @Override
            public void onContext(String content, boolean isVertical, int textColor, int size, int fontSize) {
                // Stored before the switch below, which reads the field rather than the parameter.
                mTextSize = size;
                Rect r = new Rect();
                // Bounds are measured with canvasView's draw-text paint, not the pel's paint sized
                // in the switch, so the hit region follows that paint's text size.
                canvasView.getDrawTextPaint().getTextBounds(content, 0, content.length(), r);
                PointF centerPoint = new PointF();
                // x is the horizontal center and y is random in 0 up to CANVAS_HEIGHT minus 1, so
                // each new text lands on a random row. A canvas height of zero would make nextInt
                // throw.
                centerPoint.set(new PointF((float) canvasView.CANVAS_WIDTH / 2, new Random().nextInt(canvasView.CANVAS_HEIGHT)));
                // Half the width and height come from right shifts. Example: bounds 120 by 30
                // around (200, 150) give a begin point of (140, 135).
                PointF beginPoint = new PointF(centerPoint.x - (r.width() >> 1), centerPoint.y - (r.height() >> 1));

                Region region = new Region();
                // Horizontal text gets a hit region two thirds of the measured width and height,
                // centered on the point. Example: bounds 120 by 30 at (200, 150) give x 160 to 240
                // and y 140 to 160.
                if (!isVertical) {
                    int left = (int) (centerPoint.x - r.width() / 3);
                    int right = (int) (centerPoint.x + r.width() / 3);
                    int bottom = (int) centerPoint.y - r.height() / 3;
                    int top = (int) centerPoint.y + r.height() / 3;
                    region.set(left, bottom, right, top);
                } else {
                    if (AppUtils.isContainsLetter(content)) {
                        int left = (int) centerPoint.x - r.height() / 2;
                        int right = (int) (centerPoint.x + r.height() / 2);
                        int bottom = (int) centerPoint.y - r.width() / 2 + 6;
                        int top = (int) centerPoint.y + r.width() / 2 + 6;
                        region.set(left, bottom, right, top);
                    } else {
                        int left = (int) centerPoint.x - r.height() / 2;
                        int right = (int) (centerPoint.x + r.height() / 2);
                        int bottom = (int) centerPoint.y - r.width() / 4;
                        int top = (int) centerPoint.y + r.width() / 4;
                        region.set(left, bottom, right, top);
                    }

                }

                // Color code stored on the pel: 0 black, 1 red, 2 white. It starts at 2, so any
                // color other than red or black stays 2.
                int fileColor = 2;
                // Stays null only on the default branch, which returns before it is used.
                Text mText = null;
                Pel pel = new Pel();
                // mTextSize picks the font asset and paint size, and sizes 5 to 10 share the
                // size-85 paint. Any other value returns without adding a pel. fontSize values 1
                // to 5 are copied into pel.textSize; other values leave its default.
                switch (mTextSize) {
                    case 1:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_45);
                        Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/Impact.ttf");
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 1;
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace);
                        break;
                    case 2:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_55);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 2;
                        Typeface mFace2 = Typeface.createFromAsset(getAssets(), "fonts/Microsoft.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace2);

                        break;
                    case 3:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_65);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 3;
                        Typeface mFace3 = Typeface.createFromAsset(getAssets(), "fonts/mnjhzgb.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace3);
                        break;
                    case 4:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_75);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 4;
                        Typeface mFace4 = Typeface.createFromAsset(getAssets(), "fonts/Sonti.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace4);
                        break;
                    case 5:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_85);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 5;
                        Typeface mFace5 = Typeface.createFromAsset(getAssets(), "fonts/Sora-v.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace5);
                        break;
                    case 6:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_85);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 6;
                        Typeface mFace6 = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace6);
                        break;
                    case 7:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_85);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 7;
                        Typeface mFace7 = Typeface.createFromAsset(getAssets(), "fonts/YuGothic.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace7);
                        break;
                    case 8:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_85);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 8;
                        Typeface mFace8 = Typeface.createFromAsset(getAssets(), "fonts/AdobeSonti.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace8);
                        break;
                    case 9:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_85);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 9;
                        Typeface mFace9 = Typeface.createFromAsset(getAssets(), "fonts/Tensentype.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace9);
                        break;
                    case 10:
                        pel.paint.setTextSize(Constants.PAINT_DEFAULT_TEXT_SIZE_85);
                        if (fontSize == 1) {
                            pel.textSize = 1;
                        } else if (fontSize == 2) {
                            pel.textSize = 2;
                        } else if (fontSize == 3) {
                            pel.textSize = 3;
                        } else if (fontSize == 4) {
                            pel.textSize = 4;
                        } else if (fontSize == 5) {
                            pel.textSize = 5;
                        }
                        pel.fontSize = 10;
                        Typeface mFace10 = Typeface.createFromAsset(getAssets(), "fonts/Oswald.ttf");
                        mText = new Text(content, isVertical, pel.textSize, mTextSize, mFace10);
                        break;
                    default:
                        return;
                }
                // Set only after the switch, so the default branch leaves no half-built pel
                // behind.
                pel.type = Pel.TEXT;
                pel.text = mText;
                pel.region = region;
                pel.beginPoint = beginPoint;
                pel.centerPoint = centerPoint;
                // The bottom-right point is taken from the region just built, keeping it
                // consistent with the hit area.
                pel.bottomRightPointF.set(pel.region.getBounds().right, pel.region.getBounds().bottom);
                pel.paint.setColor(textColor);
                // Same 0/1/2 color code that the brush callbacks store through
                // DrawTouch.setFillColor.
                if (textColor == Color.RED) {
                    fileColor = 1;
                } else if (textColor == Color.BLACK) {
                    fileColor = 0;
                } else if (textColor == Color.WHITE) {
                    fileColor = 2;
                }
                pel.paintColor = fileColor;
                // Added through CanvasView's list, which is the same object as pelList. The
                // DrawPelStep makes the insertion undoable, and redo is cleared after the bitmap
                // refresh because this is a new edit.
                CanvasView.pelList.add(pel);
                undoStack.push(new DrawPelStep(pel));
                canvasView.updateSavedBitmap();
                clearRedoStack();
                canvasView.setmChildTouch(new TransformTouch(DrawingMainActivity.this));
            }
        });

        //图形外操作接口z 进画板
        multipleLayout.setControlOperationClickCallback(new MultipleLayout.ControlOperationClickCallback() {
            // Enters transform mode so existing pels can be selected and moved, and drops redo
            // history.
            @Override
            public void onInUpdate() {
                clearRedoStack();
                canvasView.setmChildTouch(new TransformTouch(DrawingMainActivity.this));
            }

            // Leaves transform mode: any pending shape is committed first, then freehand drawing
            // resumes.
            @Override
            public void onOutUpdate() {
                ensurePelFinished();
                canvasView.setmChildTouch(new DrawFreehandTouch());
            }

            @Override
            public void onOperatingDIsUpdate(boolean isOn) {

            }

            // Delete the selected pel. The DeletePelStep is pushed before removal so the undo code
            // still gets the pel, and the selection is cleared on both this class and the canvas.
            @Override
            public void onOperatingDelete() {
                selectedPel = canvasView.getSelectedPel();
                if (selectedPel == null) {
                    ToastUtils.show(getString(R.string.Seleccione_ver_primero));
                    return;
                }
                undoStack.push(new DeletePelStep(selectedPel));
                pelList.remove(selectedPel);
                selectedPel = null;
                canvasView.setSelectedPel(null);
                canvasView.updateSavedBitmap();
            }

            // Duplicate the selected pel, shifted 10 pixels right and down so the copy shows
            // beside the original, and record a CopyPelStep.
            @Override
            public void onOperatingCopy() {
                selectedPel = canvasView.getSelectedPel();
                if (selectedPel == null) {
                    ToastUtils.show(getString(R.string.Seleccione_ver_primero));
                    return;
                }
                Pel copy = selectedPel.clone();
                // Text and picture pels move by their points and region. Other pels move their
                // path and points and rebuild the region from the path, clipped to the canvas.
                if (copy.text != null) {
                    PointF beginPoint = copy.beginPoint;
                    PointF centerPoint = copy.centerPoint;
                    Region region = copy.region;
                    Rect r = region.getBounds();
                    beginPoint.offset(10, 10);
                    centerPoint.offset(10, 10);
                    region.set(r.left + 10, r.top + 10, r.right + 10, r.bottom + 10);
                } else if (copy.picture != null) {
                    copy.bottomRightPointF.offset(10, 10);
                    PointF beginPoint = copy.beginPoint;
                    PointF centerPoint = copy.centerPoint;
                    Region region = copy.region;
                    Rect r = region.getBounds();
                    beginPoint.offset(10, 10);
                    centerPoint.offset(10, 10);
                    region.set(r.left + 10, r.top + 10, r.right + 10, r.bottom + 10);
                } else {
                    // The region is rebuilt from the shifted path, so its hit area follows the new
                    // outline rather than a shifted bounding box.
                    copy.path.offset(10, 10);
                    for (PointF f : copy.pathPointFList) f.offset(10, 10);
                    copy.region.setPath(copy.path, canvasView.getClipRegion());
                }
                pelList.add(copy);
                undoStack.push(new CopyPelStep(copy));
                selectedPel = null;
                canvasView.setSelectedPel(null);
                // TransformTouch keeps its own selected pel, so it is cleared too; otherwise the
                // next drag could still act on the original.
                if (CanvasView.mChildTouch instanceof TransformTouch) {
                    ((TransformTouch) CanvasView.mChildTouch).setSelectedPel(null);
                }
                canvasView.updateSavedBitmap();
            }

            // Clearing the canvas asks for confirmation; clearData runs only on the positive
            // button, and the negative button does nothing.
            @Override
            public void onOperatingEmpty() {
                new MaterialDialog.Builder(DrawingMainActivity.this).title(getString(R.string.clear_screen)).content(getString(R.string.sure_you_want_to_empty_the_artboard)).positiveText(getString(R.string.fixed)).positiveColor(ContextCompat.getColor(DrawingMainActivity.this, R.color.red)).onPositive((dialog, which) -> clearData()).negativeText(getString(R.string.cancel)).show();
            }

            // Reset the selected pel: translation and rotation go back to zero for every type.
            // Text is also moved to the exact canvas center, its region is rebuilt with the same
            // formulas onContext uses, and its Text object is recreated with the font chosen by
            // the stored index.
            @Override
            public void onIntermediate() {
                selectedPel = canvasView.getSelectedPel();
                if (selectedPel == null) {
                    ToastUtils.show(getString(R.string.Seleccione_ver_primero));
                    return;
                }
                selectedPel.transDx = 0;
                selectedPel.transDy = 0;
                selectedPel.angle = 0;

                if (selectedPel.type == Pel.TEXT) {
                    Rect r = new Rect();
                    canvasView.getDrawTextPaint().getTextBounds(selectedPel.text.getContent(), 0, selectedPel.text.getContent().length(), r);
                    PointF centerPoint = new PointF();
                    // Unlike onContext, the y coordinate is the exact vertical center, not a
                    // random row.
                    centerPoint.set(new PointF((float) (canvasView.CANVAS_WIDTH) / 2, (float) (canvasView.CANVAS_HEIGHT) / 2));
                    PointF beginPoint = new PointF(centerPoint.x - (r.width() >> 1), centerPoint.y - (r.height() >> 1));

                    Region region = new Region();
                    if (!selectedPel.text.isVertical()) {
                        int left = (int) (centerPoint.x - r.width() / 3);
                        int right = (int) (centerPoint.x + r.width() / 3);
                        int bottom = (int) centerPoint.y - r.height() / 3;
                        int top = (int) centerPoint.y + r.height() / 3;
                        region.set(left, bottom, right, top);
                    } else {
                        if (AppUtils.isContainsLetter(selectedPel.text.getContent())) {
                            int left = (int) centerPoint.x - r.height() / 2;
                            int right = (int) (centerPoint.x + r.height() / 2);
                            int bottom = (int) centerPoint.y - r.width() / 2 + 6;
                            int top = (int) centerPoint.y + r.width() / 2 + 6;
                            region.set(left, bottom, right, top);
                        } else {
                            int left = (int) centerPoint.x - r.height() / 2;
                            int right = (int) (centerPoint.x + r.height() / 2);
                            int bottom = (int) centerPoint.y - r.width() / 4;
                            int top = (int) centerPoint.y + r.width() / 4;
                            region.set(left, bottom, right, top);
                        }
                    }

                    // The font is the text's own. For a value outside 1 to 10, the text keeps its
                    // old region and points.
                    int fontSize = selectedPel.text.getFontSize();
                    switch (fontSize) {
                        case 1:
                            Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/Impact.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 2:
                            Typeface mFace2 = Typeface.createFromAsset(getAssets(), "fonts/Microsoft.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace2);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 3:
                            Typeface mFace3 = Typeface.createFromAsset(getAssets(), "fonts/mnjhzgb.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace3);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 4:
                            Typeface mFace4 = Typeface.createFromAsset(getAssets(), "fonts/Sonti.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace4);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 5:
                            Typeface mFace5 = Typeface.createFromAsset(getAssets(), "fonts/Sora-v.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace5);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 6:
                            Typeface mFace6 = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace6);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 7:
                            Typeface mFace7 = Typeface.createFromAsset(getAssets(), "fonts/YuGothic.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace7);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 8:
                            Typeface mFace8 = Typeface.createFromAsset(getAssets(), "fonts/AdobeSonti.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace8);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 9:
                            Typeface mFace9 = Typeface.createFromAsset(getAssets(), "fonts/Tensentype.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace9);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                        case 10:
                            Typeface mFace10 = Typeface.createFromAsset(getAssets(), "fonts/Oswald.ttf");
                            selectedPel.text = new Text(selectedPel.text.getContent(), selectedPel.text.isVertical(), selectedPel.textSize, fontSize, mFace10);
                            selectedPel.region = region;
                            selectedPel.beginPoint = beginPoint;
                            selectedPel.centerPoint = centerPoint;
                            selectedPel.bottomRightPointF.set(selectedPel.region.getBounds().right, selectedPel.region.getBounds().bottom);
                            break;
                    }
                }
                // Reselects the pel, then ensurePelFinished either commits a pending shape tool or
                // deselects the pel, and the saved bitmap is redrawn.
                canvasView.setSelectedPel(selectedPel);
                ensurePelFinished();
                canvasView.updateSavedBitmap();
            }

            // Stretches the selected picture to fill the canvas: the old pel is removed and a new
            // pel with the same bitmap and effect size is appended with a region covering the
            // whole canvas. Only pictures qualify, and the change is recorded as a delete step
            // followed by a draw step.
            @Override
            public void onOperatingRestore() {
                selectedPel = canvasView.getSelectedPel();
                if (selectedPel == null) {
                    ToastUtils.show(getString(R.string.Seleccione_ver_primero));
                    return;
                }
                if (selectedPel.type != Pel.PICTURE) {
                    ToastUtils.show(getString(R.string.Full_screen_support_for_images_only));
                    return;
                }
                // The bitmap is taken before the pel is removed, because the picture is reached
                // through the pel.
                Bitmap bitmap = selectedPel.picture.createContent();
                int image_effect_size = selectedPel.image_effect_size;
                undoStack.push(new DeletePelStep(selectedPel));
                pelList.remove(selectedPel);
                selectedPel = null;
                canvasView.setSelectedPel(null);
                PointF centerPoint = new PointF(canvasView.CANVAS_WIDTH / 2f, canvasView.CANVAS_HEIGHT / 2f);
                Picture picture = new Picture(bitmap);
                Region region = new Region();
                region.set(0, 0, canvasView.getCanvasWidth(), canvasView.getCanvasHeight());
                Pel pel = new Pel();
                pel.type = Pel.PICTURE;
                pel.picture = picture;
                pel.region = region;
                pel.image_effect_size = image_effect_size;
                pel.beginPoint = new PointF(pel.region.getBounds().left, pel.region.getBounds().top);
                pel.centerPoint = new PointF(centerPoint.x, centerPoint.y);
                pel.bottomRightPointF.set(pel.region.getBounds().right, pel.region.getBounds().bottom);
                CanvasView.pelList.add(pel);
                undoStack.push(new DrawPelStep(pel));
                // The new pel stays selected, unlike after delete or copy. It is not flagged isBg
                // and goes to the end of the list.
                canvasView.setSelectedPel(pel);
                canvasView.updateSavedBitmap();
            }

            // Straighten the selected pel. A LINE snaps to horizontal or vertical, and any other
            // type only has its rotation reset to zero. Line pels need at least three entries in
            // pathPointFList, since indices 0 and 2 are read.
            @Override
            public void onViewMormal() {
                selectedPel = canvasView.getSelectedPel();
                if (selectedPel == null) {
                    ToastUtils.show(getString(R.string.Seleccione_ver_primero));
                    return;
                }
                if (selectedPel.type == Pel.LINE) {
                    float beginX = selectedPel.pathPointFList.get(0).x;
                    float beginY = selectedPel.pathPointFList.get(0).y;
                    float endX = selectedPel.pathPointFList.get(2).x;
                    float endY = selectedPel.pathPointFList.get(2).y;
                    float abs_x = Math.abs(endX - beginX);
                    float abs_y = Math.abs(endY - beginY);
                    // Equal spans, including a zero-length line, leave the line untouched, and
                    // nothing is redrawn.
                    if (abs_x == abs_y) return;
                    selectedPel.path.reset();
                    // The absolute differences decide the snap. When dx is less than dy, the end
                    // snaps vertically to beginX; otherwise it snaps horizontally to beginY.
                    // Example: from (10, 10) to (50, 20), dx is 40 and dy is 10, so the end
                    // becomes (50, 10).
                    if (abs_x < abs_y) {
                        LogHelper.INSTANCE.i("selectedPel", "垂直矫正");
                        selectedPel.pathPointFList.set(1, new PointF(beginX, endY));
                        selectedPel.pathPointFList.set(2, new PointF(beginX, endY));
                        // The rectangle has zero width, so the oval collapses onto the vertical
                        // segment between the begin point and the snapped end.
                        selectedPel.path.addOval(new RectF(beginX, beginY, beginX, endY), Path.Direction.CCW);
                    } else {
                        LogHelper.INSTANCE.i("selectedPel", "水平矫正");
                        selectedPel.pathPointFList.set(1, new PointF(endX, beginY));
                        selectedPel.pathPointFList.set(2, new PointF(endX, beginY));
                        // The rectangle has zero height, so the oval collapses onto the horizontal
                        // segment.
                        selectedPel.path.addOval(new RectF(beginX, beginY, endX, beginY), Path.Direction.CCW);
                    }
                } else {
                    selectedPel.angle = 0;
                }
                canvasView.setSelectedPel(selectedPel);
                canvasView.updateSavedBitmap();
            }
        });

        //画刷属性
        multipleLayout.setBrushClickCallback(new MultipleLayout.BrushClickCallback() {
            // Full brush reset: outline only, fill code -1 for no fill, freehand tool, small width
            // at level 1, rounded joins, black, solid line.
            @Override
            public void onBrushDefault() {
                ensurePelFinished();
                paint.setStyle(Paint.Style.STROKE);
                DrawTouch.setFillColor(-1);
                canvasView.setmChildTouch(new DrawFreehandTouch());

                paint.setStrokeWidth(Constants.PAINT_WIDTH_S);
                paint.setPathEffect(new CornerPathEffect(10));

                DrawTouch.getCurPaint().setColor(Color.BLACK);
                DrawTouch.setPnWidth(1);
                DrawTouch.setDotted_line(0);

            }

            @Override
            public void onStraight() {
                // Each tool switch calls ensurePelFinished first, so a half-drawn multi-point
                // shape is committed before its touch handler is replaced.
                ensurePelFinished();
                canvasView.setmChildTouch(new DrawLineTouch());
            }

            @Override
            public void onCurveBend() {
                ensurePelFinished();
                canvasView.setmChildTouch(new DrawFreehandTouch());
            }

            @Override
            public void onSolidLine() {
                // A 10-pixel corner effect rounds the path joins, and the dotted flag goes back to
                // 0.
                paint.setPathEffect(new CornerPathEffect(10));
                DrawTouch.setDotted_line(0);
            }

            @Override
            public void onDottedLine() {
                // Dashes 30 pixels on and 30 off with phase 1; the flag 1 is stored in DrawTouch
                // alongside the paint effect.
                paint.setPathEffect(new DashPathEffect(new float[]{30, 30}, 1));
                DrawTouch.setDotted_line(1);
            }

            @Override
            public void onSquare() {
                ensurePelFinished();
                canvasView.setmChildTouch(new DrawRectTouch());
            }

            @Override
            public void onRound() {
                ensurePelFinished();
                canvasView.setmChildTouch(new DrawOvalTouch());
            }

            @Override
            public void onPointMax() {
                // The width level in DrawTouch and the paint's actual stroke width are always
                // changed together: 3 with L, 2 with M and 1 with S.
                DrawTouch.setPnWidth(3);
                paint.setStrokeWidth(Constants.PAINT_WIDTH_L);
            }

            @Override
            public void onPointMedium() {
                DrawTouch.setPnWidth(2);
                paint.setStrokeWidth(Constants.PAINT_WIDTH_M);
            }

            @Override
            public void onPointMin() {
                DrawTouch.setPnWidth(1);
                paint.setStrokeWidth(Constants.PAINT_WIDTH_S);
            }

            // Turning fill on derives the fill code from the current paint color: red 1, black 0,
            // any other color 2.
            @Override
            public void onFillingTue() {
                paint.setStyle(Paint.Style.FILL);
                if (DrawTouch.getCurPaint().getColor() == Color.RED) {
                    DrawTouch.setFillColor(1);
                } else if (DrawTouch.getCurPaint().getColor() == Color.BLACK) {
                    DrawTouch.setFillColor(0);
                } else {
                    DrawTouch.setFillColor(2);
                }

            }

            // Fill code -1 means no fill, and the paint goes back to outline style.
            @Override
            public void onFillingFalse() {
                paint.setStyle(Paint.Style.STROKE);
                DrawTouch.setFillColor(-1);
            }

            @Override
            public void onRed() {
                // The fill code changes only while fill is on (0 or 2 here). With -1 it stays -1,
                // so picking a color never turns fill on by itself.
                if (DrawTouch.getFillColor() == 0 || DrawTouch.getFillColor() == 2) {
                    DrawTouch.setFillColor(1);
                }
                DrawTouch.getCurPaint().setColor(Color.RED);
            }

            @Override
            public void onBlack() {
                // Same rule for black: only an active fill code of 1 or 2 moves to 0.
                if (DrawTouch.getFillColor() == 1 || DrawTouch.getFillColor() == 2) {
                    DrawTouch.setFillColor(0);
                }
                DrawTouch.getCurPaint().setColor(Color.BLACK);
            }

            @Override
            public void onWhite() {
                // Same rule for white: only an active fill code of 1 or 0 moves to 2.
                if (DrawTouch.getFillColor() == 1 || DrawTouch.getFillColor() == 0) {
                    DrawTouch.setFillColor(2);
                }
                DrawTouch.getCurPaint().setColor(Color.WHITE);
            }
        });

        //标题栏返回
        commonTitleBar.setListener((view, action, extra) -> onBackPressed());
        //保存模版
        btnSubmit.setOnClickListener(v -> {
            ensurePelFinished();
            List<Pel> pelList = canvasView.getPelList();
            if (pelList.size() == 0) {
                ToastUtils.show(DrawingMainActivity.this, getString(R.string.Nothing_is_added_to_the_template));
                return;
            }
            if (templateId == null) {
                new IosDialog(getContext())
                        .init().setTitle(getString(R.string.Template_name))
                        .setEditTextContext("", getString(R.string.input_Template_name))
                        .setPositiveButton(getString(R.string.fixed), view -> {
                        }, editText -> {
                            String templateName = editText.getText().toString();
                            LogHelper.INSTANCE.i("examplecorp", "context=" + templateName);
                            // An empty name shows a toast and returns without saving.
                            if (templateName.isEmpty()) {
                                ToastUtils.show(getString(R.string.input_Template_name));
                                return;
                            }
                            saveTemplate(templateName);
                        })
                        .setNegativeButton(getString(R.string.cancel), view -> {
                        }).show();
            } else {
                saveTemplate(null);
            }
        });
    }

    /**
     * Builds the update time, the canvas XML and a Base64 copy of the saved bitmap. A new template
     * gets a random 8-character id and its type as a string; an existing row gets only its XML,
     * image and time columns replaced, matched by templateId. Both paths post
     * ChangeTemplateListEvent and close the screen.
     */
    private void saveTemplate(String templateName) {
        try {
            String updateTime = AppUtils.getCurrentDate(AppUtils.dateFormatYMDHMS);
            String saveFileDataXml = canvasView.saveFileDataXml("");
            String bitmapTep = AppUtils.bitmapToBase64Tep(CanvasView.getSavedBitmap());
            if (templateId == null) {
                TemplateBean bean = new TemplateBean(AppUtils.getRandomString(8), templateName, String.valueOf(templateType), bitmapTep, saveFileDataXml, updateTime);
                LocalDataSource.Companion.getInstance().save(bean);
                dialogDismiss();
                ToastUtils.show(DrawingMainActivity.this, getString(R.string.Template_saved_successfully));
                RxBus.Companion.post(new ChangeTemplateListEvent());
            } else {
                // The name column is not part of the update, so editing keeps the stored name.
                ColumnsValue columnsValue = new ColumnsValue(new String[]{"templateXmlString", "templateImage", "templateCreateTime"}, new Object[]{saveFileDataXml, bitmapTep, updateTime});
                LocalDataSource.Companion.getInstance().getLiteOrm().update(WhereBuilder.create(TemplateBean.class).where("templateId=?", templateId), columnsValue, ConflictAlgorithm.None);
                dialogDismiss();
                ToastUtils.show(DrawingMainActivity.this, getString(R.string.Template_update_successfully));
                RxBus.Companion.post(new ChangeTemplateListEvent());
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加图片到画布中央
    private void insertPicture(int image_effect_size, Bitmap bitmap) {
        PointF centerPoint = new PointF((float) (canvasView.CANVAS_WIDTH) / 2, (float) (canvasView.CANVAS_HEIGHT) / 2);
        Picture picture = new Picture(bitmap);
        Region region = new Region();
        region.set((int) centerPoint.x - bitmap.getWidth() / 2, (int) centerPoint.y - bitmap.getHeight() / 2, (int) centerPoint.x + bitmap.getWidth() / 2, (int) centerPoint.y + bitmap.getHeight() / 2);
        Pel pel = new Pel();
        pel.type = Pel.PICTURE;
        pel.picture = picture;
        pel.region = region;
        pel.image_effect_size = image_effect_size;
        pel.beginPoint = new PointF(pel.region.getBounds().left, pel.region.getBounds().top);

        pel.centerPoint = new PointF(centerPoint.x, centerPoint.y);
        pel.bottomRightPointF.set(pel.region.getBounds().right, pel.region.getBounds().bottom);
        CanvasView.pelList.add(pel);
        undoStack.push(new DrawPelStep(pel));
        canvasView.updateSavedBitmap();
    }

    //条码二维码
    private void insertBarCode(int type, String content) {
        Bitmap bitmap;
        if (type == Pel.BARCODE) {
            bitmap = ZXingUtils.creatBarcode(this, content, Constants.BAR_W, Constants.BAR_H, false);
        } else {
            bitmap = ZXingUtils.createQRImage(content, Constants.QR_W, Constants.QR_H);
        }
        PointF centerPoint = new PointF((float) (canvasView.CANVAS_WIDTH) / 2, new Random().nextInt(canvasView.CANVAS_HEIGHT));
        Picture picture = new Picture(bitmap);
        Region region = new Region();
        region.set((int) centerPoint.x - bitmap.getWidth() / 2, (int) centerPoint.y - bitmap.getHeight() / 2, (int) centerPoint.x + bitmap.getWidth() / 2, (int) centerPoint.y + bitmap.getHeight() / 2);
        // Text size 55 and style index 2 with the default typeface; this Text only carries the
        // content and is not positioned separately.
        Text text = new Text(content, false, Constants.PAINT_DEFAULT_TEXT_SIZE_55, 2, Typeface.DEFAULT);
        Pel pel = new Pel();
        pel.type = type;
        pel.picture = picture;
        pel.region = region;
        pel.text = text;
        pel.image_effect_size = image_effect_size;
        pel.beginPoint = new PointF(pel.region.getBounds().left, pel.region.getBounds().top);
        pel.centerPoint = new PointF(centerPoint.x, centerPoint.y);
        pel.bottomRightPointF.set(pel.region.getBounds().right, pel.region.getBounds().bottom);
        CanvasView.pelList.add(pel);
        undoStack.push(new DrawPelStep(pel));
        canvasView.updateSavedBitmap();
    }

    /**
     * Finds the views, sizes the canvas from templateType, shows the default menu, and sets the
     * shared paint to freehand, small, rounded and black. It then creates the save folder and
     * captures the static context, pel list and stacks from CanvasView.
     */
    private void initView() {
        commonTitleBar = findViewById(com.solvodex.nfcpaperanys.R.id.titlebar);
        btnSubmit = findViewById(com.solvodex.nfcpaperanys.R.id.btn_device_manage);
        btn_nfc_img_send = findViewById(R.id.btn_nfc_img_send);
        tv_Voltage = findViewById(R.id.tv_Voltage);
        tv_mode_type = findViewById(R.id.tv_mode_type);
        multipleLayout = findViewById(com.solvodex.nfcpaperanys.R.id.layout_drawing_menu);
        canvasView = findViewById(R.id.drawingView);


        //设置画板大小
        setCanvasSize();
        //标注默认选中item
        multipleLayout.showDefMenuView();
        //画笔
        paint = DrawTouch.getCurPaint();
        paint.setStyle(Paint.Style.STROKE);
        canvasView.setmChildTouch(new DrawFreehandTouch());
        DrawTouch.setPnWidth(1);
        paint.setStrokeWidth(Constants.PAINT_WIDTH_S);
        paint.setPathEffect(new CornerPathEffect(10));
        DrawTouch.getCurPaint().setColor(Color.BLACK);
        //文件夹
        File file = new File(Constant.SAVE_PATH);
        // Creates SAVE_PATH if it is missing.
        if (!file.exists()) {
            file.mkdirs();
        }
        context = this;
        // These assignments make the static fields aliases of CanvasView's own list and stacks;
        // every later edit here relies on that.
        pelList = canvasView.getPelList();
        undoStack = CanvasView.getUndoStack();
        redoStack = CanvasView.getRedoStack();
        Log.e("11", pelList.toString());

    }

    /**
     * Types 1 to 4 each map to a label, a TemplateSizeType and canvas dimensions. Any other value
     * shows the unknown label and uses the 029 size, like type 3. The size type is also stored in
     * App.
     */
    private void setCanvasSize() {

        if (templateType == 1) {
            tv_mode_type.setText(getString(R.string.ble_mode_text_type_058));
            driveType = "P0423A01";
            sizeType = TemplateSizeType.B042;
            App.Companion.setBLE_TYPE(sizeType);
            width = Constants.W_042;
            height = Constants.H_042;
            canvasView.setCanvasSize(width, height);
        } else if (templateType == 2) {
            tv_mode_type.setText(getString(R.string.ble_mode_text_type_058q));
            driveType = "P0567A01";
            sizeType = TemplateSizeType.B037;
            App.Companion.setBLE_TYPE(sizeType);
            width = Constants.W_037;
            height = Constants.H_037;
            canvasView.setCanvasSize(width, height);
        } else if (templateType == 3) {
            tv_mode_type.setText(getString(R.string.ble_mode_text_type_029));
            sizeType = TemplateSizeType.B029;
            App.Companion.setBLE_TYPE(sizeType);
            width = Constants.W_029;
            height = Constants.H_029;
            canvasView.setCanvasSize(width, height);
        } else if (templateType == 4) {
            tv_mode_type.setText(getString(R.string.ble_mode_text_type_075B));
            driveType = "P0753A01";
            sizeType = TemplateSizeType.B075B;
            App.Companion.setBLE_TYPE(sizeType);
            width = Constants.W_075B;
            height = Constants.H_075B;
            canvasView.setCanvasSize(width, height);
        } else {
            tv_mode_type.setText(getString(R.string.unknown));
            sizeType = TemplateSizeType.B029;
            App.Companion.setBLE_TYPE(sizeType);
            width = Constants.W_029;
            height = Constants.H_029;
            canvasView.setCanvasSize(width, height);
        }
    }

    /**
     * Acts only when a pel is selected. For Bessel, broken-line and polygon tools it marks the
     * shape as ended and calls up() so the drawn part is kept; for any other tool it just
     * deselects the pel and refreshes the saved bitmap.
     */
    void ensurePelFinished() {
        Touch childTouch = canvasView.getmChildTouch();
        selectedPel = canvasView.getSelectedPel();
        if (selectedPel != null) {
            if (childTouch instanceof DrawBesselTouch) {
                // The control flag is set before up() so the Bessel touch treats this release as
                // the end of the curve.
                childTouch.control = true;
                childTouch.up();
            } else if (childTouch instanceof DrawBrokenLineTouch) {
                //中途结束折线绘画时，让已画好的部分生效
                childTouch.hasFinished = true;//已绘画完成
                childTouch.up();
            } else if (childTouch instanceof DrawPolygonTouch) {
                // Moving the current point back to the begin point closes the polygon before up()
                // finalizes it.
                childTouch.curPoint.set(childTouch.beginPoint);
                childTouch.up();
            } else {
                canvasView.setSelectedPel(null);
                canvasView.updateSavedBitmap();
            }
        }
    }

    /**
     * Only empties the redo stack, the same as clearRedoStack.
     */
    public static void openOrCloseTools() {
        if (!redoStack.empty()) {
            redoStack.clear();
        }
    }

    /**
     * Called after each new edit so that redo never replays steps recorded against an older canvas
     * state.
     */
    public static void clearRedoStack() {
        if (!redoStack.empty()) {
            redoStack.clear();
        }
    }

    /**
     * Resets the dotted style and empties the pel list and both stacks, then deselects and resets
     * the background. Each collection is cleared through both the field and the CanvasView static,
     * which are the same objects after initView. Undo history is cleared too, so this cannot be
     * undone.
     */
    public void clearData() {
        paint.setPathEffect(new CornerPathEffect(10));
        DrawTouch.setDotted_line(0);
        pelList.clear();
        CanvasView.pelList.clear();
        undoStack.clear();
        CanvasView.undoStack.clear();
        redoStack.clear();
        CanvasView.redoStack.clear();
        canvasView.setSelectedPel(null);
        canvasView.setBackgroundBitmap();
        canvasView.clearFocus();
    }

    /**
     * Static accessor; it returns null until initView has run.
     */
    public static CanvasView getCanvasView() {
        return canvasView;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Handles picked images. 123 inserts one cropped picture, and 124 replaces the background with
     * a cropped image covering the whole canvas. A null intent means nothing was picked and
     * returns at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (data == null) {
                return;
            } else {
                try {
                    // Only the first chosen path is used. Luban compresses it and skips files
                    // under 50 KB; its get() runs synchronously on this thread.
                    List<String> filesPath = Matisse.obtainPathResult(data);
                    List<File> compressionList = Luban.with(this)
                            .load(filesPath.get(0))
                            .ignoreBy(50)
                            .get();
                    File file = compressionList.get(0);
                    // An empty path stops the flow before any decode or dialog.
                    if (file.getPath().isEmpty()) {
                        return;
                    }
                    // try-with-resources closes the stream after decoding. The decoded image is
                    // kept in bitmapEffect, which now holds it until the next send.
                    try (FileInputStream in = new FileInputStream(file)) {
                        bitmapEffect = BitmapFactory.decodeStream(in);
                    }
                    View cropLayout = View.inflate(getContext(), R.layout.activity_crop, null);
                    final CropImageView cropImageView = cropLayout.findViewById(R.id.cropImageView);
                    cropImageView.setImageBitmap(bitmapEffect);

                    // The crop dialog cannot be dismissed by touching outside. Only the positive
                    // button inserts the cropped result, then clears redo and switches to
                    // transform mode.
                    new MaterialDialog.Builder(getContext())
                            .positiveText(getString(R.string.next))
                            .negativeText(getString(R.string.cancel))
                            .title(getString(R.string.corp))
                            .customView(cropLayout, true)
                            .cancelable(false)
                            .onPositive((dialog, which) -> {
                                Bitmap croppedImage = cropImageView.getCroppedImage();
                                insertPicture(image_effect_size, croppedImage);
                                clearRedoStack();
                                canvasView.setmChildTouch(new TransformTouch(DrawingMainActivity.this));
                            })
                            .showListener(dialog -> {
                                Glide.with(DrawingMainActivity.this)
                                        .load(file)
                                        .into(cropImageView);
                            })
                            .onNegative((dialog, which) -> dialog.dismiss())
                            .show();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 124) { //整张图片
            if (data == null) {
                return;
            } else {
                try {
                    List<String> filesPath = Matisse.obtainPathResult(data);
                    List<File> compressionList = Luban.with(this)
                            .load(filesPath.get(0))
                            .ignoreBy(50)
                            .get();
                    File file = compressionList.get(0);
                    if (file.getPath().isEmpty()) {
                        return;
                    }
                    try (FileInputStream in = new FileInputStream(file)) {
                        bitmapEffect = BitmapFactory.decodeStream(in);
                    }
                    View cropLayout = View.inflate(getContext(), R.layout.activity_crop, null);
                    final CropImageView cropImageView = cropLayout.findViewById(R.id.cropImageView);
                    cropImageView.setImageBitmap(bitmapEffect);
                    new MaterialDialog.Builder(getContext())
                            .positiveText(getString(R.string.next))
                            .negativeText(getString(R.string.cancel))
                            .title(getString(R.string.corp))
                            .customView(cropLayout, true)
                            .cancelable(false)
                            .onPositive((dialog, which) -> {
                                Bitmap croppedImage = cropImageView.getCroppedImage();

                                PointF centerPoint = new PointF((float) (canvasView.CANVAS_WIDTH) / 2, (float) (canvasView.CANVAS_HEIGHT) / 2);
                                Picture picture = new Picture(croppedImage);
                                Region region = new Region();
                                // The region covers the whole canvas whatever the cropped bitmap's
                                // size, and isBg marks it so a later background can find and
                                // replace it.
                                region.set(0, 0, canvasView.getCanvasWidth(), canvasView.getCanvasHeight());
                                Pel pel = new Pel();
                                pel.type = Pel.PICTURE;
                                pel.picture = picture;
                                pel.region = region;
                                pel.isBg = true;
                                pel.image_effect_size = image_effect_size;
                                pel.beginPoint = new PointF(pel.region.getBounds().left, pel.region.getBounds().top);
                                pel.centerPoint = new PointF(centerPoint.x, centerPoint.y);
                                pel.bottomRightPointF.set(pel.region.getBounds().right, pel.region.getBounds().bottom);
                                // The previous background, kept at index 0 with isBg set, is replaced
                                // only now, so cancelling the crop keeps it.
                                if (canvasView.getPelList().size() != 0) {
                                    Pel mPel = canvasView.getPelList().get(0);
                                    if (mPel != null && mPel.isBg()) {
                                        canvasView.getPelList().remove(0);
                                    }
                                }
                                // Inserted at index 0, ahead of every other pel; the DrawPelStep
                                // makes it undoable.
                                CanvasView.pelList.add(0, pel);
                                undoStack.push(new DrawPelStep(pel));
                                canvasView.updateSavedBitmap();
                                clearRedoStack();
                                //修改画笔
                                canvasView.setmChildTouch(new TransformTouch(DrawingMainActivity.this));
                            })
                            .showListener(dialog -> {
                                Glide.with(DrawingMainActivity.this)
                                        .load(file)
                                        .into(cropImageView);
                            })
                            .onNegative((dialog, which) -> dialog.dismiss())
                            .show();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
