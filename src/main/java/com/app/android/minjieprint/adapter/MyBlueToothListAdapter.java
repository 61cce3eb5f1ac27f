/*
 * Lists classic BluetoothDevice objects with their name, address and bond state, and reports a
 * tapped device through the callback. While binding, each row logs the device's service UUIDs and
 * major device class, writes "name  (address)" with 未知 as the fallback name, and picks its status
 * display from getBondState. Bonded and unbonded devices show a grey status text. A device that is
 * bonding instead shows the loading layout with a spinning icon. startRefrsh and stopRefrsh start
 * and clear that rotation on the row's icon, and every bind calls one of them for the three bond
 * states.
 */
package com.app.android.minjieprint.adapter;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.ParcelUuid;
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
import com.app.android.minjieprint.tool.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表Adapter
 */
public class MyBlueToothListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, but setData can replace it with null. getItemCount then reports
     * zero rows.
     */
    List<BluetoothDevice> list = new ArrayList<>();//蓝牙设备数据集
    Context mContext;
    CommCallBack callBack;//回调接口

    public MyBlueToothListAdapter(Context context, CommCallBack callBack){
        this.mContext = context;
        this.callBack = callBack;
    }

    /**
     * Keeps the caller's list reference and redraws every row. A device whose bond state changes
     * shows its new state only after a notify call leads to a rebind.
     */
    public void setData(List<BluetoothDevice> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_bluetoothlist, null, false);
        return new MyBlueToothListAdapter.ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MyBlueToothListAdapter.ContentViewHolder contentViewHolder = (MyBlueToothListAdapter.ContentViewHolder) viewHolder;
        BluetoothDevice info = list.get(position);

        //打印设备的UUID
        ParcelUuid[] data = info.getUuids();
        // getUuids returns null when the device's UUIDs are not known, so the loop runs only when
        // there is an array. Logging is all it does.
        if(data != null){
            for(int i=0;i<data.length;i++){
                Log.i("Uuids:" + data[i].getUuid());
            }
        }

        // The major class is only logged here and does not change the row. getBluetoothClass
        // returns null when the class is unavailable, so it is checked before logging too.
        BluetoothClass btclass = info.getBluetoothClass();//设备种类值
        if(btclass != null){
            int deviceClass = btclass.getMajorDeviceClass();
            Log.i("deviceClass:" + deviceClass);
        }
        // A device named P with address A shows "P  (A)". A null or empty name shows 未知 in place
        // of P.
        contentViewHolder.tv_text.setText((TextUtils.isEmpty(info.getName()) ? "未知" : info.getName()) + "  (" + info.getAddress() + ")");

        // Both status views start hidden and the text starts empty on every bind. Each branch then
        // reveals only what its state needs, so a recycled holder never keeps a previous row's
        // status or spinner.
        String text = "";
        contentViewHolder.tv_statu.setVisibility(View.GONE);
        contentViewHolder.ll_loading.setVisibility(View.GONE);

        if(info.getBondState() == BluetoothDevice.BOND_BONDED){//已配对
            contentViewHolder.tv_statu.setTextColor(Color.parseColor("#666666"));
            contentViewHolder.tv_statu.setVisibility(View.VISIBLE);
            // Clears any rotation left over from when this recycled holder showed a bonding
            // device.
            stopRefrsh(contentViewHolder.iv_loading);
            text = "已配对";
        }else if(info.getBondState() == BluetoothDevice.BOND_BONDING){//配对中
            contentViewHolder.tv_statu.setTextColor(Color.parseColor("#999999"));
            contentViewHolder.ll_loading.setVisibility(View.VISIBLE);
            // During bonding the status text stays hidden and only the loading layout with the
            // spinning icon is shown. The colour set above applies once the text is shown again.
            startRefrsh(contentViewHolder.iv_loading);
        }else if(info.getBondState() ==  BluetoothDevice.BOND_NONE){//未配对
            contentViewHolder.tv_statu.setTextColor(Color.parseColor("#999999"));
            contentViewHolder.tv_statu.setVisibility(View.VISIBLE);
            stopRefrsh(contentViewHolder.iv_loading);
            text = "未配对";
        }
        // Set after the branches, so the bonding case writes the empty string over any older
        // status text.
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
         * Looks up the four views once per holder so binding only changes their content.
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
            // A linear interpolator makes the 500 ms turn from 0 to 360 degrees about the view's
            // centre run at even speed. The endless repeats therefore join without slowing at each
            // restart.
            rotateAnimation.setInterpolator(new LinearInterpolator());
            //开始动画
            view.startAnimation(rotateAnimation);
    }

    //停止刷新动画
    private void stopRefrsh(View view){
            // Removes whatever animation is on the view. This is called for the bonded and
            // unbonded states so a reused icon stops spinning.
            view.clearAnimation();
    }
}
