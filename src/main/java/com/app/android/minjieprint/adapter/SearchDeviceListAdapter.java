/*
 * Collects the devices found by a scan and shows each one as a row with its name and address,
 * passing the tapped device to the callback. addDevice merges entries by MAC address. A known
 * address updates that entry's name, RSSI and advertising data in place, and a new address is
 * appended at the end. addDevice does not notify the RecyclerView, so callers must trigger a
 * redraw after adding. clearList empties the list and redraws. getmDevices returns the live
 * internal list, so any changes made through it change what is shown.
 */
package com.app.android.minjieprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.tool.Log;
import com.feasycom.bean.BluetoothDeviceWrapper;

import java.util.ArrayList;

/**
 * 搜索设备的适配器
 */
public class SearchDeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private CommCallBack callBack;
    /**
     * Created empty in the constructor and never reassigned, so getItemCount reads its size
     * without a null check.
     */
    private ArrayList<BluetoothDeviceWrapper> mDevices;

    public SearchDeviceListAdapter(Context context, CommCallBack callBack) {
        super();
        this.mDevices = new ArrayList<>();
        this.mContext = context;
        this.callBack = callBack;
    }

    /**
     * 数据集的数据总数量
     */
    @Override
    public int getItemCount() {
        return mDevices.size() ;
    }

    /**
     *添加设备，地址相同时只更新信息
     * @param device
     */
    public void addDevice(BluetoothDeviceWrapper device) {
        // A null device is ignored. The device's address must not be null, because equals is
        // called on it below.
        if (null == device) {
            return;
        }

        boolean droplicate = false; //是否重复
        // Linear search where the first address match wins. The existing wrapper stays at its
        // position and only its fields change. For example, a device seen again with a stronger
        // RSSI updates its row rather than adding a second one.
        for (int i = 0; i < mDevices.size(); i++) {
            if (device.getAddress().equals(mDevices.get(i).getAddress())) {
                mDevices.get(i).setName(device.getName());
                mDevices.get(i).setRssi(device.getRssi());
                mDevices.get(i).setAdvData(device.getAdvData());
                droplicate = true;
                break;
            }
        }

        if (!droplicate)  //如果没有重复
            mDevices.add(device);    //添加设备
    }

    /**
     *清除列表所有内容
     */
    public void clearList() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    /**
     *得到列表
     */
    public ArrayList<BluetoothDeviceWrapper> getmDevices() {
        return mDevices;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //加载视图
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.search_device_info, null, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ContentViewHolder viewHolder = (ContentViewHolder) holder;

        BluetoothDeviceWrapper deviceDetail = mDevices.get(position);    //得到设备详细信息
        String devName = deviceDetail.getName();    //获取设备名称
        String devAddr = deviceDetail.getAddress(); //获取设备MAC地址
        int Rssi = deviceDetail.getRssi();   //获取设备信号强度

        // Names of 30 or more characters are cut to their first 30. A 35-character name shows
        // characters 0 to 29. A null or empty name shows "unknow".
        if (devName != null && devName.length() > 0) {
            if (devName.length() >= 30)
                devName = devName.substring(0,30);
            viewHolder.tvName.setText(devName);
        }
        else
            viewHolder.tvName.setText("unknow");

        // The address is shown in brackets after the name, and a null or empty address reads "
        // (unknow)".
        if (devAddr != null && devAddr.length() > 0) {
            viewHolder.tvAddr.setText(" (" + devAddr +")");
        }
        else
            viewHolder.tvAddr.setText(" " + "(unknow)");
        // The click target is the rl_root layout rather than itemView. The listener is replaced on
        // each bind so it captures this row's device.
        viewHolder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    Log.i("test","点击");
                    callBack.onResult(deviceDetail);
                }
            }
        });
    }


    /**
     * Holds the row's views. tvRssi is looked up here but binding does not set it.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView tvRssi;
        TextView tvName;
        TextView tvAddr;
        RelativeLayout rl_root;

        //一个内部类就是一个条目得到具体信息
        public ContentViewHolder(View view) {
            super(view);
            tvRssi = view.findViewById(R.id.tv_rssi);
            tvName = view.findViewById(R.id.tv_name);
            tvAddr = view.findViewById(R.id.tv_addr);
            rl_root = view.findViewById(R.id.rl_root);
        }
    }
}
