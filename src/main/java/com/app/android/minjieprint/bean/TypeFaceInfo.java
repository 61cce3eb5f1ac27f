/*
 * Names a font and the asset path of its file, both set once at construction.
 */
package com.app.android.minjieprint.bean;

public class TypeFaceInfo {
    public String name;
    /** Path inside the app's assets. */
    public String filePath;

    public TypeFaceInfo(String name, String filePath) {
        this.name = name;
        this.filePath = filePath;
    }
}
