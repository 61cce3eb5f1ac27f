/*
 * Holds a logo's name and its icon string as plain public fields.
 */
package com.app.android.minjieprint.bean;

public class LogoInfo {
    public String name;
    public String icon;
}
