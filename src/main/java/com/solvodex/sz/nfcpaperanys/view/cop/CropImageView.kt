/*
 * Keeps a crop rectangle in view coordinates over an ImageView picture. syncFrame maps the
 * drawable's bounds through imageMatrix and the padding into imageBounds. It runs on each touch
 * down, each draw and each crop, so a new picture or a new layout resets the frame. Touches pick a
 * corner or the body into dragging, and drag moves or resizes frame within imageBounds.
 * getCroppedImage maps frame back through the inverted imageMatrix to bitmap pixels.
 */
package com.solvodex.sz.nfcpaperanys.view.cop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import com.solvodex.sz.nfcpaperanys.dp2px

import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * Shows a picture fitted to the view under a crop frame. Dragging a corner resizes the frame,
 * dragging inside it moves it; the frame starts as the whole picture and stays on it.
 * getCroppedImage returns the framed part of the picture at the picture's own resolution.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val frame = RectF()
    private val imageBounds = RectF()
    private var framedDrawable: Drawable? = null
    /**
     * Set by setImageBitmap; getCroppedImage falls back to it only when no drawable is set.
     */
    private var source: Bitmap? = null

    // 0..3 the corner dragged (top left, top right, bottom right, bottom left), 4 the whole frame.
    private var dragging = -1
    private val lastPoint = PointF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageBitmap(bm: Bitmap?) {
        source = bm
        super.setImageBitmap(bm)
    }

    /**
     * Puts the frame back on the whole picture when the picture or its place on screen changed.
     */
    private fun syncFrame() {
        val d = drawable ?: return
        val shown = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        imageMatrix.mapRect(shown)
        shown.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        // Example: a 2000 by 1400 picture in a 1000 by 1000 view without padding shows at scale
        // 0.5 as (0, 150, 1000, 850), and frame becomes that rect. Any later change of this rect
        // discards the user's crop.
        if (d !== framedDrawable || shown != imageBounds) {
            framedDrawable = d
            imageBounds.set(shown)
            frame.set(shown)
        }
    }

    private fun corners() = arrayOf(
        PointF(frame.left, frame.top), PointF(frame.right, frame.top),
        PointF(frame.right, frame.bottom), PointF(frame.left, frame.bottom)
    )

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                syncFrame()
                val reach = dp2px(24).toFloat()
                // Corners are tested before the body, so a touch near a corner inside the frame
                // resizes it. indexOfFirst gives -1 when no corner is within reach.
                val corner = corners().indexOfFirst { hypot(it.x - event.x, it.y - event.y) <= reach }
                dragging = if (corner >= 0) corner else if (frame.contains(event.x, event.y)) 4 else -1
                lastPoint.set(event.x, event.y)
                // Keeps a scrolling parent, such as the dialog's, from taking the drag.
                if (dragging >= 0) parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> if (dragging >= 0) {
                // Each move applies only the delta since the previous event, so clamping in drag
                // never carries over to later moves.
                drag(event.x - lastPoint.x, event.y - lastPoint.y)
                lastPoint.set(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = -1
        }
        // Always consumes the event, so the view keeps receiving a gesture that began outside the
        // frame; such moves are ignored while dragging is -1.
        return true
    }

    private fun drag(dx: Float, dy: Float) {
        val b = imageBounds
        if (dragging == 4) {
            // dx is clamped to the room left on each side. With frame.left 10 px right of the
            // picture's left edge, dx -30 becomes -10 and the frame stops on the edge.
            frame.offset(maxOf(b.left - frame.left, minOf(dx, b.right - frame.right)),
                maxOf(b.top - frame.top, minOf(dy, b.bottom - frame.bottom)))
            return
        }
        // Each moved edge is held between the opposite edge plus min and the picture's edge. With
        // frame.right 500 and min 96, a left edge pushed to 430 stops at 404.
        val min = minOf(dp2px(32).toFloat(), b.width(), b.height())
        if (dragging == 0 || dragging == 3) frame.left = maxOf(b.left, minOf(frame.left + dx, frame.right - min))
        if (dragging == 1 || dragging == 2) frame.right = minOf(b.right, maxOf(frame.right + dx, frame.left + min))
        if (dragging == 0 || dragging == 1) frame.top = maxOf(b.top, minOf(frame.top + dy, frame.bottom - min))
        if (dragging == 2 || dragging == 3) frame.bottom = minOf(b.bottom, maxOf(frame.bottom + dy, frame.top + min))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawable == null) return
        syncFrame()
        val b = imageBounds
        paint.style = Paint.Style.FILL
        paint.color = Color.argb(136, 0, 0, 0)
        // The top and bottom bands span the full width, while the side strips cover only the
        // frame's height, so the shade never doubles at the corners. Alpha 136 of 255 dims
        // everything outside the frame.
        canvas.drawRect(b.left, b.top, b.right, frame.top, paint)
        canvas.drawRect(b.left, frame.bottom, b.right, b.bottom, paint)
        canvas.drawRect(b.left, frame.top, frame.left, frame.bottom, paint)
        canvas.drawRect(frame.right, frame.top, b.right, frame.bottom, paint)
        // White over a dark outline, so the frame shows on any picture and background.
        for ((color, grow) in listOf(Color.DKGRAY to 1, Color.WHITE to 0)) {
            paint.color = color
            paint.style = Paint.Style.STROKE
            // The dark pass draws the wider line and the larger dots first, so the white pass on
            // top leaves a dark rim around them.
            paint.strokeWidth = dp2px(2 + 2 * grow).toFloat()
            canvas.drawRect(frame, paint)
            paint.style = Paint.Style.FILL
            for (p in corners()) canvas.drawCircle(p.x, p.y, dp2px(6 + grow).toFloat(), paint)
        }
    }

    /**
     * The framed part of the picture as a new bitmap. Before the picture is laid out (or while an
     * image loader has not yet set it) the whole picture is returned.
     */
    fun getCroppedImage(): Bitmap {
        val d = drawable ?: return source!!.copy(Bitmap.Config.ARGB_8888, false)
        syncFrame()
        // Intrinsic sizes are -1 for drawables that have none; clamping them to 1 keeps
        // createBitmap and the divisions below valid.
        val w = maxOf(d.intrinsicWidth, 1)
        val h = maxOf(d.intrinsicHeight, 1)
        // A copy, so the result never shares pixels with a bitmap an image loader may reuse.
        val whole = (d as? BitmapDrawable)?.bitmap?.copy(Bitmap.Config.ARGB_8888, false)
            ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                // The view draws this same drawable, so its bounds are changed only for this
                // render and then put back.
                val old = d.copyBounds()
                d.setBounds(0, 0, w, h)
                d.draw(Canvas(it))
                d.bounds = old
            }
        val toPicture = Matrix()
        if (frame.isEmpty || !imageMatrix.invert(toPicture)) return whole
        val r = RectF(frame)
        // Padding is removed first because imageMatrix maps drawable units into the content area,
        // not the whole view. In the example above, frame (0, 150, 500, 500) maps back to (0, 0,
        // 1000, 700), the top left quarter.
        r.offset(-paddingLeft.toFloat(), -paddingTop.toFloat())
        toPicture.mapRect(r)
        // Drawable units to bitmap pixels (they differ when the bitmap is density scaled).
        val sx = whole.width / w.toFloat()
        val sy = whole.height / h.toFloat()
        // The coercions keep at least one pixel inside the bitmap: left stays within 0..width-1
        // and right within left+1..width. With sx 2, an edge at 100.4 becomes 201.
        val left = (r.left * sx).roundToInt().coerceIn(0, whole.width - 1)
        val top = (r.top * sy).roundToInt().coerceIn(0, whole.height - 1)
        val right = (r.right * sx).roundToInt().coerceIn(left + 1, whole.width)
        val bottom = (r.bottom * sy).roundToInt().coerceIn(top + 1, whole.height)
        return Bitmap.createBitmap(whole, left, top, right - left, bottom - top)
    }
}
