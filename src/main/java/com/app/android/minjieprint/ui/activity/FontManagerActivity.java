/*
 * Lists the typefaces from TypeFaceManager, and a pick is handed to the static callBack, after
 * which the screen closes. The list loads in onCreate, and the retry listener reloads it.
 */
package com.app.android.minjieprint.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.FontListAdapter;
import com.app.android.minjieprint.bean.TypeFaceInfo;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.manager.TypeFaceManager;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.ui.view.MultiStateView;

import java.util.List;

public class FontManagerActivity extends BaseActivity {
	MultiStateView multiplestatusView;
    RecyclerView recyclerview;
    FontListAdapter adapter;
    /**
     * Static, so the caller sets it before opening this screen and it outlives the activity; while
     * null a pick does nothing and the screen stays open.
     */
    public static CommCallBack callBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fontmanage);
		initView();
		getData();
	}

	private void initView() {
		setTitle(getString(R.string.title_fout_manage));
		setLeftImgClickListener();

        multiplestatusView = findViewById(R.id.multiplestatusView);
        // Loading is shown until getData runs, and a retry sets it again before reloading.
        multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
				getData();
            }
        });

		recyclerview=findViewById(R.id.recyclerview);
		recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
		adapter=new FontListAdapter(mContext, new CommCallBack() {
			@Override
			public void onResult(Object object) {
				Log.i("FontManagerActivity.onResult");
				if(callBack!=null) {
					callBack.onResult(object);
					// Closes only after the callback has run, so the caller already has the chosen
					// item.
					finish();
				}
			}
		});
        recyclerview.setAdapter(adapter);
	}
	private void getData(){
		// Synchronous load; content is shown afterwards even if the list is empty.
		List<TypeFaceInfo> listInfo= TypeFaceManager.getTypeFaceInfo();
		adapter.setData(listInfo);
		multiplestatusView.setViewState(MultiStateView.ViewState.CONTENT);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only reads the id; all click handling is left to BaseActivity.
		v.getId();
	}

}
