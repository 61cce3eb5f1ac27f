package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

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
     * For a quarter turn the holder (add_your_view_here) is squeezed to a square by its parent.
     * The content keeps the size that BaseElementView.rotate() gave the holder and runs on past
     * the square from its top-left corner; rotate()'s corner gravity and the turn about the
     * square's centre bring it back inside the box.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams holder = ((View) getParent()).getLayoutParams();
        if (elementsInfo.orientation % 2 == 1 && holder.width > 0 && holder.height > 0) {
            setMeasuredDimension(holder.width, holder.height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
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
