/*
 * Tree of icon groups: each group holds its icons, nested child groups and a UI expansion flag.
 */
package com.app.android.minjieprint.responce;

import com.app.android.minjieprint.bean.LogoInfo;

import java.util.List;

public class GetLogListResponce extends BaseResponce {
    public List<LogoGroup> data;

    public static class LogoGroup {
        public String groupName;
        public List<LogoInfo> logoList;
        public List<LogoGroup> childList;
        public boolean isSelect;//是否展开
    }
}
