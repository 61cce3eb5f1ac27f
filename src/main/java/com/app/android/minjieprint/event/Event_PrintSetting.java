/*
 * Wraps one PrintSettingInfo so it can travel as a single event.
 */
package com.app.android.minjieprint.event;

import com.app.android.minjieprint.bean.PrintSettingInfo;

public class Event_PrintSetting {
    public PrintSettingInfo printSettingInfo;
}
