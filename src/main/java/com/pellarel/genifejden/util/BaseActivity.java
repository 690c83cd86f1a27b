/*
 * Empty Activity subclass that adds nothing beyond android.app.Activity itself.
 */
package com.pellarel.genifejden.util;

import android.app.Activity;

public class BaseActivity  extends Activity {	
}
