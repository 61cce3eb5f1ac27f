/*
 * Lists devices found through the feasycom Bluetooth library as BluetoothDeviceWrapper objects and
 * passes the tapped wrapper to callBack.onResult. Each row shows "name  (address)", using the
 * string resource bluetooth_list_unknown when the name is empty. It inflates the same
 * item_bluetoothlist layout as MyBlueToothListAdapter, but every bind hides both the status text
 * and the loading layout, so no bond state is shown. The whole list is supplied at once through
 * setData.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.util.Util;
import com.feasycom.bean.BluetoothDeviceWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配新的feasy蓝牙aar
 */
public class MyBlueToothListAdapter_New extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty but can be replaced with null by setData. getItemCount then returns zero.
     */
    List<BluetoothDeviceWrapper> list = new ArrayList<>();//蓝牙设备数据集
    Context mContext;
    CommCallBack callBack;//回调接口

    public MyBlueToothListAdapter_New(Context context, CommCallBack callBack){
        this.mContext = context;
        this.callBack = callBack;
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws every row.
     */
    public void setData(List<BluetoothDeviceWrapper> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_bluetoothlist, null, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) viewHolder;
        BluetoothDeviceWrapper info = list.get(position);

        // The fallback name comes from a string resource through Util.getString, so it follows the
        // app's language.
        contentViewHolder.tv_text.setText((TextUtils.isEmpty(info.getName()) ? Util.getString(R.string.bluetooth_list_unknown) : info.getName()) + "  (" + info.getAddress() + ")");

        // Both status views are hidden and the status text is emptied on every bind. A recycled
        // holder therefore never shows an earlier state.
        String text = "";
        contentViewHolder.tv_statu.setVisibility(View.GONE);
        contentViewHolder.ll_loading.setVisibility(View.GONE);

        contentViewHolder.tv_statu.setText(text);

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

        TextView tv_text, tv_statu;
        LinearLayout ll_loading;
        ImageView iv_loading;

        /**
         * Looks up the same four view ids as the classic adapter, because both adapters use the
         * same row layout.
         */
        public ContentViewHolder(View view) {
            super(view);
            tv_text = view.findViewById(R.id.tv_text);
            tv_statu = view.findViewById(R.id.tv_statu);
            ll_loading = view.findViewById(R.id.ll_loading);
            iv_loading = view.findViewById(R.id.iv_loading);
        }
    }

    //开始刷新动画
    private void startRefrsh(View view){
            //创建RotateAnimation对象
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            //设置动画持续时间
            rotateAnimation.setDuration(500);
            //无限重复
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            // Linear interpolation keeps the 500 ms full turn at even speed, so the infinite
            // repeats run without easing at each restart.
            rotateAnimation.setInterpolator(new LinearInterpolator());
            //开始动画
            view.startAnimation(rotateAnimation);
    }

    //停止刷新动画
    private void stopRefrsh(View view){
            // Stops the rotation that startRefrsh started on the same view.
            view.clearAnimation();
    }


}
