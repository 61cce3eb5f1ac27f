/*
 * Lists TypeFaceInfo fonts, showing each font's name and a sample text drawn in that font. Binding
 * tags the sample view with its item and starts a thread that creates the Typeface from the app
 * assets at info.filePath. The result is posted back through HttpUtils.runOnUiThread and applied
 * only if the tag still matches, and a tap passes the row's TypeFaceInfo to the callback.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.TypeFaceInfo;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.lzy.okgo.utils.HttpUtils;

import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<TypeFaceInfo> list = null;
    Context mContext;
    CommCallBack callBack;

    public FontListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    public void setData(List<TypeFaceInfo> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroupItem = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.item_fontlist, null, false);
        return new ContentViewHolder(viewGroupItem);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContentViewHolder viewHolder = (ContentViewHolder) holder;
        final TypeFaceInfo info = list.get(position);
        viewHolder.tv_name.setText(info.name);
        // load the typeface off the UI thread, then apply it on the UI thread unless the holder
        // has since been bound to another font
        viewHolder.tv_text.setTag(info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every bind starts a new thread and builds a new Typeface, so scrolling back to a
                // row loads its font again.
                final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), info.filePath);
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This compares the tag by reference. If a holder bound to font A is
                        // rebound to font B before A finishes loading, the tag is B, A's typeface
                        // is dropped, and B's own thread applies B.
                        if (viewHolder.tv_text.getTag() == info) {
                            viewHolder.tv_text.setTypeface(typeface);
                        }
                    }
                });

            }
        }).start();



        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no callback was given.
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
        TextView tv_name;

        public ContentViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}
