package com.valroro.knitting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that shrinks or grows its text to fit its size.
 */
public class AutoResizeTextView extends TextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uniform auto-size scales the text between the platform's default minimum and maximum
        // sizes as the view's size changes.
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
