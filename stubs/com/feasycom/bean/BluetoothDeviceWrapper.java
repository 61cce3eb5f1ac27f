// Stand-in for the printer maker's Bluetooth SDK class com.feasycom.bean.BluetoothDeviceWrapper:
// one device found by a scan (name, address, signal, advertising data).
package com.feasycom.bean;

import java.io.Serializable;

public class BluetoothDeviceWrapper implements Serializable {
    public String name;
    public String address;
    public int rssi;
    public byte[] advData;

    public BluetoothDeviceWrapper(String address, String name, int rssi) {
        this.address = address;
        this.name = name;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getAdvData() {
        return advData;
    }

    public void setAdvData(byte[] advData) {
        this.advData = advData;
    }
}
