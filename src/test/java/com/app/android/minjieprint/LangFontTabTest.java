/*
 * Robolectric tests that render with native graphics and drive real screens. They cover four
 * flows: switching the language to the second list entry, picking a font for a selected text
 * element in the editor, moving between the bottom tabs of the main screen, and opening the
 * template screen. Activities opened through open() are recorded in opened so tearDown can end
 * them after each test. After each step the main looper is idled so that posted layout, adapter
 * and lifecycle work has run before the next assertion.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.adapter.FontListAdapter;
import com.app.android.minjieprint.bean.ActionInfo;
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.manager.ActionManager;
import com.app.android.minjieprint.ui.activity.A_ModelActivity;
import com.app.android.minjieprint.ui.activity.FileEditActivity;
import com.app.android.minjieprint.ui.activity.FontManagerActivity;
import com.app.android.minjieprint.ui.activity.LangugeListActivity;
import com.app.android.minjieprint.ui.activity.SettingActivity;
import com.app.android.minjieprint.ui.view.BaseElementView;
import com.app.android.minjieprint.ui.view.DragViewContainer;
import com.app.android.minjieprint.ui.view.MyBottomTabView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LangFontTabTest {
    /**
     * Controllers whose activities must be ended after the test; anything built without being
     * added here stays alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * setup() takes the activity through create, start, resume and visible, and idle() then drains
     * posted work. A caller therefore gets a laid-out screen whose RecyclerViews already have
     * holders.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    @After
    public void tearDown() {
        // Each activity is taken back down in lifecycle order, pause, then stop, then destroy, in
        // the order the activities were opened.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs every task already queued on the main looper, so callbacks posted by the code under
     * test take effect before the test checks anything.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Only positions the list has already laid out have a holder. For any other position
     * findViewHolderForAdapterPosition returns null and this line throws.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void choosingEnglishClosesTheListAndRecreatesOpenScreensInEnglish() {
        // The fonts screen is built directly and left open behind the language list, so the test
        // can see how the language choice affects a screen that is already open.
        ActivityController<FontManagerActivity> fonts = Robolectric.buildActivity(FontManagerActivity.class).setup();
        opened.add(fonts);
        assertEquals("字体管理", title(fonts.get()));
        LangugeListActivity languages = open(LangugeListActivity.class, null);
        // At the start only row 0 shows its selection mark.
        assertEquals(View.VISIBLE, row(languages, 0).findViewById(R.id.tv_select).getVisibility());
        assertEquals(View.INVISIBLE, row(languages, 1).findViewById(R.id.tv_select).getVisibility());

        row(languages, 1).performClick();
        idle();

        assertTrue(languages.isFinishing());
        // The fonts screen that was open before shows its title in English once the choice has
        // been made.
        assertEquals("Fonts", title(fonts.get()));
        // A newly opened list is titled in English and marks row 1, so the choice is kept beyond
        // the screen it was made on.
        LangugeListActivity again = open(LangugeListActivity.class, null);
        assertEquals("Language", title(again));
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.tv_select).getVisibility());
    }

    /**
     * Scrolling and idling first makes the row get bound even when it starts off-screen, which the
     * two-argument row cannot do.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view must already be laid out. createBitmap throws when the width or height is zero.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void pickedFontLandsOnTheSelectedTextElementAndRedrawsIt() throws Exception {
        FileEditActivity editor = open(FileEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileEditActivity.class).putExtra("fileName", "fonts"));
        // After this click the canvas must hold an element at index 0, which is read as box.
        row(editor, R.id.recyclerview, 0).performClick();
        idle();
        DragViewContainer canvas = editor.findViewById(R.id.dragviewcontainer);
        BaseElementView box = canvas.mMoveLayoutList.get(0);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        // The tap is dispatched through the decor view, so the whole touch path runs. Both events
        // fall 20 px inside the box's top-left corner, and the up event comes 10 ms after the
        // down.
        long t = SystemClock.uptimeMillis();
        View window = editor.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        List<ActionInfo> actions = ActionManager.getAllAction();
        // A row's adapter position in recyclerview_action matches the index of its action in
        // getAllAction(), so i serves as both.
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).name == R.string.edit_action_property) {
                row(editor, R.id.recyclerview_action, i).performClick();
            }
        }
        // the bundled fonts have no Chinese glyphs, so the default text "文本" would look the same
        box.elementView_base.elementsInfo.text = "Label 123";
        // The element is refreshed and the looper idled so the new text is drawn before the
        // baseline bitmap is taken.
        box.refresh();
        idle();
        Bitmap before = draw(box.elementView_base);

        editor.findViewById(R.id.cpv_fontname).performClick();
        // Robolectric records the started intent without launching anything, so the test opens
        // FontManagerActivity itself with that intent.
        FontManagerActivity fonts = open(FontManagerActivity.class, shadowOf(editor).getNextStartedActivity());
        for (int i = 0; i < 3; i++) {
            View item = row(fonts, R.id.recyclerview, i);
            TextView name = item.findViewById(R.id.tv_name), preview = item.findViewById(R.id.tv_text);
            long end = System.currentTimeMillis() + 5000;
            // The loop polls in real time for up to 5 s, sleeping 20 ms and idling each time. A
            // preview typeface that is still identical to the name's typeface means the row's font
            // has not been applied yet.
            while (preview.getTypeface() == name.getTypeface() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                idle();
            }
            assertTrue(name.getText() + " previewed in its font", preview.getTypeface() != name.getTypeface());
        }
        // a row rebound to another font before its first font has loaded keeps the second one only
        RecyclerView list = fonts.findViewById(R.id.recyclerview);
        FontListAdapter adapter = (FontListAdapter) list.getAdapter();
        // A separate holder lets the test control exactly when binds happen and when posted
        // results are delivered.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        TextView name = holder.itemView.findViewById(R.id.tv_name), preview = holder.itemView.findViewById(R.id.tv_text);
        idle();
        adapter.bindViewHolder(holder, 0);
        // The loop spins until something is queued on the main looper, which is taken as the
        // result of font 0's load arriving.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        adapter.bindViewHolder(holder, 2); // the first font's load is done and waits on the main thread
        // Only the pending result for font 0 runs. Because the holder has since been bound to
        // position 2, the preview must keep the name's typeface.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue("stale font not applied", preview.getTypeface() == name.getTypeface());
        // Row 1 is checked to be DejaVu Serif first, so the later check on fontname compares
        // against the font that was actually clicked.
        assertEquals("DejaVu Serif", ((TextView) row(fonts, R.id.recyclerview, 1).findViewById(R.id.tv_name)).getText().toString());
        row(fonts, R.id.recyclerview, 1).performClick();
        idle();

        assertTrue(fonts.isFinishing());
        ElementsInfo info = box.elementView_base.elementsInfo;
        assertEquals("DejaVu Serif", info.fontname);
        // The element's rendering must change from the baseline taken before the font was picked.
        assertFalse(before.sameAs(draw(box.elementView_base)));
    }

    @Test
    public void bottomTabsOpenOnTheFirstPageAndSwitchPages() {
        MainActivity main = open(MainActivity.class, null);
        // The test finds the pages by the fragment tags "0" and "1", which match the tab
        // positions.
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(first.isVisible());
        assertTrue(first.getView().findViewById(R.id.tv_file_list).isShown());

        MyBottomTabView tabs = main.findViewById(R.id.mybottomtabview);
        tabs.getChildAt(1).performClick();
        idle();
        Fragment second = main.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(second.isVisible());
        assertFalse(first.isVisible());
        second.getView().findViewById(R.id.tv_setting).performClick();
        // SettingActivity is only recorded as started, so the test checks the intent's class name
        // instead of a screen.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tabs.getChildAt(0).performClick();
        idle();
        assertTrue(first.isVisible());
        assertFalse(second.isVisible());
    }

    @Test
    public void templateScreenOpensWithTitleAndList() {
        A_ModelActivity model = open(A_ModelActivity.class, null);
        assertEquals("模板", title(model));
        assertTrue(model.findViewById(R.id.recyclerview).isShown());
    }
}
