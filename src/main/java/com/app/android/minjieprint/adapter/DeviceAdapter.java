/*
 * Lists scanned Bluetooth devices, writing each device's name and address into its row, with
 * fallback text when either value is missing.
 */
package com.app.android.minjieprint.adapter;

import com.app.android.minjieprint.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.feasycom.bean.BluetoothDeviceWrapper;

public class DeviceAdapter extends BaseQuickAdapter<BluetoothDeviceWrapper, BaseViewHolder> {

    public DeviceAdapter() {
        super(R.layout.search_device_info);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDeviceWrapper item) {
        if (item != null) {
            String name = item.getName();
            if (name != null && name.length() > 0) {
                // A 35-character name is cut to its first 30 characters, and a name of exactly 30
                // is kept whole.
                if (name.length() >= 30) {
                    name = name.substring(0, 30);
                }
            } else {
                name = "Unknown Device";
            }
            String address = item.getAddress();
            if (address != null && address.length() > 0) {
                // An address that is present is shown wrapped in parentheses, and a null or empty
                // one becomes "Unknown address".
                address = "(" + address + ")";
            } else {
                address = "Unknown address";
            }
            helper.setText(R.id.tv_name, name)
                    .setText(R.id.tv_addr, address);
        }

    }
}
