/*
 * Lists the recognized text lines from an ImgResultBean passed as the "imgResultBean" extra and
 * returns the tapped line to the caller. onCreate wires the adapter's callback to setResult and
 * finish. It then flattens each words_result entry into a plain string list for the adapter.
 */
package com.app.android.minjieprint.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.ImgResultListAdapter;
import com.app.android.minjieprint.bean.ImgResultBean;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.ui.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别结果列表：点一行，把这行文字作为 "result" 返回
 */
public class ImgResultListActivity extends BaseActivity {
    public MultiStateView multiplestatusView;
    public RecyclerView recyclerview;
    public ImgResultListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgresultlist);
        setTitle(getResources().getString(R.string.imgresult_title));
        setLeftImgClickListener();

        multiplestatusView = findViewById(R.id.multiplestatusView);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        // The callback value is cast to String, so the adapter must hand back the row's text; the
        // activity closes on the first tap.
        adapter = new ImgResultListAdapter(mContext, new CommCallBack() {
            @Override
            public void onResult(Object result) {
                Intent data = new Intent();
                data.putExtra("result", (String) result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        recyclerview.setAdapter(adapter);

        List<String> lines = new ArrayList<>();
        ImgResultBean bean = (ImgResultBean) getIntent().getSerializableExtra("imgResultBean");
        // A missing extra or a null words_result leaves the list empty rather than failing.
        if (bean != null && bean.words_result != null) {
            for (ImgResultBean.Words words : bean.words_result) {
                lines.add(words.words);
            }
        }
        adapter.setData(lines);
        // Switches to the empty state in each of those cases, and also for a result with zero
        // lines.
        if (lines.isEmpty()) {
            multiplestatusView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }
}
