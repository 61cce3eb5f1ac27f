package com.app.android.minjieprint.bean;

public class PrintSettingInfo {
    /** 0：模式1 1：模式2 2：模式3 */
    public int type;
    /** 0：按键触发 1：连续触发 */
    public int trigger_mode;
    public int message_delay;
    /** 0：1200 1：600 */
    public int printing_precision;
}
