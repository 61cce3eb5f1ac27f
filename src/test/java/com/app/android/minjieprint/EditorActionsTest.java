/*
 * Drives the label editor, FileEditActivity opened on label_7 in a 1000x1400 dp portrait
 * configuration, through its action row, property panel, colour popup and element palette. The
 * helpers click rows by adapter position, and add elements by tapping the palette and then
 * touching the new element to select it. After each step idle advances the main looper 50 ms so
 * posted work has run. Assertions read the selected element's ElementsInfo, which each edit
 * changes in place.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.bean.ActionInfo;
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.manager.ActionManager;
import com.app.android.minjieprint.manager.ColorManager;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.ui.activity.FileEditActivity;
import com.app.android.minjieprint.ui.view.BaseElementView;
import com.app.android.minjieprint.ui.view.Comm_PropItemView;
import com.app.android.minjieprint.ui.view.DragViewContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The label editor's actions, property panel and palette, driven through FileEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1400dp-port")
public class EditorActionsTest {
    // palette positions in ElementManager.getElementList()
    static final int TEXT = 0, BARCODE = 3;

    /**
     * A fresh screen for each test: open builds and resumes it, close destroys it.
     */
    ActivityController<FileEditActivity> controller;
    FileEditActivity activity;
    /**
     * The editing canvas: mMoveLayoutList holds its elements in the order they were added, and
     * currentView holds the selected one.
     */
    DragViewContainer canvas;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileEditActivity.class).putExtra("fileName", "label_7");
        controller = Robolectric.buildActivity(FileEditActivity.class, intent).setup();
        activity = controller.get();
        // Lets layout and posted work finish so that the palette and action rows have view holders
        // to click.
        canvas = activity.findViewById(R.id.dragviewcontainer);
        idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void actionsChangeTheSelectedElement() {
        BaseElementView box = add(TEXT);
        ElementsInfo info = box.elementView_base.elementsInfo;
        assertSame(box, canvas.currentView);

        action(R.string.edit_action_rotate);
        // Rotate turns the inner view by 90 degrees, and the property panel then shows the same
        // angle.
        assertEquals(90f, box.findViewById(R.id.add_your_view_here).getRotation(), 0f);
        action(R.string.edit_action_property);
        assertEquals("90°", prop(R.id.cpv_rotate).tv_content.getText().toString());

        int width = info.width;
        action(R.string.edit_action_zoomin);
        // Zooming in then out returns to the starting width within 1, which allows for rounding of
        // the scaled size.
        assertTrue(info.width > width);
        action(R.string.edit_action_zoomout);
        assertEquals(width, info.width, 1);

        action(R.string.edit_action_move);
        View move = activity.findViewById(R.id.view_move);
        assertEquals(View.VISIBLE, move.getVisibility());
        int x = info.xpos, y = info.ypos;
        // One step right and down, then one left and up, restores xpos and ypos exactly, so
        // opposite moves use the same amount.
        move.findViewById(R.id.tv_move_right).performClick();
        move.findViewById(R.id.tv_move_down).performClick();
        assertTrue(info.xpos > x && info.ypos > y);
        move.findViewById(R.id.tv_move_left).performClick();
        move.findViewById(R.id.tv_move_up).performClick();
        assertEquals(x, info.xpos);
        assertEquals(y, info.ypos);

        action(R.string.edit_action_copy);
        // Copy adds a second element offset 10 right and 10 down, with its own ElementsInfo and
        // the same text. Selection stays on the original, since delete then removes box and leaves
        // nothing selected.
        assertEquals(2, canvas.mMoveLayoutList.size());
        ElementsInfo copy = canvas.mMoveLayoutList.get(1).elementView_base.elementsInfo;
        assertNotSame(info, copy);
        assertEquals(info.xpos + 10, copy.xpos);
        assertEquals(info.ypos + 10, copy.ypos);
        assertEquals(info.text, copy.text);

        action(R.string.edit_action_delete);
        assertEquals(1, canvas.mMoveLayoutList.size());
        assertFalse(canvas.mMoveLayoutList.contains(box));
        assertNull(canvas.currentView);
    }

    @Test
    public void colourPopupPaintsTheElement() {
        ElementsInfo info = add(TEXT).elementView_base.elementsInfo;
        action(R.string.edit_action_color);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_propertyview).getVisibility());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView colours = popup.getContentView().findViewById(R.id.color_recycle_view);
        // The popup's list is measured and laid out at 400x400 by hand so that its rows get view
        // holders to click.
        colours.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 400, 400);
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Row 2 applies the ColorManager colour at index 2 and closes the popup.
        assertEquals(ColorManager.getInstance().getColors().get(2), info.color);
        assertFalse(popup.isShowing());

        // random pass: one coloured font tag per character of a text element
        action(R.string.edit_action_color);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_color_random).performClick();
        // Splitting html on the tag opening turns n tags into n+1 pieces, hence the minus one when
        // matching the text's length.
        assertEquals(info.text.length(), info.html.split("<font color='#").length - 1);
        assertFalse(popup.isShowing());
    }

    @Test
    public void propertyPanelEditsReachTheElement() {
        ElementsInfo text = add(TEXT).elementView_base.elementsInfo;
        action(R.string.edit_action_property);
        // A text element shows the text rows and hides the barcode rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_tiaoma).getVisibility());

        int size = text.fontsize;
        prop(R.id.cpv_fontsize).findViewById(R.id.tv_plus).performClick();
        // The plus button raises the font size by 2.
        assertEquals(size + 2, text.fontsize);
        prop(R.id.cpv_italic).performClick();
        assertTrue(text.italic);
        prop(R.id.cpv_gravity).performClick();
        // The gravity row opens a list dialog; picking item 2 sets alignment to 2 and shows that
        // option's label in the row.
        pick(2);
        assertEquals(2, text.alignment);
        assertEquals(activity.getResources().getStringArray(R.array.prop_gravity_options)[2], prop(R.id.cpv_gravity).tv_content.getText().toString());

        // a typed number, and y held at its minimum of 4
        prop(R.id.cpv_posion_x).tv_content.performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("123");
        // The x row takes a typed number through an input dialog, and the positive button commits
        // 123.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(123, text.xpos);
        prop(R.id.cpv_posion_y).findViewById(R.id.tv_minus).performClick();
        assertEquals(4, text.ypos);

        // selecting a barcode switches the open panel to the barcode rows
        ElementsInfo barcode = add(BARCODE).elementView_base.elementsInfo;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tiaoma).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_text).getVisibility());
        prop(R.id.cpv_codetype).performClick();
        // Item 4 of the code type list is EAN_13, and clicking the has-text row turns hastext off.
        pick(4);
        assertEquals("EAN_13", barcode.codetype);
        prop(R.id.cpv_hastext).performClick();
        assertFalse(barcode.hastext);
    }

    @Test
    public void actionsWithoutSelectionWarn() throws Exception {
        String warning = activity.getString(R.string.edit_btn_select_ele);
        // All eight actions that act on a selected element.
        int[] actions = {R.string.edit_action_rotate, R.string.edit_action_zoomin, R.string.edit_action_zoomout,
                R.string.edit_action_property, R.string.edit_action_move, R.string.edit_action_copy,
                R.string.edit_action_color, R.string.edit_action_delete};
        for (int name : actions) {
            // Clearing CommToast first lets every warning show, so the count rises by exactly one
            // per action.
            clearCommToast();
            int shown = ShadowToast.shownToastCount();
            action(name);
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            // The toast uses a custom view whose R.id.text holds the message.
            assertEquals(warning, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        }
        // None of the refused actions opened a panel or added an element.
        assertEquals(View.GONE, activity.findViewById(R.id.view_propertyview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_move).getVisibility());
        assertTrue(canvas.mMoveLayoutList.isEmpty());
    }

    @Test
    public void paletteIsAGridInPortraitAndARowInLandscape() {
        RecyclerView palette = activity.findViewById(R.id.recyclerview);
        // Four columns, so child 4 starts the second row and sits lower than child 0.
        assertEquals(4, ((GridLayoutManager) palette.getLayoutManager()).getSpanCount());
        assertTrue(palette.getChildAt(4).getTop() > palette.getChildAt(0).getTop());
        int itemWidth = palette.getChildAt(0).getWidth();

        RuntimeEnvironment.setQualifiers("+land");
        // The same activity instance survives the change, so the screen itself swaps the palette's
        // layout manager on rotation.
        controller.configurationChange();
        idle();
        assertSame(activity, controller.get());
        assertFalse(palette.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) palette.getLayoutManager()).getOrientation());
        // In landscape the palette is one horizontal row: more than four items sit side by side,
        // with child 4 level with child 0.
        assertTrue(palette.getHeight() > 0);
        assertTrue("one row holds several palette items", palette.getChildCount() > 4);
        assertEquals(palette.getChildAt(0).getTop(), palette.getChildAt(4).getTop());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle();
        assertEquals(4, ((GridLayoutManager) palette.getLayoutManager()).getSpanCount());
        // Back in portrait the four-column grid returns, with items as wide as before.
        assertEquals(itemWidth, palette.getChildAt(0).getWidth());
    }

    /** Adds the palette's element at position and selects it by touch. */
    private BaseElementView add(int position) {
        RecyclerView palette = activity.findViewById(R.id.recyclerview);
        palette.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The newly added element is the last one in mMoveLayoutList.
        BaseElementView box = canvas.mMoveLayoutList.get(canvas.mMoveLayoutList.size() - 1);
        // A down and an up at (5, 5) inside the element select it, as a tap would.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        return box;
    }

    private void action(int name) {
        RecyclerView actions = activity.findViewById(R.id.recyclerview_action);
        // Rows of the action list follow the order of ActionManager.getAllAction(), so the index
        // whose name matches the string resource id is the row to click.
        List<ActionInfo> list = ActionManager.getAllAction();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name == name) {
                actions.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        // An unknown action name fails the test instead of clicking nothing.
        throw new AssertionError("no action " + name);
    }

    private Comm_PropItemView prop(int id) {
        return activity.findViewById(id);
    }

    private void pick(int index) {
        // Clicks item index in the list of the latest dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        idle();
    }

    /** CommToast drops a message while its previous toast is still up. */
    private void clearCommToast() throws Exception {
        // The static toast field is set to null by reflection so that the next message is shown.
        Field toast = CommToast.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
    }

    private void idle() {
        // Fifty milliseconds of fake time run posted work and short delayed tasks on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
