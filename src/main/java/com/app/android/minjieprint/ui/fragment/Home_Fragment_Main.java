/*
 * Home tab with two rows: one opens the file list and the other the Bluetooth printer list, both
 * handled by the shared onClick that this fragment registers on the rows.
 */
package com.app.android.minjieprint.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.ui.activity.BlueToothListActivity_New;
import com.app.android.minjieprint.ui.activity.FileListActivity;

/**
 * 首页标签：文件列表、搜索打印机两行。
 */
public class Home_Fragment_Main extends BaseFragment {

    public static Home_Fragment_Main newInstance() {
        return new Home_Fragment_Main();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home_main, container, false);
        rootView.findViewById(R.id.tv_file_list).setOnClickListener(this);
        rootView.findViewById(R.id.tv_print).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any other clicked view falls through with nothing done.
        switch (v.getId()) {
            case R.id.tv_file_list:
                startActivity(new Intent(getActivity(), FileListActivity.class));
                break;
            case R.id.tv_print:
                startActivity(new Intent(getActivity(), BlueToothListActivity_New.class));
                break;
        }
    }
}
