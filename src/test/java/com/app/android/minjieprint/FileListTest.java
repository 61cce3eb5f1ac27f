/*
 * Drives the label editor, home screen and file list under Robolectric, checking what each screen
 * stores through LitePal and which activity it starts next. Every screen is built through open,
 * which records its controller so tearDown can pause, stop and destroy it, and drains the main
 * looper so posted work has run before assertions. Rows are reached through row, which forces a
 * measure and layout so the holder for a position exists. The static
 * BlueToothListFragment.isConnected flag and this test's EventBus registration are shared with the
 * app, so tearDown resets both after each test.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.event.Event_MultiFile_Print;
import com.app.android.minjieprint.ui.activity.FileEditActivity;
import com.app.android.minjieprint.ui.activity.FileListActivity;
import com.app.android.minjieprint.ui.activity.HomeActivity;
import com.app.android.minjieprint.ui.fragment.BlueToothListFragment;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.app.android.minjieprint.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Saving labels in the editor, the file list screen and its multi-select print. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    /**
     * Controllers of every activity opened in the current test, in opening order; tearDown walks
     * them all.
     */
    List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Multi-file print events received through onEvent while this test is registered with
     * EventBus.
     */
    List<Event_MultiFile_Print> posted = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        // The flag is static, so a value set by one test would otherwise carry into the next.
        BlueToothListFragment.isConnected = false;
    }

    /**
     * Only receives events while registered, which the multi-select test does before opening the
     * list.
     */
    @Subscribe
    public void onEvent(Event_MultiFile_Print event) {
        posted.add(event);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume before its controller is kept.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        // Runs work the activity posted to the main looper during startup, such as loading its
        // list, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Opens the label in the editor, optionally adds a text element from the palette, saves. */
    void editAndSave(String name, boolean addText) {
        FileEditActivity edit = open(FileEditActivity.class, new Intent().putExtra("fileName", name));
        if (addText) {
            // Palette row 0 is the element this test treats as text; the 100 ms idle lets the
            // editor add it before saving.
            row(edit.findViewById(R.id.recyclerview), 0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The title bar's right image acts as the save button.
        edit.findViewById(R.id.public_title_right_img).performClick();
    }

    /**
     * Labels F0..F(count-1) get sort values in reverse, so F0 has the highest sort; with count 3,
     * F2 gets sort 0 and is listed first. All share one timestamp and a snapshot image taken from
     * the app's drawables.
     */
    static void seed(int count) {
        for (int i = 0; i < count; i++) {
            LocalFileInfo info = new LocalFileInfo();
            info.filename = "F" + i;
            info.sort = count - 1 - i;
            info.timestamp = "1700000000000";
            info.snapshot = new File("src/main/res/drawable/ico_selected.png").getAbsolutePath();
            info.save();
        }
    }

    static View row(RecyclerView rv, int position) {
        // Scrolling alone does not lay the row out; the measure and layout below, at the view's
        // current size, create its holder so findViewHolderForAdapterPosition finds it.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads each row's name in adapter order, laying every position out through row first.
     */
    static List<String> rowNames(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(rv, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Long-press on a row, then drag it down by one row height and let go. */
    static void dragDownOneRow(RecyclerView rv, View from) {
        // All events share this down time, as one gesture needs.
        long t = SystemClock.uptimeMillis();
        float x = from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second after the down event starts the long-press drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Six moves of a quarter row height each bring the finger 1.5 rows down, past the middle
        // of the second row.
        for (int step = 1; step <= 6; step++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * from.getHeight() * 0.25f, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + from.getHeight() * 1.5f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void editorSavesALabel_homeAndEditorFindItAgainByName() {
        // Adding a text element puts that element's type name into the saved view string, checked
        // below.
        editAndSave("L1", true);
        List<LocalFileInfo> saved = DataSupport.findAll(LocalFileInfo.class);
        assertEquals(1, saved.size());
        assertEquals("L1", saved.get(0).filename);
        assertTrue(new File(saved.get(0).snapshot).exists());
        assertTrue(Long.parseLong(saved.get(0).timestamp) > 0);
        assertTrue(saved.get(0).viewStr.contains("文本"));

        // the editor finds L1 by name, so a second save updates the same row
        editAndSave("L1", false);
        editAndSave("L2", true);
        // L1 was saved twice yet only two rows exist, and L2 comes second with sort 1.
        saved = DataSupport.order("sort asc").find(LocalFileInfo.class);
        assertEquals(2, saved.size());
        assertEquals("L2", saved.get(1).filename);
        assertEquals(1, saved.get(1).sort);

        HomeActivity home = open(HomeActivity.class, new Intent());
        // With labels stored, home shows the canvas, and its snapshot opens the label with the
        // lowest sort, L1.
        assertEquals(View.VISIBLE, home.findViewById(R.id.scrollview_canvas).getVisibility());
        home.findViewById(R.id.iv_snap).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(FileEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("L1", edit.getStringExtra("fileName"));
    }

    @Test
    public void fileListShowsLabelsBySort_opensReordersAndDeletes() {
        seed(3);
        HomeActivity home = open(HomeActivity.class, new Intent());
        home.findViewById(R.id.ll_file_list).performClick();
        Intent toList = shadowOf(home).getNextStartedActivity();

        FileListActivity list = open(FileListActivity.class, toList);
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        // seed(3) gave F2 sort 0 and F0 sort 2, so the list shows F2, F1, F0.
        assertEquals("[F2, F1, F0]", rowNames(rv).toString());
        View first = row(rv, 0);
        assertEquals(DateUtil.getDateFromTimeLine(1700000000000L), ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.iv_img)).getDrawable());

        first.performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals("F2", toEdit.getStringExtra("fileName"));
        // Opening a label for editing also finishes the list screen.
        assertTrue(list.isFinishing());

        // long-press drag of the first row onto the second; the order is kept after a reload
        list = open(FileListActivity.class, toList);
        rv = list.findViewById(R.id.recyclerview);
        // Dragging row 0 down swaps the first two rows, and reopening the list reads the same
        // order back from storage.
        dragDownOneRow(rv, row(rv, 0));
        assertEquals("[F1, F2, F0]", rowNames(rv).toString());
        list = open(FileListActivity.class, toList);
        rv = list.findViewById(R.id.recyclerview);
        assertEquals("[F1, F2, F0]", rowNames(rv).toString());

        // delete asks first; only OK deletes and reloads
        row(rv, 0).findViewById(R.id.iv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the prompt; all three labels remain.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, DataSupport.findAll(LocalFileInfo.class).size());
        // Each pass deletes whatever is at row 0; after the first, F1 is gone and F2, F0 remain.
        for (int i = 0; i < 3; i++) {
            row(rv, 0).findViewById(R.id.iv_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 0) {
                assertEquals("[F2, F0]", rowNames(rv).toString());
            }
        }
        assertEquals(0, DataSupport.findAll(LocalFileInfo.class).size());
        MultiStateView state = list.findViewById(R.id.multiplestatusView);
        // With no labels left the list switches to its empty state.
        assertEquals(MultiStateView.ViewState.EMPTY, state.getViewState());
    }

    @Test
    public void multiSelectNeedsAPrinter_selectsAtMost20_andPostsThem() {
        // 21 labels, one more than the selection limit; by sort, F20 sits at row 0 and F0 at row
        // 20.
        seed(21);
        EventBus.getDefault().register(this);
        FileListActivity list = open(FileListActivity.class, new Intent());
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        View print = list.findViewById(R.id.csb_print);
        TextView toggle = list.findViewById(R.id.tv_right_text);

        // Without a connected printer the toggle only shows the connect prompt and the print
        // button stays hidden.
        toggle.performClick();
        assertEquals(list.getString(R.string.bluetooth_connect_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, print.getVisibility());

        // the flag BlueToothListFragment keeps from the printer SDK's connection state
        BlueToothListFragment.isConnected = true;
        toggle.performClick();
        assertEquals(View.VISIBLE, print.getVisibility());
        assertEquals(list.getString(R.string.comm_cancel), toggle.getText().toString());
        // Rows 0 to 19 select F20 down to F1; the click on row 20 (F0) is refused with the limit
        // toast.
        for (int i = 0; i < 21; i++) {
            row(rv, i).performClick();
        }
        assertEquals(list.getString(R.string.file_list_print_multi_max), ShadowToast.getTextOfLatestToast());
        // Deselecting F20 frees a place, so the click on row 20 then selects F0, leaving 20 labels
        // with F0 and without F20.
        row(rv, 0).performClick();
        row(rv, 20).performClick();

        // Printing posts exactly one event carrying the selection and finishes the list.
        print.performClick();
        assertEquals(1, posted.size());
        List<String> names = new ArrayList<>();
        for (LocalFileInfo info : posted.get(0).localFileInfos) {
            names.add(info.filename);
        }
        assertEquals(20, names.size());
        assertTrue(names.contains("F0") && !names.contains("F20"));
        assertTrue(list.isFinishing());
    }
}
