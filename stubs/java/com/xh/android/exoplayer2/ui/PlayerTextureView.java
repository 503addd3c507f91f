// Stand-in for the maker's ExoPlayer view library (com.xh.android.exoplayer2.ui): the TextureView video is
// drawn on. The player gets its Surface from the SurfaceTexture this view makes available.
package com.xh.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class PlayerTextureView extends TextureView {

    public PlayerTextureView(Context context) {
        super(context);
    }

    public PlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
