package com.quamevex.zhadui.widget

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.quamevex.zhadui.data.adapter.CardPagerAdapter
import kotlin.math.abs
import kotlin.math.min

/**
 * Shrinks the cards beside the current one, down to 85% at one page away.
 */
class ShadowTransformer(private val viewPager: ViewPager, adapter: CardPagerAdapter, context: Context) :
    ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // position counts from the pager's left padding; measure it from the card's own slot.
        val width = viewPager.measuredWidth - viewPager.paddingLeft - viewPager.paddingRight
        // E.g. pager 1080 wide with padding 120 on each side: width 840, offset 120/840 ≈ 0.143.
        // The card centred in its slot gets scale 1.
        val offset = if (width > 0) viewPager.paddingLeft.toFloat() / width else 0f
        // Scale stays at 0.85 from one page away onward.
        val scale = 1 - 0.15f * min(abs(position - offset), 1f)
        page.scaleX = scale
        page.scaleY = scale
    }
}
