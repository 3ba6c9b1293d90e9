/*
 * Editor view that keeps the template's pels in static lists shared with the tools and undo steps,
 * draws them, routes touches to the current tool and converts the pels to and from XML. Every
 * change ends in updateSavedBitmap, which clears the bitmap and repaints all pels in list order,
 * so later pels cover earlier ones. setCanvasSize must run before anything can be painted; until
 * then savedBitmap is null and updateSavedBitmap only invalidates. Each pel is drawn through
 * matrixOf, and contains inverts that same matrix for hit tests.
 */
package com.solvodex.sz.nfcpaperanys.draw.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;

import com.solvodex.sz.nfcpaperanys.Constants;
import com.solvodex.sz.nfcpaperanys.draw.Constant;
import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.bean.Picture;
import com.solvodex.sz.nfcpaperanys.draw.bean.Text;
import com.solvodex.sz.nfcpaperanys.draw.step.Step;
import com.solvodex.sz.nfcpaperanys.draw.touch.Touch;
import com.solvodex.sz.nfcpaperanys.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The template canvas. Its size in pixels is the panel's size through Utils.dp2px, so px2dp maps
 * canvas pixels back to panel pixels. Committed pels are drawn into savedBitmap on a white
 * background; the pel being drawn and the selection frame are drawn over it on screen only.
 */
public class CanvasView extends View {
    /**
     * Font choice n loads the entry at n-1 from the fonts asset folder as a .ttf file, so choice 1
     * is the first entry.
     */
    private static final String[] FONTS = {"Impact", "Microsoft", "mnjhzgb", "Sonti", "Sora-v", "ubuntu",
            "YuGothic", "AdobeSonti", "Tensentype", "Oswald"};
    /**
     * Indexed by a pel's fillColor: 0, 1 and 2 pick these, while -1 or any other value means no
     * fill.
     */
    private static final int[] FILL_COLORS = {Color.BLACK, Color.RED, Color.WHITE};

    /**
     * Zero until setCanvasSize runs, and until then onMeasure leaves sizing to the parent.
     */
    public static int CANVAS_WIDTH, CANVAS_HEIGHT;
    /**
     * List order is drawing order: the background sits at index 0 and the last pel ends up on top.
     * DrawPelStep stores indexes into this list.
     */
    public static List<Pel> pelList = new ArrayList<>();
    public static Stack<Step> undoStack = new Stack<>();
    public static Stack<Step> redoStack = new Stack<>();
    public static Touch mChildTouch;
    /**
     * Unlike the lists, the constructor does not reset it; only setCanvasSize replaces it.
     */
    private static Bitmap savedBitmap;

