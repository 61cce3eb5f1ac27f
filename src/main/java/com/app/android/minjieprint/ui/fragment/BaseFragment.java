package com.app.android.minjieprint.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.app.android.minjieprint.event.Event_ChangeLanguge;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for the app's fragments: registers with EventBus like BaseActivity and is the click
 * listener that subclasses extend.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus rejects a subscriber without a @Subscribe method. The hosting activity recreates
     * itself on a language change, which rebuilds this fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_ChangeLanguge event) {
    }

    @Override
    public void onClick(View v) {
    }
}
