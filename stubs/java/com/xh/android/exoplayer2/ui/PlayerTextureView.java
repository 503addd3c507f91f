// Stand-in for the maker's ExoPlayer view library (com.xh.android.exoplayer2.ui): the TextureView video is
// drawn on.
package com.xh.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class PlayerTextureView extends TextureView {

    public PlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
