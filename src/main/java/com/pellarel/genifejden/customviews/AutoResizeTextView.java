/*
 * Fits a TextView's text to the space inside its compound padding. Each text or size change starts
 * again from the size read at construction and steps down one pixel at a time until the laid-out
 * height fits or the 12px floor is reached. A StaticLayout built with a copy of the view's paint
 * measures each candidate size, so the view's own paint is changed only once, by the final
 * setTextSize.
 */
package com.pellarel.genifejden.customviews;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, step by step down to a minimum, until the text fits its
 * bounds.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 12;
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    private void resizeText(int width, int height) {
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // maxTextSize is 0 until the constructor's last line has run, and any call made before
        // then is skipped. A view with no size yet is skipped too.
        if (textWidth <= 0 || textHeight <= 0 || maxTextSize == 0) {
            return;
        }
        float size = maxTextSize;
        TextPaint paint = new TextPaint(getPaint());
        // With a starting size of 30px, the loop tries at most 18 sizes and stops at 12 even if
        // the text still overflows.
        while (size > MIN_TEXT_SIZE && textHeightFor(paint, size, textWidth) > textHeight) {
            size -= 1;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int textHeightFor(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        // Wraps at the text width, uses the view's line spacing and counts padding as true, so the
        // height compared is the full block height.
        return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight();
    }
}
