/*
 * RecyclerView adapter that inflates an item_model row for each object in the list handed to
 * setData. Each row's holder looks up its tv_text view once, when the holder is created, and the
 * context and callback are supplied by the owner at construction.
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

public class A_ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Object> list = null;
    Context mContext;
    CommCallBack callBack;

    public A_ModelAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then asks for a full rebind.
     */
    public void setData(List<Object> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params declared on the row's root view.
        ViewGroup viewGroupItem = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.item_model, null, false);
        return new ContentViewHolder(viewGroupItem);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContentViewHolder contentHolder = (ContentViewHolder) holder;
        final Object item = list.get(position);
    }

    @Override
    public int getItemCount() {
        // Before setData, or after it is given null, the list shows no rows.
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
