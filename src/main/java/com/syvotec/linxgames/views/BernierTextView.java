/*
 * TextView that applies the app's BERNIER typeface from CoreApplication in each of its three
 * constructors, after the superclass has read any XML attributes, so the custom font replaces any
 * typeface set in XML.
 */
package com.syvotec.linxgames.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvotec.linxgames.CoreApplication;

public class BernierTextView extends TextView {
    public BernierTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.BERNIER, 0));
    }

    public BernierTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.BERNIER, 0));
    }

    public BernierTextView(Context context) {
        super(context);
        setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.BERNIER, 0));
    }
}
