/*
 * Lists the sub-groups of one logo group and lets the user pick one. Each row shows the group name
 * followed by its logo count in full-width brackets: a group "A" with 3 logos reads "A（3）", and a
 * null logoList counts as 0. The row whose groupName equals that of currentGroupInfo is
 * highlighted. A tap passes the tapped LogoGroup to callBack.onResult. The list and the
 * highlighted group arrive together through setData, which the parent adapter calls on each bind
 * of its row.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.responce.GetLogListResponce;

import java.util.List;

/**
 * 图标管理分组Adapter
 */
public class LogoList_NameChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<GetLogListResponce.LogoGroup> list = null;//图标管理数据集
    Context mContext;
    CommCallBack callBack;//回调接口
    /**
     * Matched against rows by groupName only, not by object identity. Two different groups with
     * the same name would both be highlighted.
     */
    GetLogListResponce.LogoGroup currentGroupInfo;//当前选择的LogoGroup

    public LogoList_NameChildAdapter(Context context, CommCallBack callBack){
        this.mContext = context;
        this.callBack = callBack;
    }

    /**
     * Both values are replaced together and every row is redrawn. The highlight therefore always
     * reflects the selection the parent passed in on its last bind.
     */
    public void setData(List<GetLogListResponce.LogoGroup> list, GetLogListResponce.LogoGroup info) {
        this.list = list;
        this.currentGroupInfo = info;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_logolist_name_child, null, false);
        return new LogoList_NameChildAdapter.ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        LogoList_NameChildAdapter.ContentViewHolder contentViewHolder = (LogoList_NameChildAdapter.ContentViewHolder) viewHolder;
        GetLogListResponce.LogoGroup info = list.get(position);
        contentViewHolder.tv_text.setText(info.groupName + "（" + (info.logoList == null ? "0" : info.logoList.size()) + "）");

        // Hides the divider under the final row only. With 4 rows, just position 3 loses its line.
        // Other rows set it visible again, because a recycled holder may still carry GONE from an
        // earlier last row.
        if(position == list.size() - 1){//最后一条去掉分割线
            contentViewHolder.view_line.setVisibility(View.GONE);
        }else{
            contentViewHolder.view_line.setVisibility(View.VISIBLE);
        }

        // A matching row gets the mainColor_light background with white text, and every other row
        // gets a white background with grey #666666 text. Both branches set both colours, so a
        // recycled row never keeps an old highlight.
        if(currentGroupInfo != null && currentGroupInfo.groupName.equals(info.groupName)){
            contentViewHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.mainColor_light));
            contentViewHolder.tv_text.setTextColor(Color.parseColor("#ffffff"));
        }else{
            contentViewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            contentViewHolder.tv_text.setTextColor(Color.parseColor("#666666"));
        }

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

        TextView tv_text;
        View view_line;

        public ContentViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
            view_line = view.findViewById(R.id.view_line);
        }
    }
}
