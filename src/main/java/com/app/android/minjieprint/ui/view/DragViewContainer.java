package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The label canvas: holds every element in a BaseElementView box and keeps the selection.
 */
public class DragViewContainer extends FrameLayout {

    /** Step of the arrow panel, px. */
    static final int MOVE_STEP = 5;
    static final float SCALE_STEP = 1.1f;
    /** BaseElementView's minimum box, px (the stored size is 10dp more, see its move()). */
    static final int MIN_BOX = 90;

    public List<BaseElementView> mMoveLayoutList = new ArrayList<>();
    public BaseElementView currentView;
    CommCallBack callBack_Edit;

    public DragViewContainer(Context context) {
        super(context);
    }

    public DragViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called with the selected box, or null, whenever the selection changes.
     */
    public void setCallBack_Edit(CommCallBack callBack) {
        this.callBack_Edit = callBack;
    }

    public void addDragView(ElementView_Base elementView_base) {
        BaseElementView box = (BaseElementView) LayoutInflater.from(getContext()).inflate(R.layout.view_element_box, this, false);
        box.elementView_base = elementView_base;
        RelativeLayout holder = box.findViewById(R.id.add_your_view_here);
        holder.addView(elementView_base, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        box.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                select((BaseElementView) result);
            }
        });
        addView(box);
        mMoveLayoutList.add(box);
        box.setSelect(false);
        if (elementView_base.elementsInfo.orientation == 0) {
            box.refresh();
        } else {
            box.rotate();
        }
    }

    void select(BaseElementView view) {
        if (currentView == view) {
            return;
        }
        clearCurrent();
        currentView = view;
        view.setSelect(true);
        if (callBack_Edit != null) {
            callBack_Edit.onResult(view);
        }
    }

    public void clearCurrent() {
        if (currentView != null) {
            currentView.setSelect(false);
            currentView = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A HorizontalScrollView measures its child without a width limit, so the layout's width
        // is kept as the least canvas width; elements further right widen it.
        if (getLayoutParams() != null && getLayoutParams().width > getMeasuredWidth()) {
            setMeasuredDimension(getLayoutParams().width, getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a touch on the empty canvas drops the selection
        if (event.getAction() == MotionEvent.ACTION_DOWN && currentView != null) {
            clearCurrent();
            if (callBack_Edit != null) {
                callBack_Edit.onResult(null);
            }
        }
        return true;
    }

    public void deleteCurrentView() {
        if (currentView == null) {
            CommToast.showToast(getContext(), Util.getString(R.string.edit_btn_select_ele));
            return;
        }
        removeView(currentView);
        mMoveLayoutList.remove(currentView);
        currentView = null;
        if (callBack_Edit != null) {
            callBack_Edit.onResult(null);
        }
    }

    /**
     * A quarter turn clockwise; the box swaps width and height, the content keeps its own.
     */
    public void rotate() {
        if (currentView == null) {
            return;
        }
        ElementsInfo info = currentView.elementView_base.elementsInfo;
        info.orientation = (info.orientation + 1) % 4;
        int width = info.width;
        info.width = info.height;
        info.height = width;
        currentView.rotate();
    }

    public void sacle_big() {
        scale(SCALE_STEP);
    }

    public void sacle_small() {
        scale(1 / SCALE_STEP);
    }

    /**
     * Box and font grow or shrink together; a step that would take the box below the minimum is
     * not taken.
     */
    void scale(float factor) {
        if (currentView == null) {
            return;
        }
        ElementsInfo info = currentView.elementView_base.elementsInfo;
        int min = MIN_BOX + Util.dip2px(getContext(), 10);
        int width = Math.round(info.width * factor);
        int height = Math.round(info.height * factor);
        if (width < min || height < min) {
            return;
        }
        info.width = width;
        info.height = height;
        info.fontsize = Math.round(info.fontsize * factor);
        if (info.orientation == 0) {
            currentView.refresh();
        } else {
            currentView.rotate();
        }
    }

    /**
     * One step of the arrow panel: 0 up, 1 down, 2 left, 3 right (View_MoveView's values).
     * The element stays on the canvas (x, y >= 0); the scroll offset does not change a step.
     */
    public void move(Integer direction, int scrollX) {
        if (currentView == null) {
            return;
        }
        ElementsInfo info = currentView.elementView_base.elementsInfo;
        switch (direction) {
            case 0:
                info.ypos = Math.max(0, info.ypos - MOVE_STEP);
                break;
            case 1:
                info.ypos += MOVE_STEP;
                break;
            case 2:
                info.xpos = Math.max(0, info.xpos - MOVE_STEP);
                break;
            case 3:
                info.xpos += MOVE_STEP;
                break;
        }
        currentView.refresh();
    }
}
