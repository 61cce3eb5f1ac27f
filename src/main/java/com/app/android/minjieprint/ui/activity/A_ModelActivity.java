/*
 * Shows a template screen with a title and back button, and calls getData both on create and
 * whenever the multi-state view's retry is tapped.
 */
package com.app.android.minjieprint.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.ui.view.MultiStateView;

public class A_ModelActivity extends BaseActivity {


    MultiStateView multiplestatusView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_new);
        initView();
        getData();
    }

    private void initView() {
        setTitle("模板");
        setLeftImgClickListener();

        multiplestatusView = findViewById(R.id.multiplestatusView);
        // Retry first switches the view to its loading state, then reloads through getData.
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });

    }




    @Override
    public void onClick(View v) {
       // The super call keeps BaseActivity's back-image handling working for this screen.
       super.onClick(v);
        v.getId();
    }

    private void bindUI(){

    }


    private void getData(){

    }
}
