/*
 * Hosts the home screen, where a bottom tab view reports the chosen tab index through a callback
 * and chooseFragment shows the matching fragment in the framelayout container. Each fragment is
 * tagged with its index as a string, so it is created and added on its first selection and after
 * that is found by the tag and shown again. Before any fragment is shown, every tagged fragment
 * with index 0 to 4 is hidden. The back key needs two presses within 2000 ms to leave the screen.
 */
package com.app.android.minjieprint;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.ui.activity.BaseActivity;
import com.app.android.minjieprint.ui.fragment.Home_Fragment_Main;
import com.app.android.minjieprint.ui.fragment.Home_Fragment_Mine;
import com.app.android.minjieprint.ui.view.MyBottomTabView;

public class MainActivity extends BaseActivity {

    public static final int HOME_INDEX_0 = 0;
    public static final int HOME_INDEX_1 = 1;
    public static final int HOME_INDEX_2 = 2;
    public static final int HOME_INDEX_3 = 3;

    MyBottomTabView mybottomtabview;

    /**
     * The tab view passes the index boxed as an Object, and the cast unboxes it, so a result that
     * is not an Integer would throw ClassCastException.
     */
    CommCallBack onBottomTabSelect= new CommCallBack() {
        @Override
        public void onResult(Object result) {
            int fragmentIndex = (int)result;
            chooseFragment(fragmentIndex);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
    }

    private void initView() {

        mybottomtabview = findViewById(R.id.mybottomtabview);
        mybottomtabview.setOnTabSelectCallBack(onBottomTabSelect);

    }

    private void chooseFragment(int fragmentIndex) {
        // The tag is String.valueOf(index), the same text addFragment builds with fragmentIndex +
        // "", so a fragment added for a tab is found again on its next selection.
        Object existingFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(fragmentIndex));
        // Hiding every tagged fragment first leaves the one added or shown below as the only
        // visible one.
        hideAllFrag();
        Fragment newFragment = null;
        if (null == existingFragment) {
            switch (fragmentIndex) {
                case HOME_INDEX_0:
                    newFragment = Home_Fragment_Main.newInstance();
                    break;
                case HOME_INDEX_1:
                    newFragment = Home_Fragment_Mine.newInstance();
                    break;
            }
            addFragment(newFragment, fragmentIndex);

        } else {
            showFragment((Fragment) existingFragment);
            newFragment = (Fragment) existingFragment;
        }
        // Showing a hidden fragment does not run its lifecycle onResume, so it is called directly
        // to let the fragment refresh on every tab switch.
        newFragment.onResume();
    }
    private void addFragment(Fragment fragment, int fragmentIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.framelayout, fragment, fragmentIndex + "");
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, at the cost of losing the change if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFrag() {
        for (int i = 0; i < 5; i++) {
            Object objFramgnent = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (null != objFramgnent) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide((Fragment) objFramgnent);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A detached fragment has no view, so it is attached again before it is shown.
        if (fragment.isDetached()) {
            transaction.attach(fragment).show(fragment);
            transaction.commitAllowingStateLoss();
        } else {
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a prompt at t sets exitTime to t. A second press at t+1500 is within
            // 2000 ms and falls through to the default back handling, while a press at t+2500
            // shows the prompt again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                CommToast.showToast(mContext, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
