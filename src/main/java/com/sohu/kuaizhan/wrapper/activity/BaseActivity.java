package com.sohu.kuaizhan.wrapper.activity;

import android.app.Activity;

/**
 * Base of the app's own screens. Subclasses may set their content view before calling
 * super.onCreate, since the window exists before onCreate runs.
 */
public abstract class BaseActivity extends Activity {
}
