/*
 * Pairs an id with a display name for the pick lists and the language list.
 */
package com.app.android.minjieprint.bean;

public class CommObjectInfo {
    public String id;
    public String name;

    public CommObjectInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
