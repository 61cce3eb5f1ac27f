package com.app.android.minjieprint.bean;

/**
 * One editor action: name is a string resource id, resource a drawable resource id.
 */
public class ActionInfo {
    public int name;
    public int resource;

    public ActionInfo(int name, int resource) {
        this.name = name;
        this.resource = resource;
    }
}
