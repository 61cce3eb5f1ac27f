/*
 * Shows a list of strings, one per row in tv_text, and a tap passes the row's string to the
 * callback given at construction.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;

import java.util.List;

public class ImgResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<String> list = null;
    Context mContext;
    CommCallBack callBack;

    public ImgResultListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    /**
     * Keeps the caller's list rather than a copy and rebinds every row.
     */
    public void setData(List<String> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params on the root of item_imgresultlist are
        // dropped.
        ViewGroup viewGroupItem = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.item_imgresultlist, null, false);
        return new ContentViewHolder(viewGroupItem);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContentViewHolder contentHolder = (ContentViewHolder) holder;
        final String info = list.get(position);
        contentHolder.tv_text.setText(info);

        // Set on each bind, so a recycled row reports the string it currently shows; without a
        // callback the tap does nothing.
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
        // A null list, as before the first setData, gives zero rows.
        return null == list ? 0 : list.size();
    }


    /**
     * 自定义的View Holder，持有每个Item的的所有界面元素
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;


        public ContentViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);

        }
    }
}
