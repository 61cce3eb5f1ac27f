// Stand-in for the printer maker's Bluetooth SDK interface com.feasycom.controler.FscSppApi:
// classic Bluetooth scan plus one SPP (RFCOMM) link to a printer.
package com.feasycom.controler;

public interface FscSppApi {
    void initialize();

    void setCallbacks(FscSppCallbacksImp callbacks);

    /** Pause in milliseconds between the chunks that send writes. */
    void setSendInterval(int millis);

    boolean isBtEnabled();

    void startScan(int millis);

    void stopScan();

    void connect(String address);

    void disconnect();

    boolean isConnected();

    void send(byte[] data);
}
