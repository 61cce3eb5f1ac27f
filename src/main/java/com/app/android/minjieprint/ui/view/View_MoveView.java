/*
 * Inflates a panel with four direction buttons and a close button. Each direction click passes its
 * index in the ids array to the registered callback. show and close slide the panel in from the
 * bottom and out to it.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.util.AnimUtil;

/**
 * 移动面板：四个方向键，回调 Integer 方向 0 上、1 下、2 左、3 右
 */
public class View_MoveView extends LinearLayout {
    CommCallBack callBack;

    public View_MoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_move, this);
        findViewById(R.id.iv_close).setOnClickListener(v -> close());
        int[] ids = {R.id.tv_move_up, R.id.tv_move_down, R.id.tv_move_left, R.id.tv_move_right};
        for (int i = 0; i < ids.length; i++) {
            final Integer direction = i;
            findViewById(ids[i]).setOnClickListener(v -> {
                // Clicks that come before setCallBack are dropped.
                if (callBack != null) {
                    callBack.onResult(direction);
                }
            });
        }
    }

    public void setCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }

    public void show() {
        setVisibility(VISIBLE);
        AnimUtil.enterFromBottom(this);
    }

    public void close() {
        // The panel stays visible while it slides and is set GONE only once the animation has
        // ended.
        AnimUtil.outToBottom(this, result -> setVisibility(GONE));
    }
}
