/*
 * Returns a fresh list of three bundled fonts, each pairing a display name with its path under the
 * assets folder, for loading by asset path.
 */
package com.app.android.minjieprint.manager;

import com.app.android.minjieprint.bean.TypeFaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置字体，文件在 assets/fonts/ 下。
 */
public class TypeFaceManager {

    public static List<TypeFaceInfo> getTypeFaceInfo() {
        List<TypeFaceInfo> list = new ArrayList<>();
        list.add(new TypeFaceInfo("DejaVu Sans", "fonts/DejaVuSans.ttf"));
        list.add(new TypeFaceInfo("DejaVu Serif", "fonts/DejaVuSerif.ttf"));
        list.add(new TypeFaceInfo("DejaVu Sans Mono", "fonts/DejaVuSansMono.ttf"));
        return list;
    }
}
