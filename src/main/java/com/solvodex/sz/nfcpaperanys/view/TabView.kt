/*
 * Draws a segmented tab control on the canvas, with the width split equally among mTabs. onDraw
 * paints a rounded background in mainColor and an outline and labels in textColor. It then adds
 * dividers between segments and a selectColor highlight on the selected segment, and redraws that
 * segment's label in mainColor. A touch down picks a segment from its x position, redraws, and
 * notifies the listener. setSelectedPosition redraws but does not notify. Colours and text size
 * come from the TabView styleable, read by index.
 */
package com.solvodex.sz.nfcpaperanys.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.utils.Utils

class TabView : View {

    //几个Tab item

    private var mTabs = arrayListOf("")
    /**
     * Set from the measure spec sizes in onMeasure, and used for all drawing and hit testing.
     */
    private var mWidth = 0
    private var mHeight = 0
    private var selectedPosition = 0
    /**
     * The same radius rounds the background, the outline and the highlight on the end segments.
     */
    private var corner = Utils.dp2px(context,20f).toFloat()
    private val mPaint: Paint = Paint()
    private var textSize = Utils.dp2px(context, 15f).toFloat() //默认15dp
    private var mainColor: Int = context.resources.getColor(R.color.colorPrimary)
    private var textColor: Int = context.resources.getColor(R.color.white)
    private var selectColor: Int = Color.parseColor("#ccffffff")
    private var listener: OnSelectedItemChange? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Indexes follow the attribute order in R.styleable.TabView: 0 mainColor, 1 selectColor, 2
        // textColor, 3 textSize.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView)
        mainColor = typedArray.getColor(0, context.resources.getColor(R.color.colorPrimary))
        textColor = typedArray.getColor(2, context.resources.getColor(R.color.white))
        selectColor = typedArray.getColor(1, Color.parseColor("#ccffffff"))
        textSize = typedArray.getDimension(3, Utils.dp2px(context,15f).toFloat())
        typedArray.recycle()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rectF = RectF(0f, 0f, mWidth.toFloat(), mHeight.toFloat())


//        画主色背景

        mPaint.isAntiAlias = true
        mPaint.color = mainColor

        mPaint.style = Paint.Style.FILL
        // Fill first, then the stroke on the same rect, so the outline sits on top of the
        // background.
        canvas.drawRoundRect(rectF, corner, corner, mPaint)



        //        画描边
        mPaint.reset()
        mPaint.color = textColor
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = Utils.dp2px(context,1f).toFloat()
        mPaint.isAntiAlias = true
        canvas.drawRoundRect(rectF, corner, corner, mPaint)
//        画文字
        mPaint.reset()
        mPaint.color = textColor
        mPaint.isAntiAlias = true

        mPaint.textSize = textSize

        val count = mTabs.size
        // mTabs starts with one empty label, so by default count is 1, not 0.
        if (count == 0) {
            return
        }
        // Every label is drawn in textColor here. The selected one is drawn again over the
        // highlight at the end.
        for (i in 0 until mTabs.size) {
            drawText(i, canvas, mPaint)
        }
        // Float segment width. For example, width 300 with 3 tabs gives 100, and dividers at x 100
        // and 200.
        val mPart = mWidth.toFloat() / mTabs.size
//        画分割线

        mPaint.strokeWidth = Utils.dp2px(context,0.5f).toFloat()

        // Skipping index 0 gives count minus 1 dividers on the inner edges, still in textColor at
        // 0.5dp.
        for (i in mTabs.indices.filter { it != 0 }) {

            canvas.drawLine(mPart * i, 0f, mPart * i, mHeight.toFloat(), mPaint)
        }


//        画选中项背景
        mPaint.reset()
        mPaint.color = selectColor
        mPaint.style = Paint.Style.FILL

        // A single tab gets no highlight, and its label stays in textColor.
        if (count == 0 || count == 1) {
            return
        } else if (selectedPosition == 0) {
            canvas.save()
            // For the first tab, the rounded rect is clipped to the left half, so only the left
            // corners are round. The plain rect then squares off the right half. With mPart 100,
            // that is rounded 0–50 and square 50–100.
            canvas.clipRect(RectF(0f, 0f, mPart / 2 , mHeight.toFloat()))
            canvas.drawRoundRect(RectF(0f, 0f, mPart, mHeight.toFloat()), corner, corner, mPaint)
            canvas.restore()
            canvas.drawRect(RectF(mPart / 2 , 0f, mPart, mHeight.toFloat()), mPaint)

        } else if (selectedPosition == count - 1) {
            canvas.save()
            // For the last tab, the rounded rect spans the segment, and the plain rect over its
            // left half squares off the inner corners. With width 300, 3 tabs and position 2, that
            // is rounded 200–300 and square 200–250.
            canvas.clipRect(RectF(mPart * selectedPosition, 0f, mPart * count, mHeight.toFloat()))
            canvas.drawRoundRect(RectF(mPart * selectedPosition, 0f, mPart * count, mHeight.toFloat()), corner, corner, mPaint)
            canvas.restore()
            canvas.drawRect(RectF(mPart * selectedPosition, 0f, mPart * (selectedPosition + 0.5f), mHeight.toFloat()), mPaint)
        } else {
            // Middle tabs get a plain rect, with edges cut to whole pixels.
            canvas.drawRect(Rect((mPart * selectedPosition).toInt(), 0, (mPart * (selectedPosition + 1)).toInt(), mHeight), mPaint)
        }
        mPaint.reset()
        mPaint.color = mainColor
        mPaint.isAntiAlias = true
        mPaint.textSize = textSize
        drawText(selectedPosition, canvas, mPaint)
    }


    private fun drawText(position: Int, canvas: Canvas, mPaint: Paint) {
        // Integer division here, unlike onDraw. Width 301 with 3 tabs gives 100. A label 40 wide
        // at position 1 then starts at x 130.
        val mPart = mWidth / mTabs.size
        val text = mTabs.get(position)
        val textLength = mPaint.measureText(text)
        // The baseline sits at mHeight/2 plus half of (ascent size minus descent), which centres
        // the glyphs vertically.
        canvas.drawText(text, mPart * position + (mPart - textLength) / 2, (mHeight / 2 + ((Math.abs(mPaint.fontMetrics.ascent) - mPaint.fontMetrics.descent) / 2)), mPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!mTabs.isEmpty()) {
                // Index is x divided by the integer segment width, clamped to the last tab. With
                // width 300 and 3 tabs, x 250 gives 2, and x 300 gives 3, clamped to 2.
                selectedPosition = (event.x / (mWidth / mTabs.size)).toInt().coerceIn(0, mTabs.size - 1)
                invalidate()
                // Fires on every touch down, even when the same tab is touched again.
                listener?.onChange(selectedPosition)
            }
        }
        return super.onTouchEvent(event)
    }

    fun setSelectedPosition(position: Int) {
        // Takes the position with no range check, and does not call the listener.
        this.selectedPosition = position
        invalidate()
    }

    fun setOnSelectedItemChange(listener: OnSelectedItemChange) {
        this.listener = listener
    }

    fun setTabs(tabs: ArrayList<String>) {
        // The caller's list is kept by reference; a selection past its end goes back to the
        // first tab.
        mTabs = tabs
        if (selectedPosition >= tabs.size) selectedPosition = 0
        invalidate()
    }

    /**
     * Gets the new index after each touch down.
     */
    interface OnSelectedItemChange {
        fun onChange(select: Int)
    }
}
