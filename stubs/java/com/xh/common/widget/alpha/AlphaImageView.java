// Stand-in for the maker's com.xh.common library class com.xh.common.widget.alpha.AlphaImageView.
package com.xh.common.widget.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that dims while pressed (and when disabled).
 */
public class AlphaImageView extends AppCompatImageView {
    public static final float PRESSED_ALPHA = 0.5f;
    public static final float DISABLED_ALPHA = 0.4f;

    public AlphaImageView(@NonNull Context context) {
        super(context);
    }

    public AlphaImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        updateAlpha();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAlpha();
    }

    private void updateAlpha() {
        if (!isEnabled()) {
            setAlpha(DISABLED_ALPHA);
        } else {
            setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
        }
    }
}
