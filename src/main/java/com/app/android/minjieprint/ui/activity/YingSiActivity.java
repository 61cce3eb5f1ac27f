/*
 * Displays one of two text documents, picked by the int "type" extra: 0 gives the setting_privacy
 * title with setting_xieyi text, and 1 gives setting_privacy1 with setting_xieyi2.
 */
package com.app.android.minjieprint.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.ui.view.MultiStateView;

public class YingSiActivity extends BaseActivity {
    MultiStateView multiplestatusView;
    TextView tv_text;
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before initView because initView branches on it; a missing extra falls
        // back to 0.
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_yingsi);
        initView();
        getData();
    }

    private void initView() {
        setLeftImgClickListener();
        String title = "";
        String content = "";
        // Any type other than 0 or 1 leaves both the title and the content empty.
        if (type == 0) {
            title = getString(R.string.setting_privacy);
            content = getString(R.string.setting_xieyi);
        } else if (type == 1) {
            title = getString(R.string.setting_privacy1);
            content = getString(R.string.setting_xieyi2);
        }
        setTitle(title);

        // Every "+" character is stripped from the content before it is shown.
        String shownText = content.replace("+", "");
        tv_text = findViewById(R.id.tv_text);
        tv_text.setText(shownText);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    private void getData() {
    }

    private void bindUI() {
    }
}
