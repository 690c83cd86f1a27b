/*
 * A TextView whose every constructor applies MainApplication.defaultFont after the superclass
 * setup, so inflated and code-built views share the regular app font.
 */
package com.pellarel.genifejden.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pellarel.genifejden.core.MainApplication;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The static font is read at construction, so it has to be loaded before inflation or the
        // view will not get it.
        this.setTypeface(MainApplication.defaultFont);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(MainApplication.defaultFont);
    }

    public CustomTextView(Context context) {
        super(context);
        this.setTypeface(MainApplication.defaultFont);
    }

}
