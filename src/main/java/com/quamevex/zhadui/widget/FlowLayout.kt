/*
 * Arranges children in rows that wrap at the available width, with each row optionally centred,
 * and can build its children from a list through an item callback. Measuring and layout apply the
 * same wrapping rule independently, each summing child widths including margins. A row's height is
 * that of its tallest child, margins included. Children must carry MarginLayoutParams, which the
 * generate and check overrides ensure, and changing alignment requests a new layout pass.
 */
package com.quamevex.zhadui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Lays its children out left to right, starting a new row when one is full.
 */
class FlowLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /** 1 centres each row; anything else aligns rows to the left. */
    private var alignByCenter = 0

    abstract class ItemView<T> {
        /**
         * Called once per item with a holder over the freshly inflated view, before that view is
         * added.
         */
        abstract fun getCover(item: T?, holder: ViewHolder, inflate: View?, position: Int)
    }

    class ViewHolder(private val view: View) {
        /**
         * The id must refer to a TextView; any other view type throws a ClassCastException.
         */
        fun setText(id: Int, text: String?) {
            (view.findViewById<View>(id) as TextView).text = text
        }

        fun getView(id: Int): View = view.findViewById(id)
    }

    fun setAlignByCenter(alignByCenter: Int) {
        this.alignByCenter = alignByCenter
        requestLayout()
    }

    /** Replaces the children with one view of layoutId per item, filled in by itemView. */
    fun <T> setAdapter(list: List<T>, layoutId: Int, itemView: ItemView<T>) {
        // Existing children are dropped, so each call replaces the content rather than appending
        // to it.
        removeAllViews()
        list.forEachIndexed { i, item ->
            val v = LayoutInflater.from(context).inflate(layoutId, this, false)
            itemView.getCover(item, ViewHolder(v), v, i)
            // Added only after getCover has filled it in; inflating against this without attaching
            // lets the item XML's margins become MarginLayoutParams.
            addView(v)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    /**
     * Foreign params fail this check, so addView converts them through generateLayoutParams(p),
     * and the casts in onMeasure and onLayout hold.
     */
    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width left for rows inside the padding; when the spec size is 0, as under
        // UNSPECIFIED, max is not positive, so every child gets a row of its own.
        val max = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var rowW = 0
        var rowH = 0
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = c.layoutParams as MarginLayoutParams
            val w = c.measuredWidth + lp.leftMargin + lp.rightMargin
            // A child starts a new row only if the current row already holds one; for example,
            // with max 300 and widths 120, 120, 120, the third opens a second row, giving rows of
            // 240 and 120. A single child wider than max still gets a row alone.
            if (rowW > 0 && rowW + w > max) {
                height += rowH
                rowW = 0
                rowH = 0
            }
            rowW += w
            rowH = maxOf(rowH, c.measuredHeight + lp.topMargin + lp.bottomMargin)
            // The reported width is the widest row, not max, so a wrap_content FlowLayout hugs its
            // content.
            width = maxOf(width, rowW)
        }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + rowH + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Wraps at the final laid-out width, which matches onMeasure's max only when the measured
        // spec size was the width finally given.
        val max = r - l - paddingLeft - paddingRight
        val row = ArrayList<View>()
        var rowW = 0
        var rowH = 0
        var y = paddingTop
        // Places the pending row, then resets it and moves y down by the row's height, so rows
        // stack without gaps.
        fun place() {
            // Centring shifts the row by half the leftover space; for example, max 300 and rowW
            // 240 start the row at paddingLeft + 30.
            var x = paddingLeft + if (alignByCenter == 1) (max - rowW) / 2 else 0
            for (c in row) {
                val lp = c.layoutParams as MarginLayoutParams
                x += lp.leftMargin
                c.layout(x, y + lp.topMargin, x + c.measuredWidth, y + lp.topMargin + c.measuredHeight)
                x += c.measuredWidth + lp.rightMargin
            }
            y += rowH
            row.clear()
            rowW = 0
            rowH = 0
        }
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            val lp = c.layoutParams as MarginLayoutParams
            val w = c.measuredWidth + lp.leftMargin + lp.rightMargin
            // The same rule as in onMeasure, so rows break at the same children as they were
            // measured.
            if (row.isNotEmpty() && rowW + w > max) place()
            row.add(c)
            rowW += w
            rowH = maxOf(rowH, c.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        // Flushes the final row; with no children this places nothing.
        place()
    }
}
