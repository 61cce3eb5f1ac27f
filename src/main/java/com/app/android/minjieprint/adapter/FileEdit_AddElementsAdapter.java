/*
 * Lists ElementsInfo entries, each as a name and an image loaded through GlideUtil from
 * info.resouce. Tapping a row passes its ElementsInfo to the callback given at construction, and
 * both setData and setOrientation trigger a full rebind.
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
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.util.GlideUtil;

import java.util.List;

public class FileEdit_AddElementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<ElementsInfo> list;
    CommCallBack callBack;
    boolean isLandspace = false;

    public FileEdit_AddElementsAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    /**
     * The adapter keeps the caller's list, so later changes to that list show only after another
     * setData or notify call.
     */
    public void setData(List<ElementsInfo> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    public void setOrientation(boolean b) {
        isLandspace = b;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params on the root of item_add_elment are
        // dropped.
        ViewGroup viewGroupItem = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.item_add_elment, null, false);
        return new ContentViewHolder(viewGroupItem);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContentViewHolder contentHolder = (ContentViewHolder) holder;
        final ElementsInfo info = list.get(position);
        contentHolder.tv_text.setText(info.name);
        GlideUtil.displayImage(mContext, info.resouce, contentHolder.iv_img, 0);


        // Rebinding replaces the listener, so a recycled row reports its current item; a null
        // callback makes taps do nothing.
        contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onResult(info);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // No list yet means no rows.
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
