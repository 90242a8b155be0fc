package com.valroro.knitting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the layout uses for the game's buttons.
 */
public class HImageView extends ImageView {

    /**
     * Only the constructor a layout inflater calls is defined; no behaviour is added to ImageView.
     */
    public HImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
