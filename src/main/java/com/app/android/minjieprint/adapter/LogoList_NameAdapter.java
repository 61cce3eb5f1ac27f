/*
 * Builds a two-level expandable list of logo groups. Each outer row shows a group name and holds a
 * nested RecyclerView that lists the group's childList through LogoList_NameChildAdapter. Tapping
 * a header flips the group's isSelect flag, which decides whether the nested list is shown and
 * which icon is drawn. The group chosen through setSelectGroup is passed down to every nested
 * adapter so it can highlight the matching child. The same callBack is handed down too, so a tap
 * on a child row reaches the caller directly rather than through this adapter.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.responce.GetLogListResponce;

import java.util.List;

/**
 * 图标管理Adapter
 */
public class LogoList_NameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<GetLogListResponce.LogoGroup> list = null;//图标管理数据集
    Context mContext;
    CommCallBack callBack;//回调接口
    /**
     * Not used by this adapter's own rows: it is only forwarded to each child adapter while
     * binding. A null value means no child row is highlighted.
     */
    GetLogListResponce.LogoGroup currentGroupInfo;//当前选择的logolist

    public LogoList_NameAdapter(Context context, CommCallBack callBack){
        this.mContext = context;
        this.callBack = callBack;
    }

    public void setData(List<GetLogListResponce.LogoGroup> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws every outer row so that each nested list receives the new selection and repaints its
     * highlight.
     */
    public void setSelectGroup(GetLogListResponce.LogoGroup info){
        currentGroupInfo = info;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_logolist_name, null, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) viewHolder;
        GetLogListResponce.LogoGroup info = list.get(position);

        contentViewHolder.tv_name.setText(info.groupName);//设置名字

        //设置数据
        contentViewHolder.adapter.setData(info.childList, currentGroupInfo);

        // isSelect lives on the data object, not the holder, so a group's expanded state survives
        // recycling. When expanded, the child list is visible and the ico_logolist_move icon is
        // drawn. When collapsed, the child list is GONE, taking no space, and ico_logolist_add is
        // drawn.
        if(info.isSelect){
            contentViewHolder.recyclerview_name_child.setVisibility(View.VISIBLE);
            contentViewHolder.iv_img.setImageResource(R.drawable.ico_logolist_move);
        }else{
            contentViewHolder.recyclerview_name_child.setVisibility(View.GONE);
            contentViewHolder.iv_img.setImageResource(R.drawable.ico_logolist_add);
        }

        contentViewHolder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tapped group's flag changes, so several groups can be open at once. The
                // whole list is redrawn and binding then applies the new visibility and icon.
                info.isSelect = !info.isSelect;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        LinearLayout ll_content;
        ImageView iv_img;
        RecyclerView recyclerview_name_child;
        LogoList_NameChildAdapter adapter;

        /**
         * Each holder creates its own nested RecyclerView setup and child adapter once. Later
         * binds only swap the data through setData instead of building a new adapter.
         */
        public ContentViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            ll_content = view.findViewById(R.id.ll_content);
            iv_img = view.findViewById(R.id.iv_img);
            recyclerview_name_child = view.findViewById(R.id.recyclerview_name_child);
            recyclerview_name_child.setLayoutManager(new LinearLayoutManager(mContext));

            adapter = new LogoList_NameChildAdapter(mContext, callBack);
            recyclerview_name_child.setAdapter(adapter);
        }
    }
}
