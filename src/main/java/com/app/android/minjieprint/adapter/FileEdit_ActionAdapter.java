/*
 * Lists ActionInfo entries as an icon and a label, and a tap on a row hands that row's ActionInfo
 * to the callback given at construction. setData swaps in a new list and rebinds every row, and
 * the item count follows that list, with null counting as zero.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.ActionInfo;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.util.Util;

import java.util.List;

public class FileEdit_ActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<ActionInfo> list = null;
    Context mContext;
    CommCallBack callBack;

    public FileEdit_ActionAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    public void setData(List<ActionInfo> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroupItem = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.item_action, null, false);
        return new ContentViewHolder(viewGroupItem);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContentViewHolder contentHolder = (ContentViewHolder) holder;
        final ActionInfo info = list.get(position);
        // The label is resolved through Util.getString with info.name, and info.resource is passed
        // to setImageResource as a drawable resource id.
        contentHolder.tv_text.setText(Util.getString(info.name));
        contentHolder.iv_img.setImageResource(info.resource);

        // The listener is set on every bind, so a recycled row reports the item it now shows
        // rather than the one it was first bound to.
        contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, taps do nothing.
                if (callBack != null) {
                    callBack.onResult(info);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return null == list ? 0 : list.size();
    }

    /**
     * 自定义的View Holder，持有每个Item的的所有界面元素
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        ImageView iv_img;

        public ContentViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
            iv_img = view.findViewById(R.id.iv_img);
        }
    }
}
