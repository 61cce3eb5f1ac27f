/*
 * Lists the languages returned by LangugeManager in a vertical RecyclerView. The adapter receives
 * a callback that closes the screen whenever it reports a result.
 */
package com.app.android.minjieprint.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.LangugeListAdapter;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.manager.LangugeManager;
import com.app.android.minjieprint.ui.view.MultiStateView;

public class LangugeListActivity extends BaseActivity {
    //共用控件
    MultiStateView multiplestatusView;   //加载状态
    RecyclerView recyclerview;
    LangugeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languge);
        initView();
        getData();
    }

    private void initView() {
        setTitle(getResources().getString(R.string.title_languge));
        setLeftImgClickListener();

        //初始化加载布局
        multiplestatusView = findViewById(R.id.multiplestatusView);

        //重试
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying switches to LOADING and pushes the same language list into the adapter
                // again.
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });

        recyclerview = findViewById(R.id.recyclerview);
        //layoutmanager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(linearLayoutManager);

        // The callback is passed at construction, so it must be initialised before this line; it
        // is a field initialiser, which runs before onCreate.
        adapter = new LangugeListAdapter(mContext,callBack);
        recyclerview.setAdapter(adapter);
    }

    CommCallBack callBack = new CommCallBack() {
        @Override
        public void onResult(Object object) {
            finish();
        }
    };

    private void getData() {
        // Runs after initView in onCreate, because the adapter must already exist.
        adapter.setData(LangugeManager.getAllLanguge());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
