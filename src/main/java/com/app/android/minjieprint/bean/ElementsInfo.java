package com.app.android.minjieprint.bean;

/**
 * One element of a label. Stored as Gson JSON in LocalFileInfo.viewStr, so only plain fields.
 */
public class ElementsInfo {
    /** Chinese type key: 文本, 时间, 序列号, 条码, 二维码, 形状, 线条, 图片, 扫码, 图像识别, 语音识别 */
    public String viewtype;
    /** Palette label (string resource id) and icon (drawable resource id). */
    public int name;
    public int resouce;

    public String text;
    public String html;
    public String color = "#000000";
    public int xpos;
    public int ypos;
    public int width;
    public int height;
    public String imgLocalPath;

    public String fontname;
    public int fontsize;
    public int kerning;
    public int alignment;
    public boolean italic;
    public boolean underscore;
    public boolean deleteline;
    /** Rotation in quarter turns, 0..3. */
    public int orientation;

    public boolean hastext;
    public String codetype;
    public int correction;

    public int rectStyle;
    public boolean fill;
    public int borderwidth;
    public int radius;

    public int lineStyle;
    public int padding;

    public int date_migration;
    public String format_date;
    public String format_time;
}
