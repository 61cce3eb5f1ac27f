/*
 * Shows a grid or list of logo images and reports which one the user tapped. The caller supplies
 * the data through setData. Each row loads its LogoInfo icon through GlideUtil. A tap hands that
 * same LogoInfo object to callBack.onResult.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.LogoInfo;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.util.GlideUtil;

import java.util.List;

/**
 * 图标管理Adapter
 */
public class LogoList_LogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setData is called. Until then getItemCount reports zero rows, so binding
     * never reads it.
     */
    List<LogoInfo> list = null;//图标管理数据集
    Context mContext;
    CommCallBack callBack;//回调接口

    public LogoList_LogoAdapter(Context context, CommCallBack callBack){
        this.mContext = context;
        this.callBack = callBack;
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row. Later changes
     * the caller makes to that list only show at the next notify or bind.
     */
    public void setData(List<LogoInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_logolist_logo, null, false);
        return new LogoList_LogoAdapter.ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        LogoList_LogoAdapter.ContentViewHolder contentViewHolder = (LogoList_LogoAdapter.ContentViewHolder) viewHolder;
        // The click listener below captures this info object. Each rebind installs a fresh
        // listener, so a recycled holder always reports the item it currently shows.
        LogoInfo info = list.get(position);

        GlideUtil.displayImage(mContext, info.icon, contentViewHolder.iv_img, 0);

        contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback a tap does nothing.
                if (callBack != null) {
                    callBack.onResult(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_img;

        /**
         * Looks up the image view once per holder so binding only sets the picture.
         */
        public ContentViewHolder(View view) {
            super(view);
            iv_img = view.findViewById(R.id.iv_img);
        }
    }
}
