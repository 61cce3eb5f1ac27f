/*
 * Carries a list of saved labels, as LocalFileInfo objects, in one event.
 */
package com.app.android.minjieprint.event;

import com.app.android.minjieprint.bean.LocalFileInfo;

import java.util.List;

public class Event_MultiFile_Print {
    public List<LocalFileInfo> localFileInfos;
}