    private Pel selectedPel;
    /**
     * The whole canvas rectangle; pel regions are clipped to it, so parts lying off the canvas do
     * not count.
     */
    private final Region clipRegion = new Region();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filtered scaling is used only for PICTURE pels; barcodes and QR codes are drawn with a null
     * paint.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new editor starts with an empty canvas and history.
        pelList = new ArrayList<>();
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        mChildTouch = null;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.BLUE);
        framePaint.setStrokeWidth(2);
        framePaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
    }

    public static List<Pel> getPelList() {
        return pelList;
    }

    public static Stack<Step> getUndoStack() {
        return undoStack;
    }

    public static Stack<Step> getRedoStack() {
        return redoStack;
    }

    public static Bitmap getSavedBitmap() {
        return savedBitmap;
    }

    public Touch getmChildTouch() {
        return mChildTouch;
    }

    public void setmChildTouch(Touch touch) {
        mChildTouch = touch;
        // The tool needs this back reference before any touch reaches it, because its handlers
        // call canvasView.
        touch.canvasView = this;
    }

    public Pel getSelectedPel() {
        return selectedPel;
    }

    public void setSelectedPel(Pel pel) {
        selectedPel = pel;
        // Repaints so the selection frame appears or disappears.
        invalidate();
    }

    public int getCanvasWidth() {
        return CANVAS_WIDTH;
    }

    public int getCanvasHeight() {
        return CANVAS_HEIGHT;
    }

    public Region getClipRegion() {
        return clipRegion;
    }

    /**
     * Sizes the canvas for a panel of width x height pixels.
     */
    public void setCanvasSize(int width, int height) {
        CANVAS_WIDTH = Utils.Companion.dp2px(getContext(), width);
        CANVAS_HEIGHT = Utils.Companion.dp2px(getContext(), height);
        // The clip region and bitmap are replaced at the new size; the old pixels are not kept,
        // but every pel is painted again from the list.
        clipRegion.set(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
        savedBitmap = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, Bitmap.Config.ARGB_8888);
        updateSavedBitmap();
        // Asks for a new layout so onMeasure reports the new size.
        requestLayout();
    }

    /**
     * The paint text is measured with when it is placed: the default size in the default font.
     */
    public Paint getDrawTextPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Size 55 in panel pixels, converted to canvas pixels like all other text.
        paint.setTextSize(px(Constants.PAINT_DEFAULT_TEXT_SIZE_55));
        return paint;
    }

    public void setBackgroundBitmap() {
        // The white fill wipes every painted pel; updateSavedBitmap then paints them back.
        if (savedBitmap != null) savedBitmap.eraseColor(Color.WHITE);
        invalidate();
    }

    public void updateSavedBitmap() {
        setBackgroundBitmap();
        if (savedBitmap == null) return;
        Canvas canvas = new Canvas(savedBitmap);
        // Each call repaints all pels from scratch, so its cost grows with the list;
        // TransformTouch calls it on every move.
        for (Pel pel : pelList) drawPel(canvas, pel);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once sized, the view always takes the canvas size, whatever the parent allows.
        if (CANVAS_WIDTH > 0) setMeasuredDimension(CANVAS_WIDTH, CANVAS_HEIGHT);
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (savedBitmap != null) canvas.drawBitmap(savedBitmap, 0, 0, null);
        // The pel being drawn is painted on screen only; it reaches savedBitmap after commit adds
        // it to the list.
        if (mChildTouch != null && mChildTouch.curPel != null) drawPel(canvas, mChildTouch.curPel);
        if (selectedPel != null) {
            canvas.save();
            // The frame gets the pel's matrix, so it turns and scales with the pel, stroke width
            // included.
            canvas.concat(matrixOf(selectedPel));
            canvas.drawRect(getPelBounds(selectedPel), framePaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChildTouch == null) return false;
        // getX and getY read pointer index 0, so with two fingers down curPoint follows the first
        // finger.
        mChildTouch.curPoint.set(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once a press lands on the
                // canvas.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                mChildTouch.down(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mChildTouch.pointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mChildTouch.move(event);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled as a lift, so the tool's up also runs for an interrupted gesture.
            case MotionEvent.ACTION_CANCEL:
                mChildTouch.up();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Whether (x, y) on the canvas falls on the pel, within tolerance pixels.
     */
    public boolean contains(Pel pel, float x, float y, float tolerance) {
        Matrix inverse = new Matrix();
        // Maps the touch back into the pel's own untransformed space: with scale 2 about centre
        // (100,100), a touch at (140,100) maps to (120,100).
        matrixOf(pel).invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        RectF bounds = getPelBounds(pel);
        // A negative inset widens each side: a 10 by 10 box with tolerance 8 becomes 26 by 26,
        // measured in the pel's own units.
        bounds.inset(-tolerance, -tolerance);
        return bounds.contains(point[0], point[1]);
    }

    /**
     * The pel's box before its move, scale and rotation.
     */
    private RectF getPelBounds(Pel pel) {
        RectF r = new RectF();
        if (pel.picture != null) {
            // The region is what copying moves, barcodes' included.
            r.set(pel.region.getBounds());
        } else if (pel.text != null) {
            // Text bounds come from the same paint used to draw the text, so the frame and the
            // glyphs match.
            r = textBounds(pel, textPaint(pel));
        } else {
            pel.path.computeBounds(r, true);
        }
        return r;
    }

    // Scale and rotation about centerPoint, then the move.
    private static Matrix matrixOf(Pel pel) {
        // A pel without a centerPoint pivots about the canvas origin.
        float cx = pel.centerPoint == null ? 0 : pel.centerPoint.x, cy = pel.centerPoint == null ? 0 : pel.centerPoint.y;
        Matrix m = new Matrix();
        m.setRotate(pel.angle, cx, cy);
        m.postScale(pel.scale, pel.scale, cx, cy);
        // Post order means rotate, then scale, then move, so transDx 10 always shifts the pel 10
        // pixels right, whatever its angle or scale.
        m.postTranslate(pel.transDx, pel.transDy);
        return m;
    }

    private void drawPel(Canvas canvas, Pel pel) {
        canvas.save();
        canvas.concat(matrixOf(pel));
        if (pel.picture != null) {
            // The bitmap is stretched to fill the bounds, whatever its own pixel size.
            canvas.drawBitmap(pel.picture.createContent(), null, getPelBounds(pel), pel.type == Pel.PICTURE ? bitmapPaint : null);
        } else if (pel.text != null) {
            Paint paint = textPaint(pel);
            RectF r = textBounds(pel, paint);
            Paint.FontMetrics fm = paint.getFontMetrics();
            String s = pel.text.getContent();
            if (!pel.text.isVertical()) {
                // ascent is negative, so top minus ascent puts the baseline one ascent below the
                // box top; CENTER alignment centres the text on x.
                canvas.drawText(s, r.centerX(), r.top - fm.ascent, paint);
            } else {
                for (int i = 0; i < s.length(); i++) {
                    // One character per line, each line descent minus ascent tall: with a line
                    // height of 60, the third character's baseline sits 120 below the first's.
                    canvas.drawText(s, i, i + 1, r.centerX(), r.top - fm.ascent + i * (fm.descent - fm.ascent), paint);
                }
            }
        } else {
            // The fill is painted first so the stroke lies over its edge.
            if (pel.fillColor >= 0 && pel.fillColor < FILL_COLORS.length) {
                // A new Paint fills by default, in the plain colour and without the brush's width
                // or dash.
                Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
                fill.setColor(FILL_COLORS[pel.fillColor]);
                canvas.drawPath(pel.path, fill);
            }
            canvas.drawPath(pel.path, pel.paint);
        }
        canvas.restore();
    }

    /**
     * Text is drawn in the pel's colour and typeface, centred on centerPoint. The font's paint size
     * (in panel pixels) is scaled by the 1 to 5 size choice, 2 keeping it as it is.
     */
    private Paint textPaint(Pel pel) {
        Paint paint = new Paint(pel.paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(pel.text.getTypeface());
        // A paint text size of 55 with size choice 4 gives 55 times 1.5, which is 82.5 panel
        // pixels, before px converts it to canvas pixels.
        paint.setTextSize(px(pel.paint.getTextSize() * (0.5f + 0.25f * pel.text.getTextSize())));
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    private static RectF textBounds(Pel pel, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        String s = pel.text.getContent();
        float w = 0, h = fm.descent - fm.ascent;
        if (pel.text.isVertical()) {
            // Vertical text is as wide as its widest character and as tall as all its lines
            // together.
            for (int i = 0; i < s.length(); i++) w = Math.max(w, paint.measureText(s, i, i + 1));
            h *= s.length();
        } else {
            w = paint.measureText(s);
        }
        PointF c = pel.centerPoint;
        // The box is centred on centerPoint, which every text pel must have.
        return new RectF(c.x - w / 2, c.y - h / 2, c.x + w / 2, c.y + h / 2);
    }

    private float px(float panelPixels) {
        return Utils.Companion.dp2px(getContext(), panelPixels);
    }

    /**
     * The pels as XML, pictures as Base64 PNG. With a file name, the XML is also written to that
     * file in Constant.SAVE_PATH.
     */
    public String saveFileDataXml(String fileName) throws IOException {
        StringWriter writer = new StringWriter();
        XmlSerializer s = Xml.newSerializer();
        s.setOutput(writer);
        s.startDocument("UTF-8", true);
        s.startTag(null, "canvas");
        for (Pel p : pelList) {
            s.startTag(null, "pel");
            // Values go through String.valueOf, so floats read like 1.0 and ints like 15, and num
            // parses both.
            attr(s, "type", p.type);
            // The colour is saved as a signed int, opaque black being -16777216, and loading reads
            // it back with parseInt.
            attr(s, "color", p.paint.getColor());
            attr(s, "stroke", p.paint.getStrokeWidth());
            // The ordinal is saved, and loading indexes Paint.Style.values() with it, so both
            // depend on that enum's order.
            attr(s, "style", p.paint.getStyle().ordinal());
            attr(s, "paintTextSize", p.paint.getTextSize());
            attr(s, "paintColor", p.paintColor);
            attr(s, "fillColor", p.fillColor);
            attr(s, "angle", p.angle);
            attr(s, "scale", p.scale);
            attr(s, "transDx", p.transDx);
            attr(s, "transDy", p.transDy);
            attr(s, "textSize", p.textSize);
            attr(s, "pnWidth", p.pnWidth);
            attr(s, "fontSize", p.fontSize);
            attr(s, "effectSize", p.image_effect_size);
            attr(s, "dotted", p.dotted_line);
            attr(s, "original", p.isOriginalImage);
            attr(s, "bg", p.isBg);
            // attr leaves null points out, and loading then gets null back for begin and center.
            attr(s, "begin", point(p.beginPoint));
            attr(s, "center", point(p.centerPoint));
            attr(s, "bottomRight", point(p.bottomRightPointF));
            Rect r = p.region.getBounds();
            // Only the region's bounding rectangle is saved.
            attr(s, "region", r.left + "," + r.top + "," + r.right + "," + r.bottom);
            StringBuilder pts = new StringBuilder();
            // Points are joined as x,y pairs separated by semicolons: (1,2) and (3,4) give
            // 1.0,2.0;3.0,4.0.
            for (PointF f : p.pathPointFList) pts.append(pts.length() == 0 ? "" : ";").append(point(f));
            attr(s, "points", pts);
            if (p.text != null) {
                s.startTag(null, "text");
                attr(s, "vertical", p.text.isVertical());
                attr(s, "size", p.text.getTextSize());
                attr(s, "font", p.text.getFontSize());
                s.text(p.text.getContent());
                s.endTag(null, "text");
            }
            if (p.picture != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect.
                p.picture.createContent().compress(Bitmap.CompressFormat.PNG, 100, png);
                s.startTag(null, "picture");
                // NO_WRAP keeps the Base64 text on a single line.
                s.text(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
                s.endTag(null, "picture");
            }
            s.endTag(null, "pel");
        }
        s.endTag(null, "canvas");
        s.endDocument();
        String xml = writer.toString();
        // An empty name only returns the XML; any other name also writes it, replacing a file of
        // that name.
        if (!fileName.isEmpty()) {
            try (FileWriter file = new FileWriter(new File(Constant.SAVE_PATH, fileName))) {
                file.write(xml);
            }
        }
        return xml;
    }

    /**
     * Replaces the pels with those of XML written by saveFileDataXml.
     */
    public void loadFileDatXml(String xml) throws XmlPullParserException, IOException {
        XmlPullParser x = Xml.newPullParser();
        x.setInput(new StringReader(xml));
        // Existing pels are cleared first, so the file replaces the canvas rather than adding to
        // it.
        pelList.clear();
        Pel p = null;
        for (int event = x.getEventType(); event != XmlPullParser.END_DOCUMENT; event = x.next()) {
            // Only start tags matter; text and picture elements attach to the last pel element
            // read.
            if (event != XmlPullParser.START_TAG) continue;
            if ("pel".equals(x.getName())) {
                p = new Pel();
                // Int fields were saved as ints but are read as floats and cast, so 15 parses as
                // 15.0 and becomes 15.
                p.type = (int) num(x, "type");
                // Read as an int, since a float keeps only 24 bits of precision and would round
                // many colours.
                p.paint.setColor(Integer.parseInt(x.getAttributeValue(null, "color")));
                p.paint.setStrokeWidth(num(x, "stroke"));
                p.paint.setStyle(Paint.Style.values()[(int) num(x, "style")]);
                p.paint.setTextSize(num(x, "paintTextSize"));
                p.paintColor = (int) num(x, "paintColor");
                p.fillColor = (int) num(x, "fillColor");
                p.angle = num(x, "angle");
                p.scale = num(x, "scale");
                p.transDx = num(x, "transDx");
                p.transDy = num(x, "transDy");
                p.textSize = (int) num(x, "textSize");
                p.pnWidth = (int) num(x, "pnWidth");
                p.fontSize = (int) num(x, "fontSize");
                p.image_effect_size = (int) num(x, "effectSize");
                p.dotted_line = (int) num(x, "dotted");
                p.isOriginalImage = Boolean.parseBoolean(x.getAttributeValue(null, "original"));
                p.isBg = Boolean.parseBoolean(x.getAttributeValue(null, "bg"));
                p.beginPoint = point(x.getAttributeValue(null, "begin"));
                p.centerPoint = point(x.getAttributeValue(null, "center"));
                // The Pel constructor always creates bottomRightPointF, so files saved by this
                // class always carry this attribute.
                p.bottomRightPointF.set(point(x.getAttributeValue(null, "bottomRight")));
                float[] r = nums(x.getAttributeValue(null, "region"));
                // Pictures and text keep the saved rectangle as their region; pels with points
                // rebuild it from their path.
                p.region.set((int) r[0], (int) r[1], (int) r[2], (int) r[3]);
                float[] pts = nums(x.getAttributeValue(null, "points"));
                // Numbers are read in pairs, and an odd last number is ignored.
                for (int i = 0; i + 1 < pts.length; i += 2) p.pathPointFList.add(new PointF(pts[i], pts[i + 1]));
                if (!p.pathPointFList.isEmpty()) {
                    p.buildPath();
                    p.region.setPath(p.path, clipRegion);
                    // The dash is restored only for dotted_line 1, 30 on and 30 off; other pels
                    // get corners rounded with radius 10.
                    p.paint.setPathEffect(p.dotted_line == 1 ? new DashPathEffect(new float[]{30, 30}, 1) : new CornerPathEffect(10));
                }
                pelList.add(p);
            } else if ("text".equals(x.getName()) && p != null) {
                boolean vertical = Boolean.parseBoolean(x.getAttributeValue(null, "vertical"));
                float size = num(x, "size");
                int font = (int) num(x, "font");
                // nextText reads the element's content and moves to its end tag, so the loop
                // carries on after it.
                p.text = new Text(x.nextText(), vertical, size, font, font(font));
            } else if ("picture".equals(x.getName()) && p != null) {
                byte[] png = Base64.decode(x.nextText(), Base64.DEFAULT);
                p.picture = new Picture(BitmapFactory.decodeByteArray(png, 0, png.length));
            }
        }
        updateSavedBitmap();
    }

    private Typeface font(int index) {
        try {
            // Choice 1 maps to FONTS[0]; an index out of range or a missing asset throws, and the
            // default typeface is used instead.
            return Typeface.createFromAsset(getContext().getAssets(), "fonts/" + FONTS[index - 1] + ".ttf");
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    private static void attr(XmlSerializer s, String name, Object value) throws IOException {
        // Null values are left out rather than written as text.
        if (value != null) s.attribute(null, name, String.valueOf(value));
    }

    private static String point(PointF p) {
        return p == null ? null : p.x + "," + p.y;
    }

    private static PointF point(String value) {
        if (value == null) return null;
        float[] f = nums(value);
        return new PointF(f[0], f[1]);
    }

    private static float num(XmlPullParser x, String name) {
        return Float.parseFloat(x.getAttributeValue(null, name));
    }

    private static float[] nums(String value) {
        // Null or empty gives no numbers, so a pel with no points keeps an empty path.
        if (value == null || value.isEmpty()) return new float[0];
        // Both separators split, flattening the points string into x, y, x, y.
        String[] parts = value.split("[,;]");
        float[] f = new float[parts.length];
        for (int i = 0; i < parts.length; i++) f[i] = Float.parseFloat(parts[i]);
        return f;
    }
}
