/*
 * A popup that lists the palette from ColorManager and reports the user's choice through Callback:
 * tapping a row passes that color string to selectedColor, and tapping the random label calls
 * randomColors. The label itself is redrawn with each character in a randomly picked palette
 * color.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.ColorAdapter;
import com.app.android.minjieprint.manager.ColorManager;

import java.util.List;
import java.util.Random;

import razerdp.basepopup.BasePopupWindow;

public class ColorPopup extends BasePopupWindow {
    private Context mContext;
    private Callback mCallback;

    /**
     * The callback may be null, in which case taps do nothing.
     */
    ColorPopup(Context c,Callback callback) {
        super(c);
        this.mContext = c;
        this.mCallback = callback;
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.layout_color_gravity);
        RecyclerView recyclerView = view.findViewById(R.id.color_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ColorAdapter colorAdapter = new ColorAdapter();
        recyclerView.setAdapter(colorAdapter);
        List<String> colors = ColorManager.getInstance().getColors();
        colorAdapter.setNewData(colors);
        colorAdapter.setOnItemClickListener((adapter, v, position) -> {
            String color = (String) adapter.getItem(position);
            if (color != null && mCallback != null){
                mCallback.selectedColor(color);
            }
        });
        TextView text = view.findViewById(R.id.tv_color_random);
        text.setOnClickListener(v -> {
            if (mCallback != null){
                mCallback.randomColors();
            }
        });
        // 每个字符用随机颜色显示
        StringBuilder stringBuilder = new StringBuilder();
        for (char c : text.getText().toString().toCharArray()) {
            // Each character is wrapped in a font tag with a random palette entry; the palette
            // must not be empty, since nextInt(0) throws.
            stringBuilder.append("<font color='" + colors.get(new Random().nextInt(colors.size())) + "'>" + c + "</font>");
        }
        // Html.fromHtml turns the tags into colored spans, which replace the plain label text.
        text.setText(Html.fromHtml(stringBuilder.toString()));
        return view;
    }

    public interface Callback{
        void selectedColor(String colorValue);
        void randomColors();
    }
}
