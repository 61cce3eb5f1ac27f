/*
 * Lists saved LocalFileInfo files with name, formatted time and snapshot thumbnail, in two modes
 * switched by setIsMutil. In single mode each row shows delete and print buttons, and a tap opens
 * FileEditActivity for that file name and finishes the host activity. In multi mode only the
 * select icon shows, a row tap forwards to it, and the selection lives in each item's isSelect
 * flag, capped at 20. Delete asks through Comm_Dialog, deletes the item and sends "refresh" to the
 * callback, while print posts an Event_CurrentFile on the default EventBus and finishes the host.
 */
package com.app.android.minjieprint.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.dialog.Comm_Dialog;
import com.app.android.minjieprint.event.Event_CurrentFile;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.ui.activity.FileEditActivity;
import com.app.android.minjieprint.util.BitmapUtil;
import com.app.android.minjieprint.util.DateUtil;
import com.app.android.minjieprint.util.ToastUtil;
import com.app.android.minjieprint.util.Util;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public so the owner can read the items, including the isSelect flags that taps change in
     * multi-select mode.
     */
    public List<LocalFileInfo> list = null;
    Context mContext;
    CommCallBack callBack;

    /**
     * True for multi-select mode. Only setIsMutil also rebinds the rows, so assigning the field
     * directly leaves the visible rows in the old mode until their next bind.
     */
    public boolean isMutil;

    public FileListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    public void setData(List<LocalFileInfo> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    public void setIsMutil(boolean isMutil){
        this.isMutil = isMutil;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroupItem = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.item_filelist, null, false);
        return new ContentViewHolder(viewGroupItem);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContentViewHolder contentHolder = (ContentViewHolder) holder;
        final LocalFileInfo info = list.get(position);
        Log.i("info:" + info.toString());
        contentHolder.tv_name.setText(info.filename);
        // Long.parseLong throws on a null or non-numeric timestamp. The error is caught so the row
        // still binds, and the time text is cleared so a recycled row shows no other file's date.
        try {
            String time = info.timestamp;
            contentHolder.tv_time.setText(DateUtil.getDateFromTimeLine(Long.parseLong(time)));
        } catch (Exception e) {
            contentHolder.tv_time.setText("");
            e.printStackTrace();
        }
        // A thumbnail that fails to load is logged, and the rest of the row still binds.
        try {
            Bitmap bitmap = BitmapUtil.getSmallBitmap(info.snapshot);
            contentHolder.iv_img.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icon is set from the item's own flag on every bind, so a recycled row never shows
        // another file's selection.
        if (info.isSelect) {
            contentHolder.iv_select.setImageResource(R.drawable.ico_selected);
        } else {
            contentHolder.iv_select.setImageResource(R.drawable.ico_unselect);
        }
        // All three buttons are hidden first and each mode then shows its own, so a holder reused
        // across a mode switch drops the other mode's buttons.
        contentHolder.iv_delete.setVisibility(View.GONE);
        contentHolder.iv_select.setVisibility(View.GONE);
        contentHolder.iv_print.setVisibility(View.GONE);

        if(isMutil){
            contentHolder.iv_select.setVisibility(View.VISIBLE);
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap goes through the select icon's listener, so the 20-file cap below
                    // also applies to taps on the row.
                    contentHolder.iv_select.performClick();
                }
            });
        }else{
            contentHolder.iv_delete.setVisibility(View.VISIBLE);
            contentHolder.iv_print.setVisibility(View.VISIBLE);
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext is cast to Activity here and in the print handler, so the adapter
                    // must be built with an Activity context. The editor gets the file through the
                    // fileName extra.
                    Intent intent = new Intent(mContext, FileEditActivity.class);
                    intent.putExtra("fileName", info.filename);
                    mContext.startActivity(intent);
                    ((Activity)mContext).finish();
                }
            });
        }

        contentHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only from the callback given to Comm_Dialog, not directly from the
                // tap.
                Comm_Dialog.showCommDialog(mContext, "", Util.getString(R.string.file_list_deletedialo_title),
                        Util.getString(R.string.comm_ok), Util.getString(R.string.comm_cancel), new CommCallBack() {
                            @Override
                            public void onResult(Object o) {
                                // The row is not removed here; the owner is sent "refresh", and
                                // reloading the list is left to it.
                                info.delete();
                                if (callBack != null) {
                                    callBack.onResult("refresh");
                                }
                            }
                        }, null);
            }
        });

        contentHolder.iv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Subscribers to Event_CurrentFile on the default EventBus receive the chosen file
                // name before the host activity finishes.
                Event_CurrentFile event_currentFile = new Event_CurrentFile();
                event_currentFile.fileName = info.filename;
                EventBus.getDefault().post(event_currentFile);
                ((Activity)mContext).finish();
            }
        });

        contentHolder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cap is checked only when selecting, so deselecting always works. With 20
                // files already selected, tapping an unselected row counts 20, 20 >= 20 shows the
                // warning and nothing changes; with 19 selected, the tap makes it the 20th.
                if(!info.isSelect){
                    int count =0;
                    for (LocalFileInfo localFileInfo : list) {
                        if (localFileInfo.isSelect) {
                            count ++;
                        }
                    }
                    if (count>=20){
                        ToastUtil.showWarning(mContext, Util.getString(R.string.file_list_print_multi_max));
                        return;
                    }
                }

                // The flag and the icon are updated in place without notifying the adapter, so no
                // other row rebinds.
                info.isSelect =!info.isSelect;
                if (info.isSelect) {
                    contentHolder.iv_select.setImageResource(R.drawable.ico_selected);
                } else {
                    contentHolder.iv_select.setImageResource(R.drawable.ico_unselect);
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

        ImageView iv_delete;
        TextView tv_name;
        ImageView iv_img;
        TextView tv_time;
        ImageView iv_print;
        ImageView iv_select;


        public ContentViewHolder(View view) {
            super(view);
            iv_delete = view.findViewById(R.id.iv_delete);
            tv_name = view.findViewById(R.id.tv_name);
            iv_img = view.findViewById(R.id.iv_img);
            tv_time = view.findViewById(R.id.tv_time);
            iv_print = view.findViewById(R.id.iv_print);
            iv_select = view.findViewById(R.id.iv_select);

        }
    }
}
