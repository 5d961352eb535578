/*
 * Base for the dialog-styled activities: it removes the window title in onCreate and exposes the
 * instance as context and activity fields for subclasses.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Base activity for dialog-styled activities
 * <p/>
 */

@SuppressWarnings("unused")
public class BaseDialogActivity extends Activity {

    /**
     * Both fields point to this same instance, typed for use inside subclasses and their
     * callbacks.
     */
    protected final Context context = this;
    protected final Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before content is added, which is why subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
