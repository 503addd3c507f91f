/*
 * Joins a value and its unit into a SpannableString in which only the unit is drawn at half size.
 */
package com.xh.lkrdstu.manager

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan

/**
 * 数值后接较小字号的单位，例如 "85%"、"12分钟"
 */
object SpannableHelper {

    private const val UNIT_SIZE_PROPORTION = 0.5f

    fun getSpannableString(value: String?, unit: String): SpannableString {
        val text = (value ?: "") + unit
        val spannableString = SpannableString(text)
        if (unit.isNotEmpty()) {
            // For "85" and "%" the text is "85%" and the span runs from 2 to 3; a null value
            // leaves just the shrunk unit.
            spannableString.setSpan(
                RelativeSizeSpan(UNIT_SIZE_PROPORTION),
                text.length - unit.length,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }
}
