// Stand-in for the maker's com.xh.common library class com.xh.common.widget.alpha.AlphaImageView: an image
// view that dims while pressed.
package com.xh.common.widget.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AlphaImageView extends AppCompatImageView {

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
