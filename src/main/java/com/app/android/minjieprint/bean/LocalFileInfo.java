package com.app.android.minjieprint.bean;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * One saved label. Stored in the local database; views and isSelect live only at run time.
 */
public class LocalFileInfo extends DataSupport {
    public String filename;
    /** Position in the file list ("sort asc"). */
    public int sort;
    /** Save time in milliseconds, as text. */
    public String timestamp;
    /** Path of the PNG snapshot. */
    public String snapshot;
    /** Gson JSON of views: the stored form of the elements. */
    public String viewStr;
    /** Counter behind the serial-number element. */
    public int serialNumber;

    public transient List<ElementsInfo> views;
    public transient boolean isSelect;
}
