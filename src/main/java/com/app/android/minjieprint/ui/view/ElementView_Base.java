package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.app.android.minjieprint.bean.ElementsInfo;

/**
 * Content of one label element, drawn from elementsInfo (the same object the editor edits).
 */
public abstract class ElementView_Base extends View {

    public ElementsInfo elementsInfo;

    public ElementView_Base(Context context, ElementsInfo elementsInfo) {
        super(context);
        this.elementsInfo = elementsInfo;
    }

    /**
     * Redraws from elementsInfo.
     */
    public void refreshUI() {
        invalidate();
    }

    protected int getColor() {
        return Color.parseColor(elementsInfo.color);
    }
}
