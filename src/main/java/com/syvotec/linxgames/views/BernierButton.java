/*
 * Button whose every constructor applies the app's BERNIER typeface from CoreApplication right
 * after the superclass constructor, so a button built in code and one inflated from XML get the
 * same font, and the font replaces any typeface the XML sets. The four-argument constructor relies
 * on a superclass constructor added in API 21, which its TargetApi annotation marks.
 */
package com.syvotec.linxgames.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.syvotec.linxgames.CoreApplication;

public class BernierButton extends Button {
    public BernierButton(Context context) {
        super(context);
        setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.BERNIER, 0));
    }

    public BernierButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.BERNIER, 0));
    }

    public BernierButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.BERNIER, 0));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BernierButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.BERNIER, 0));
    }
}
