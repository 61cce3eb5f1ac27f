/*
 * Shows language choices, each a CommObjectInfo whose id is compared with the language of
 * LangugeManager's current setting to decide where the tick goes. A tap stores that id through
 * LangugeManager, hands the same item to the page's CommCallBack, then posts Event_ChangeLanguge
 * on the default EventBus. Rows appear only after setData, since a null list counts as zero items.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.CommObjectInfo;
import com.app.android.minjieprint.event.Event_ChangeLanguge;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.manager.LangugeManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 语言列表，当前语言打勾。点击保存所选语言、回调给页面，再发出 Event_ChangeLanguge 让打开的页面重建。
 */
public class LangugeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CommObjectInfo> list = null;
    Context mContext;
    CommCallBack callBack;

    public LangugeListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    /**
     * Replaces the list reference without copying it and redraws every row; passing null empties
     * the view.
     */
    public void setData(List<CommObjectInfo> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_languge, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        final CommObjectInfo info = list.get(position);
        viewHolder.tv_name.setText(info.name);
        // The tick appears only when the item's id equals getLanguage() of the current setting
        // exactly; an id in any other form is never ticked.
        boolean current = LangugeManager.getCurrentLanguge().getLanguage().equals(info.id);
        // INVISIBLE rather than GONE keeps the tick's space, so the names stay aligned whether or
        // not a row is ticked.
        viewHolder.tv_select.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new id is saved before the callback and the event, so anything they trigger
                // already reads the new setting.
                LangugeManager.setCurrentLanguge(info.id);
                if (callBack != null) {
                    callBack.onResult(info);
                }
                EventBus.getDefault().post(new Event_ChangeLanguge());
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == list ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_select;

        public ContentViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_select = view.findViewById(R.id.tv_select);
        }
    }
}
