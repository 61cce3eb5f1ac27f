/*
 * Defines the editor's element types, keyed by the Chinese type strings used in getElementList.
 * getElementList builds each panel entry by starting from getElementInfo's template and adding its
 * label and icon, so a panel item already carries that type's default size and content.
 * getElementView later maps an ElementsInfo's viewtype to the view class that draws it. Both
 * switches compare the same literal strings, so a type key must be spelled identically in all
 * three places.
 */
package com.app.android.minjieprint.manager;

import android.content.Context;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.ui.view.ElementView_Base;
import com.app.android.minjieprint.ui.view.ElementView_BarCode;
import com.app.android.minjieprint.ui.view.ElementView_Line;
import com.app.android.minjieprint.ui.view.ElementView_Picture;
import com.app.android.minjieprint.ui.view.ElementView_QRCode;
import com.app.android.minjieprint.ui.view.ElementView_Shape;
import com.app.android.minjieprint.ui.view.ElementView_Text;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器元素：面板列表、各类型的默认模板、按类型生成元素视图。尺寸单位均为 px。
 */
public class ElementManager {

    public static List<ElementsInfo> getElementList() {
        List<ElementsInfo> list = new ArrayList<>();
        list.add(item("文本", R.string.element_text, R.drawable.ico_element_text));
        list.add(item("时间", R.string.element_time, R.drawable.ico_element_time));
        list.add(item("序列号", R.string.element_serial, R.drawable.ico_element_serial));
        list.add(item("条码", R.string.element_barcode, R.drawable.ico_element_barcode));
        list.add(item("二维码", R.string.element_qrcode, R.drawable.ico_element_qrcode));
        list.add(item("形状", R.string.element_shape, R.drawable.ico_element_shape));
        list.add(item("线条", R.string.element_line, R.drawable.ico_element_line));
        list.add(item("图片", R.string.element_picture, R.drawable.ico_element_picture));
        list.add(item("扫码", R.string.element_scan, R.drawable.ico_element_scan));
        list.add(item("图像识别", R.string.element_ocr, R.drawable.ico_element_ocr));
        list.add(item("语音识别", R.string.element_voice, R.drawable.ico_element_voice));
        return list;
    }

    /**
     * Fills in the panel label and icon resources on a fresh template and leaves the type's
     * defaults untouched.
     */
    private static ElementsInfo item(String viewtype, int name, int resouce) {
        ElementsInfo info = getElementInfo(viewtype);
        info.name = name;
        info.resouce = resouce;
        return info;
    }

    /**
     * A fresh template for the type; the box is never below BaseElementView's 90 px minimum.
     */
    public static ElementsInfo getElementInfo(String viewtype) {
        // Shared defaults come first, and the switch then overrides only what differs. The text
        // type and the scan, ocr and voice entries are not listed, so they keep the base 300 x 110
        // box and the sample text.
        ElementsInfo info = new ElementsInfo();
        info.viewtype = viewtype;
        info.ypos = 10;
        info.width = 300;
        info.height = 110;
        info.fontsize = 40;
        info.text = "文本";
        info.codetype = "CODE_128";
        info.format_date = "yyyy-MM-dd";
        info.format_time = "HH:mm:ss";
        info.borderwidth = 4;
        // A switch on a String throws NullPointerException for a null viewtype, so callers must
        // pass a type. Example: the barcode key gives 420 x 160 with 28 px text shown under the
        // code. The time key keeps height 110 but widens to 460 with empty text.
        switch (viewtype) {
            case "时间":
                info.width = 460;
                info.text = "";
                break;
            case "序列号":
                info.width = 200;
                info.text = "0001";
                break;
            case "条码":
                info.width = 420;
                info.height = 160;
                info.text = "123456789012";
                info.hastext = true;
                info.fontsize = 28;
                break;
            case "二维码":
                info.width = 160;
                info.height = 160;
                info.text = "123456";
                break;
            case "形状":
                info.width = 200;
                info.height = 140;
                info.radius = 20;
                break;
            case "线条":
                info.width = 320;
                info.height = 100;
                info.padding = 10;
                break;
            case "图片":
                info.width = 160;
                info.height = 160;
                break;
        }
        return info;
    }

    /**
     * The view holds this very ElementsInfo, so edits to it show after refreshUI().
     */
    public static ElementView_Base getElementView(Context context, ElementsInfo info) {
        // Only five types get dedicated views. Every other key, including the time, serial, scan,
        // ocr and voice entries and any unknown key, falls to ElementView_Text.
        switch (info.viewtype) {
            case "条码":
                return new ElementView_BarCode(context, info);
            case "二维码":
                return new ElementView_QRCode(context, info);
            case "形状":
                return new ElementView_Shape(context, info);
            case "线条":
                return new ElementView_Line(context, info);
            case "图片":
                return new ElementView_Picture(context, info);
            default:
                return new ElementView_Text(context, info);
        }
    }
}
