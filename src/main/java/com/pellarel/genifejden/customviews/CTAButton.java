/*
 * A Button whose every constructor applies MainApplication.defaultBoldFont after the superclass
 * setup, so inflated and code-built buttons look the same.
 */
package com.pellarel.genifejden.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pellarel.genifejden.core.MainApplication;

public class CTAButton extends Button {

    public CTAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The static font is read at construction, so it has to be set before layouts containing
        // this button are inflated.
        this.setTypeface(MainApplication.defaultBoldFont);
    }

    public CTAButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(MainApplication.defaultBoldFont);
    }

    public CTAButton(Context context) {
        super(context);
        this.setTypeface(MainApplication.defaultBoldFont);
    }

}
