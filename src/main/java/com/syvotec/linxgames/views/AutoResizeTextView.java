package com.syvotec.linxgames.views;

import android.content.Context;

import me.grantland.widget.AutofitTextView;

/**
 * A TextView that shrinks its text size until the text fits its lines; the text size set on it is
 * the largest it uses.
 */
public class AutoResizeTextView extends AutofitTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }
}
