/*
 * Offers the two language choices and persists the chosen code in SPUtil. getCurrentLanguge maps
 * the stored code to a Locale, and anything other than "en", including a missing or unknown value,
 * gives Chinese.
 */
package com.app.android.minjieprint.manager;

import com.app.android.minjieprint.MyApplication;
import com.app.android.minjieprint.bean.CommObjectInfo;
import com.app.android.minjieprint.tool.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语言管理：简体中文（默认）和 English，选择保存在 SPUtil 的 "Languge" 键中。
 * 列表项的 id 是 Locale 的语言代码（"zh" / "en"），name 是显示名。
 */
public class LangugeManager {
    public static final String KEY_LANGUGE = "Languge";
    public static final String LANGUGE_CHINESE = "zh";
    public static final String LANGUGE_ENGLISH = "en";

    public static List<CommObjectInfo> getAllLanguge() {
        List<CommObjectInfo> list = new ArrayList<>();
        list.add(new CommObjectInfo(LANGUGE_CHINESE, "简体中文"));
        list.add(new CommObjectInfo(LANGUGE_ENGLISH, "English"));
        return list;
    }

    public static Locale getCurrentLanguge() {
        String id = SPUtil.getStringValue(MyApplication.context, KEY_LANGUGE, LANGUGE_CHINESE);
        return LANGUGE_ENGLISH.equals(id) ? Locale.ENGLISH : Locale.CHINESE;
    }

    public static void setCurrentLanguge(String id) {
        // Only stores the code, without checking it against getAllLanguge; nothing here changes
        // the running locale.
        SPUtil.putValue(MyApplication.context, KEY_LANGUGE, id);
    }
}
