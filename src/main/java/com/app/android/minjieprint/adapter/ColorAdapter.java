/*
 * Shows one swatch per color string, setting each row's ll_color_bg background from
 * Color.parseColor.
 */
package com.app.android.minjieprint.adapter;

import android.graphics.Color;

import com.app.android.minjieprint.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ColorAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ColorAdapter() {
        super(R.layout.layout_item_color);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // A null item leaves the row's background as it was, and parseColor throws
        // IllegalArgumentException on text it cannot read.
        if (item != null) {
            helper.setBackgroundColor(R.id.ll_color_bg, Color.parseColor(item));
        }

    }
}
