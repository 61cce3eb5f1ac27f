/*
 * Builds the edit screen's action menu: nine entries, each pairing a label string resource with
 * its icon drawable, in the order property, color, move, rotate, zoom in, zoom out, copy, delete,
 * print.
 */
package com.app.android.minjieprint.manager;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.ActionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页操作菜单
 */
public class ActionManager {

    public static List<ActionInfo> getAllAction() {
        // A new list is built on every call, so a caller can reorder or trim its copy without
        // changing what the next caller gets.
        List<ActionInfo> list = new ArrayList<>();
        list.add(new ActionInfo(R.string.edit_action_property, R.drawable.ico_action_property));
        list.add(new ActionInfo(R.string.edit_action_color, R.drawable.ico_action_color));
        list.add(new ActionInfo(R.string.edit_action_move, R.drawable.ico_action_move));
        list.add(new ActionInfo(R.string.edit_action_rotate, R.drawable.ico_action_rotate));
        list.add(new ActionInfo(R.string.edit_action_zoomin, R.drawable.ico_action_zoomin));
        list.add(new ActionInfo(R.string.edit_action_zoomout, R.drawable.ico_action_zoomout));
        list.add(new ActionInfo(R.string.edit_action_copy, R.drawable.ico_action_copy));
        list.add(new ActionInfo(R.string.edit_action_delete, R.drawable.ico_action_delete));
        list.add(new ActionInfo(R.string.edit_action_print, R.drawable.ico_action_print));
        return list;
    }
}
