/*
 * Shows a reorderable list of print files, either read from the local LitePal table ordered by
 * sort (type 0) or downloaded through API_LoginManager.docs and parsed from JSON (type 1).
 * initView builds the RecyclerView, adapter and drag helper once the view exists. Every onResume
 * then refreshes the login banner and reloads data through getData, which ends in bindUI to pick
 * the empty or content state. A long-press drag swaps the sort values of two rows and, for local
 * rows, saves them. In multi-select mode the print button gathers the selected rows, posts them on
 * EventBus and finishes the host activity.
 */
package com.app.android.minjieprint.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.FileListAdapter;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.event.Event_MultiFile_Print;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.interface_.OkHttpCallBack;
import com.app.android.minjieprint.manager.API_LoginManager;
import com.app.android.minjieprint.manager.UserManager;
import com.app.android.minjieprint.responce.BaseResponce;
import com.app.android.minjieprint.responce.GetFileResponce;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.ui.activity.LoginActivity;
import com.app.android.minjieprint.ui.view.Comm_SubmitBtnView;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class FileListFragment extends BaseFragment {

    Context mContext;

    RecyclerView recyclerview;
    /**
     * Read by checkLogin, getData and onMove, so it must be set before onResume runs.
     */
    public int type = 0;//0是本地文件列表 1是服务器文件列表
    FileListAdapter adapter;

    View rootView;

    LinearLayout ll_login;
    Comm_SubmitBtnView tv_login;
    MultiStateView multiplestatusView;
    /**
     * Mirrors the adapter's multi-select mode; set it through setIsMutil so the print button's
     * visibility stays in step.
     */
    public boolean isMutil;
    Comm_SubmitBtnView csb_print;
    /**
     * Always the list last handed to adapter.setData; onMove reorders this same list in place, and
     * the server path clears and refills it instead of replacing it.
     */
    List<LocalFileInfo> localFileList = new ArrayList<>();

    /**
     * Created on the thread that constructs the fragment, so posted saves run on that thread's
     * Looper after the current callback returns.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the host activity; onClick later casts it to Activity to finish it.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filelist, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView is only set in onCreateView, so this guard skips the reload when no view
        // exists, since checkLogin and getData touch views found in initView.
        if (rootView != null) {
            checkLogin();
            getData();
        }
    }

    /**
     * Needs initView to have run first, because adapter and csb_print are only assigned there.
     */
    public void setIsMutil(boolean isMutil) {
        this.isMutil = isMutil;
        adapter.setIsMutil(isMutil);
        if (isMutil) {
            csb_print.setVisibility(View.VISIBLE);
        } else {
            csb_print.setVisibility(View.GONE);
        }
    }

    private void initView() {
        multiplestatusView = rootView.findViewById(R.id.multiplestatusView);
        // Starts in the loading state; bindUI or a failure in getData replaces it, and retry goes
        // back to loading before calling getData again.
        multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });

        ll_login = rootView.findViewById(R.id.ll_login);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(layoutManager);

        // The adapter reports back through callBack, which reloads the list when it sends
        // "refresh".
        adapter = new FileListAdapter(mContext, callBack);
        recyclerview.setAdapter(adapter);

        tv_login = rootView.findViewById(R.id.tv_login);
        csb_print = rootView.findViewById(R.id.csb_print);
        tv_login.setOnClickListener(this);
        csb_print.setOnClickListener(this);

        // The helper field is built when the fragment is constructed, but it only takes effect
        // once it is attached here.
        mItemHelper.attachToRecyclerView(recyclerview);

    }


    CommCallBack callBack = new CommCallBack() {
        @Override
        public void onResult(Object o) {
            // The adapter passes a String action; any other object type fails this cast, and
            // actions other than "refresh" are ignored.
            String action = (String) o;
            if ("refresh".equals(action)) {
                getData();
            }
        }
    };

    /**
     * item拖拽帮助类
     */
    ItemTouchHelper mItemHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        // 拖拽和滑动的方向
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.e("hsjkkk", "getMovementFlags()");
            // Only vertical drags are allowed, and swiping is off because the swipe flags are
            // zero.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * @param viewHolder 拖动的ViewHolder
         * @param target 目标位置的ViewHolder
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            Log.e("hsjkkk", "onMove()");
            //得到当拖拽的viewHolder的Position
            int fromPosition = viewHolder.getAdapterPosition();
            //拿到目标item的Position
            int toPosition = target.getAdapterPosition();
            // Both positions index localFileList, which is the list bindUI gave the adapter, so
            // the rows and the list entries line up.
            LocalFileInfo from = localFileList.get(fromPosition);
            LocalFileInfo to = localFileList.get(toPosition);

            // Only the two rows' sort values are exchanged; for example, a row with sort 3 dragged
            // onto one with sort 5 leaves them holding 5 and 3.
            int s = from.sort;
            from.sort = to.sort;
            to.sort = s;

            // The writes are posted to the handler, so they run after this touch callback returns.
            // Server rows (type 1) are not stored locally, so only the local list is written.
            if (type == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        from.save();
                        to.save();
                    }
                });
            }

            // The list is shifted by neighbouring swaps, so the dragged row lands at toPosition
            // and every row in between moves one step: moving A from 1 to 3 over B and C swaps 1
            // with 2, then 2 with 3, giving B, C, A.
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(localFileList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(localFileList, i, i - 1);
                }
            }
            // Tells the RecyclerView about the move so it animates without rebinding the whole
            // list; returning true confirms the move to ItemTouchHelper.
            adapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Log.e("hsjkkk", "拖拽完成 方向" + direction);
        }

        /**
         * 有拖拽和滑动的时候会被调用
         * @param actionState 有三种状态：idle,swipe和drag
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            Log.e("hsjkkk", "onSelectedChanged()");
            // A drag highlights the picked row in light gray; clearView restores a transparent
            // background when the gesture ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            Log.e("hsjkkk", "clearView()");
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // 长按拖动是否开启
        @Override
        public boolean isLongPressDragEnabled() {
            Log.e("hsjkkk", "isLongPressDragEnabled()");
            // A long press on any row starts a drag, so no separate drag handle is needed.
            return true;
        }
    });

    private void checkLogin() {
        // The login prompt only matters for the server list: it shows when type is 1 and no user
        // is logged in, and it is hidden in every other case.
        if (type == 1) {
            if (UserManager.isLogin(mContext)) {
                ll_login.setVisibility(View.GONE);
            } else {
                ll_login.setVisibility(View.VISIBLE);
            }
        } else {
            ll_login.setVisibility(View.GONE);
        }
    }

    /**
     * 从本地或联网获取相关文件数据
     */
    private void getData() {
        if (type == 0) {
            //本地文件
            localFileList = DataSupport.order("sort asc").find(LocalFileInfo.class);
            bindUI();
        } else {
            // Server rows arrive asynchronously; the state view keeps its current state until
            // onSuccess or onFailure runs.
            API_LoginManager.docs(mContext, new OkHttpCallBack() {
                @Override
                public void onSuccess(BaseResponce responce) {
                    try {
                        GetFileResponce fileResponce = (GetFileResponce) responce;
                        Log.i("fileResponce.data.size:" + fileResponce.data.size());
                        // Clearing and refilling keeps the same list object that the adapter and
                        // onMove use.
                        localFileList.clear();
                        for (int i = 0; i < fileResponce.data.size(); i++) {
                            // Each server entry carries a LocalFileInfo serialized as JSON in its
                            // content field; a parse error, or a response of another type, lands
                            // in the catch and shows the error state.
                            LocalFileInfo localFileInfo = new Gson().fromJson(fileResponce.data.get(i).content, LocalFileInfo.class);
                            localFileList.add(localFileInfo);
                        }
                        bindUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                        multiplestatusView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                }

                @Override
                public void onFailure(BaseResponce responce) {
                    multiplestatusView.setViewState(MultiStateView.ViewState.ERROR);
                }
            });
        }
    }

    private void bindUI() {
        adapter.setData(localFileList);
        // An empty list, whether local or from the server, switches to the empty state instead of
        // showing a blank list.
        if (adapter.getItemCount() == 0) {
            multiplestatusView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            multiplestatusView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.csb_print:
                Event_MultiFile_Print event = new Event_MultiFile_Print();
                List<LocalFileInfo> localFileInfos = new ArrayList<>();
                // Only rows flagged isSelect in the adapter's list are sent; when none are
                // selected, the event carries an empty list.
                for (LocalFileInfo localFileInfo : adapter.list) {
                    if (localFileInfo.isSelect) {
                        localFileInfos.add(localFileInfo);
                    }
                }
                event.localFileInfos = localFileInfos;
                // The event goes to any subscriber of Event_MultiFile_Print, and then the host
                // activity is closed.
                EventBus.getDefault().post(event);
                ((Activity) mContext).finish();
                break;
            case R.id.tv_login:
                // Returning from the login screen passes through onResume, which rechecks login
                // and reloads the server list.
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
        }
    }

}
