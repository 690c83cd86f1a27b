package com.pellarel.genifejden;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's ShadowToast.makeText gives a text toast no view whatever the targetSdk; for this
 * targetSdk 22 app a device gives it the system's text view (Toast.getView() is null only from
 * target 30), which the screens restyle. Listed in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
