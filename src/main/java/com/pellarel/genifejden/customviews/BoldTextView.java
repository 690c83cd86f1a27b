/*
 * A TextView whose every constructor applies MainApplication.defaultBoldFont after the superclass
 * setup, so instances inflated from XML and instances built in code look the same.
 */
package com.pellarel.genifejden.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pellarel.genifejden.core.MainApplication;

public class BoldTextView extends TextView {

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The static font is read when the view is built, so it has to be loaded before any layout
        // using this view is inflated.
        this.setTypeface(MainApplication.defaultBoldFont);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(MainApplication.defaultBoldFont);
    }

    public BoldTextView(Context context) {
        super(context);
        this.setTypeface(MainApplication.defaultBoldFont);
    }

}
