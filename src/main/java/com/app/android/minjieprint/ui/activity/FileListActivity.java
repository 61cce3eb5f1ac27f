/*
 * Shows two pages of FileListFragment, local (type 0) and server (type 1), in a ViewPager with a
 * tab strip kept in step both ways. The right title text switches multi-select on the local page,
 * but only while BlueToothListFragment reports a connection.
 */
package com.app.android.minjieprint.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.FragmentViewPagerAdapter;
import com.app.android.minjieprint.ui.fragment.BlueToothListFragment;
import com.app.android.minjieprint.ui.fragment.FileListFragment;
import com.app.android.minjieprint.ui.view.MyTabIndicator;
import com.app.android.minjieprint.util.ToastUtil;
import com.app.android.minjieprint.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity {
	MyTabIndicator mytabindicator;
	ViewPager viewpager;
	/**
	 * Flipped on each accepted tap of the right text; it starts false for every new activity.
	 */
	boolean isMutil=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);
		initView();
		getData();
	}
	
	private void initView(){
		setTitle(getResources().getString(R.string.file_list_title));		
		setLeftImgClickListener();
		setRightTextClickListener(getString(R.string.file_list_print_multi));
		
		mytabindicator=findViewById(R.id.mytabindicator);	
		viewpager=findViewById(R.id.viewpager);	
		 // Titles and fragments are added in the same order, so tab index 0 is the local page and
		 // 1 the server page.
		 List<String>tabList=new ArrayList<String>();
		 tabList.add(Util.getString(R.string.file_list_local));
         
         List<Fragment> fragmentlist = new ArrayList<>();
         localFileListFragment = new FileListFragment();
         localFileListFragment.type = 0;
         fragmentlist.add(localFileListFragment);
         tabList.add(Util.getString(R.string.file_list_server));
         serverFileListFragment = new FileListFragment();
         serverFileListFragment.type = 1;
         fragmentlist.add(serverFileListFragment);
         mytabindicator.setData(tabList, true);
         
         FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentlist);
 		 viewpager.setAdapter(adapter);
 		// A limit of 4 with only two pages keeps both fragments alive, so switching tabs does not
 		// recreate them.
 		viewpager.setOffscreenPageLimit(4);
 		 // Pager to strip: selection and drag offset are copied so the indicator follows swipes.
 		 viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 					
 					@Override
 					public void onPageSelected(int position) {
 						mytabindicator.setSelectedPosition(position);
 					}
 					
 					@Override
 					public void onPageScrolled(int position, float positionOffset,
 							int positionOffsetPixels) {
 						mytabindicator.setOnscroll(position, positionOffset);
 					}
 					
 					@Override
 					public void onPageScrollStateChanged(int state) {
 						
 					}
 		 });
 		// Strip to pager: a tapped tab moves the pager to the same index.
 		mytabindicator.setOnTabChangedListener(new MyTabIndicator.OnTabChangedListener() {
 			
 			@Override
 			public void onTabChanged(int currentTab) {
 				viewpager.setCurrentItem(currentTab);
 			}
 		});
 		 // Starts on the local tab with zero scroll offset, in both views.
 		 mytabindicator.setSelectedPosition(0);
         mytabindicator.setOnscroll(0, 0);
         viewpager.setCurrentItem(0);
	}
	
	private void bindUI(){
		
	}
	
	private void getData(){
	
	}
	

	FileListFragment localFileListFragment,serverFileListFragment;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right_text:
			// Reads a static flag on the fragment; when it is false a warning is shown and the
			// mode stays as it was.
			if(!BlueToothListFragment.isConnected){
				ToastUtil.showWarning(mContext, getString(R.string.bluetooth_connect_tips));
				return;
			}
			isMutil=!isMutil;
			// Only the local page takes the mode; the server page is never told.
			localFileListFragment.setIsMutil(isMutil);
			if(isMutil){
				// The label shows the action the next tap performs: cancel while in multi-select,
				// otherwise start it.
				setRightTextClickListener(getString(R.string.comm_cancel));
			}else
				setRightTextClickListener(getString(R.string.file_list_print_multi));
			break;
		}
	}
	
	

}
