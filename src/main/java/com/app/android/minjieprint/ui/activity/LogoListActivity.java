/*
 * Shows server icon groups in a list on the left and the icons of one chosen group in a
 * three-column grid on the right. onCreate builds the views before getData, which relies on them.
 * getData fetches the groups through API_LoginManager.logos and moves the multi-state view to
 * loading, empty, content or error. selectGroup updates the highlight and the grid together, for
 * both the initial pick and taps in the name list.
 */
package com.app.android.minjieprint.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.LogoList_LogoAdapter;
import com.app.android.minjieprint.adapter.LogoList_NameAdapter;
import com.app.android.minjieprint.interface_.OkHttpCallBack;
import com.app.android.minjieprint.manager.API_LoginManager;
import com.app.android.minjieprint.responce.BaseResponce;
import com.app.android.minjieprint.responce.GetLogListResponce;
import com.app.android.minjieprint.ui.view.MultiStateView;

import java.util.List;

/**
 * 图标管理：左边是服务器上的图标分组（可展开的子分组），右边是所选子分组的图标
 */
public class LogoListActivity extends BaseActivity {
    MultiStateView multiplestatusView;
    RecyclerView recyclerview_name;
    RecyclerView recyclerview_logo;
    LogoList_NameAdapter nameAdapter;
    LogoList_LogoAdapter logoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logolist);
        initView();
        getData();
    }

    private void initView() {
        setTitle(getString(R.string.logo_title));
        setLeftImgClickListener();
        multiplestatusView = findViewById(R.id.multiplestatusView);
        // Retry re-runs the same fetch from the error or empty screen.
        multiplestatusView.setOnRetryListener(v -> {
            multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
            getData();
        });

        recyclerview_name = findViewById(R.id.recyclerview_name);
        recyclerview_name.setLayoutManager(new LinearLayoutManager(mContext));
        // The name adapter reports the tapped group as an Object, which is cast back to LogoGroup
        // here.
        nameAdapter = new LogoList_NameAdapter(mContext, o -> selectGroup((GetLogListResponce.LogoGroup) o));
        recyclerview_name.setAdapter(nameAdapter);

        recyclerview_logo = findViewById(R.id.recyclerview_logo);
        recyclerview_logo.setLayoutManager(new GridLayoutManager(mContext, 3));
        // No click callback is given, so tapping an icon reports nothing here.
        logoAdapter = new LogoList_LogoAdapter(mContext, null);
        recyclerview_logo.setAdapter(logoAdapter);
    }

    private void getData() {
        multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
        API_LoginManager.logos(mContext, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                // The cast relies on logos delivering a GetLogListResponce on success.
                List<GetLogListResponce.LogoGroup> list = ((GetLogListResponce) responce).data;
                if (list == null || list.isEmpty()) {
                    multiplestatusView.setViewState(MultiStateView.ViewState.EMPTY);
                    return;
                }
                // 默认展开第一组并选中它的第一个子分组
                list.get(0).isSelect = true;
                // isSelect is set before setData, so the first group is already expanded when the
                // list first binds.
                nameAdapter.setData(list);
                // If the first group has no children, nothing is selected and the grid gets no
                // data.
                if (list.get(0).childList != null && !list.get(0).childList.isEmpty()) {
                    selectGroup(list.get(0).childList.get(0));
                }
                multiplestatusView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFailure(BaseResponce responce) {
                multiplestatusView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    private void selectGroup(GetLogListResponce.LogoGroup group) {
        nameAdapter.setSelectGroup(group);
        logoAdapter.setData(group.logoList);
    }
}
