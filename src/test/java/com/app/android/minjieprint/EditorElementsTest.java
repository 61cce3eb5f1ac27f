/*
 * Drives the label editor through its real views under Robolectric. Each test opens
 * FileEditActivity with a file name and adds elements by tapping palette rows. It then touches,
 * rotates, zooms or saves them and checks the element's ElementsInfo, the saved LocalFileInfo
 * record, or pixels of the drawn canvas and the saved snapshot. Every helper step runs the main
 * looper afterwards, so posted UI work has finished before the next assertion. Drawn codes are
 * checked by cutting them out, framing them in white and reading them back with ZXing.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.bean.ActionInfo;
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.event.Event_CurrentFile;
import com.app.android.minjieprint.manager.ActionManager;
import com.app.android.minjieprint.ui.activity.FileEditActivity;
import com.app.android.minjieprint.ui.view.BaseElementView;
import com.app.android.minjieprint.ui.view.Comm_PropItemView;
import com.app.android.minjieprint.ui.view.DragViewContainer;
import com.app.android.minjieprint.util.ImageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorElementsTest {

    // palette positions (ElementManager.getElementList order)
    static final int TEXT = 0, SERIAL = 2, BARCODE = 3, QRCODE = 4, SHAPE = 5;

    /**
     * Each controller that open starts is kept here, so tearDown can close every activity of the
     * test, including the second and third editors some tests open.
     */
    List<ActivityController<FileEditActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<FileEditActivity> c : controllers) {
            // The calls follow the lifecycle order an activity expects when it leaves the screen.
            c.pause().stop().destroy();
        }
    }

    /** As HomeActivity and the file list open the editor. */
    FileEditActivity open(String fileName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileEditActivity.class).putExtra("fileName", fileName);
        // setup creates, starts, resumes and shows the activity, so the canvas and palette are
        // laid out before any tap or touch.
        ActivityController<FileEditActivity> c = Robolectric.buildActivity(FileEditActivity.class, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    static void idle() {
        // Runs every task queued on the main looper. Clicks, layout passes and toasts that the
        // editor posts only take effect after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DragViewContainer canvas(Activity a) {
        return a.findViewById(R.id.dragviewcontainer);
    }

    static ElementsInfo info(BaseElementView box) {
        // This model object is what the touch, action and save code change, so the tests assert on
        // it rather than on view sizes alone.
        return box.elementView_base.elementsInfo;
    }

    static void tapItem(Activity a, int recyclerId, int pos) {
        RecyclerView rv = a.findViewById(recyclerId);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. The scroll
        // followed by idle binds the row at pos before the click, so far rows such as the shape
        // entry can be reached.
        rv.scrollToPosition(pos);
        idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    static BaseElementView addFromPalette(Activity a, int pos) {
        tapItem(a, R.id.recyclerview, pos);
        // The last box in mMoveLayoutList is taken as the one just added, so this relies on a
        // palette tap appending to the end of that list.
        List<BaseElementView> list = canvas(a).mMoveLayoutList;
        return list.get(list.size() - 1);
    }

    static void action(Activity a, int name) {
        // Looks up the action row by its name resource in ActionManager's order and taps it. If no
        // row matches, nothing is tapped; if several match, each one is tapped.
        List<ActionInfo> actions = ActionManager.getAllAction();
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).name == name) {
                tapItem(a, R.id.recyclerview_action, i);
            }
        }
    }

    /** Down at (x, y) inside view, one move by (dx, dy), up; sent through the window. */
    static void touch(Activity a, View view, float x, float y, float dx, float dy) {
        // scroll the canvas so that the view's left edge is on screen
        a.findViewById(R.id.horizontalscrollview).scrollTo(view == canvas(a) ? 0 : view.getLeft(), 0);
        // The scroll must be applied before the window location is read, or the touch would land
        // where the view was before scrolling.
        idle();
        int[] loc = new int[2];
        // The events go to the decor view, so view-local coordinates are shifted by the view's
        // position in the window.
        view.getLocationInWindow(loc);
        x += loc[0];
        y += loc[1];
        View decor = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // One down, a single move by (dx, dy) 10 ms later, and an up at the moved point. A drag
        // handler therefore sees the whole offset in one step, and (0, 0) makes a plain tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    static void select(Activity a, BaseElementView box) {
        // A tap with no movement at the box centre selects it without moving or resizing it.
        touch(a, box, box.getWidth() / 2f, box.getHeight() / 2f, 0, 0);
    }

    static LocalFileInfo record(String fileName) {
        // Scans every stored record and returns the first with that file name, or null when the
        // file was never saved.
        for (LocalFileInfo info : DataSupport.findAll(LocalFileInfo.class)) {
            if (fileName.equals(info.filename)) {
                return info;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barcodeFromPaletteIsPlacedDrawnAndSaved() {
        FileEditActivity a = open("PKK0001");
        BaseElementView text = addFromPalette(a, TEXT);
        BaseElementView barcode = addFromPalette(a, BARCODE);
        BaseElementView qrcode = addFromPalette(a, QRCODE);
        // The default element of the barcode palette row has viewtype "条码".
        assertEquals("条码", info(barcode).viewtype);
        // New elements are placed in a row: the barcode's left edge is exactly the text element's
        // right edge.
        assertEquals(text.getRight(), barcode.getLeft());

        // The title bar's right image saves the label; the toast checked next confirms the save
        // ran.
        a.findViewById(R.id.public_title_right_img).performClick();
        idle();
        assertEquals(a.getString(R.string.edit_btn_save), ShadowToast.getTextOfLatestToast());
        LocalFileInfo saved = record("PKK0001");
        // viewStr holds the elements as a Gson JSON list in insertion order, so index 1 is the
        // barcode added after the text.
        List<ElementsInfo> views = new Gson().fromJson(saved.viewStr, new TypeToken<List<ElementsInfo>>() {
        }.getType());
        assertEquals("条码", views.get(1).viewtype);
        assertEquals("123456789012", views.get(1).text);

        // the bars are drawn: many dark pixels right of the text element
        Bitmap png = snapshot("PKK0001");
        // Counts pixels between the barcode's left edge and the QR code's left edge, over the full
        // image height. (pixel & 0xFF) is the blue channel; on black bars it is near 0 and on
        // white it is 255.
        int dark = 0;
        for (int x = barcode.getLeft(); x < qrcode.getLeft(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                if ((png.getPixel(x, y) & 0xFF) < 100) {
                    dark++;
                }
            }
        }
        // More than 3000 dark pixels rules out an empty or text-only box.
        assertTrue("dark pixels " + dark, dark > 3000);
        // the rightmost element is whole in the snapshot
        assertEquals("123456", decode(png, qrcode.getLeft(), qrcode.getTop(), png.getWidth() - qrcode.getLeft(), qrcode.getHeight(), 0));
    }

    /** The code read from a part of image turned by degrees, framed in white; null if none is found. */
    static String decode(Bitmap image, int left, int top, int width, int height, int degrees) {
        // postRotate on an identity matrix turns the cut-out part by degrees. For 90 or 270 the
        // resulting bitmap has width and height swapped.
        Matrix turn = new Matrix();
        turn.postRotate(degrees);
        Bitmap part = Bitmap.createBitmap(image, left, top, width, height, turn, false);
        // A 20 px white border on every side, making the frame 40 px larger in each direction,
        // gives ZXing the light margin it needs to find a code that fills the part edge to edge.
        Bitmap framed = Bitmap.createBitmap(part.getWidth() + 40, part.getHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(part, 20, 20, null);
        int[] pixels = new int[framed.getWidth() * framed.getHeight()];
        framed.getPixels(pixels, 0, framed.getWidth(), 0, 0, framed.getWidth(), framed.getHeight());
        try {
            // MultiFormatReader tries all the formats it knows. NotFoundException, thrown when no
            // code is found, is turned into null so callers can compare with assertEquals.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(framed.getWidth(), framed.getHeight(), pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Test
    public void touchSelectsDragsAndResizes() {
        FileEditActivity a = open("drag");
        BaseElementView box = addFromPalette(a, SHAPE);
        ElementsInfo info = info(box);
        // Start values are captured so each change can be checked as an offset from them.
        int x = info.xpos, y = info.ypos, width = info.width, height = info.height;

        // A point 60 px in and 50 px down lies inside the box, away from the edges, so the move of
        // (30, 20) drags the whole box. xpos and ypos grow by the same pixel amounts.
        touch(a, box, 60, 50, 30, 20);
        assertSame(box, canvas(a).currentView);
        assertEquals(x + 30, info.xpos);
        assertEquals(y + 20, info.ypos);

        // Touching 10 px inside the right edge grabs that edge, so a 40 px move widens the box by
        // 40 and leaves it in place.
        touch(a, box, box.getWidth() - 10, 50, 40, 0);
        assertEquals(width + 40, info.width);
        // The bottom edge works the same way for height, and it must leave the width from the
        // previous resize alone.
        touch(a, box, 50, box.getHeight() - 10, 0, 20);
        assertEquals(height + 20, info.height);
        assertEquals(width + 40, info.width);

        // a touch on the empty canvas drops the selection
        touch(a, canvas(a), box.getRight() + 20, 10, 0, 0);
        // The touch is 20 px right of the box on the bare canvas, which clears currentView.
        assertNull(canvas(a).currentView);
    }

    @Test
    public void leavingAsksAndTransferSavesAndHandsOver() {
        FileEditActivity a = open("exit");
        addFromPalette(a, TEXT);
        // Back with unsaved elements shows a prompt instead of finishing at once.
        a.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(a.isFinishing());
        // The negative button leaves without saving, so no record for "exit" exists afterwards.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertNull(record("exit"));

        FileEditActivity b = open("PKK0002");
        addFromPalette(b, QRCODE);
        // Home is registered on the default EventBus only around the click. The finally block
        // unregisters it even if the click throws, so it does not receive events in later tests.
        Home home = new Home();
        EventBus.getDefault().register(home);
        try {
            b.findViewById(R.id.tv_transfer_file).performClick();
            idle();
        } finally {
            EventBus.getDefault().unregister(home);
        }
        // The transfer button posts Event_CurrentFile with the label's file name, then finishes
        // the editor.
        assertEquals("PKK0002", home.handed.get(0));
        assertTrue(b.isFinishing());
        // The transfer also saves first: the stored viewStr contains the QR element's viewtype
        // "二维码".
        assertTrue(record("PKK0002").viewStr.contains("二维码"));
    }

    /** Stands for the home screen's Event_CurrentFile subscriber. */
    public static class Home {
        List<String> handed = new ArrayList<>();

        @Subscribe
        public void onEvent(Event_CurrentFile event) {
            handed.add(event.fileName);
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi") // 10dp is 30px, and the 180dp canvas holds a turned barcode
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotationByActionAndByPanelAgree() {
        FileEditActivity a = open("rotate");
        BaseElementView byAction = addFromPalette(a, BARCODE);
        BaseElementView byPanel = addFromPalette(a, BARCODE);
        // Picture of the second barcode before any turn, used later for size and for the exact
        // pixel comparison after turning back.
        Bitmap unturned = shot(a, byPanel);

        select(a, byAction);
        action(a, R.string.edit_action_rotate);
        action(a, R.string.edit_action_property);
        Comm_PropItemView rotateItem = a.findViewById(R.id.cpv_rotate);
        // The rotation row's text is copied now, while it shows the state the action produced, so
        // it can be compared after the panel turn.
        CharSequence shownForAction = rotateItem.tv_content.getText().toString();

        // Picking row 1 of the rotation list is one quarter turn, the same as a single rotate
        // action.
        turnByPanel(a, byPanel, 1);

        assertEquals(1, info(byAction).orientation);
        assertEquals(1, info(byPanel).orientation);
        assertEquals(info(byAction).width, info(byPanel).width);
        assertEquals(info(byAction).height, info(byPanel).height);
        View innerA = byAction.findViewById(R.id.add_your_view_here), innerP = byPanel.findViewById(R.id.add_your_view_here);
        // Orientation 1 turns the inner view by 90 degrees, and both routes must give the same
        // rotation and the same layout size.
        assertEquals(90f, innerP.getRotation(), 0);
        assertEquals(innerA.getRotation(), innerP.getRotation(), 0);
        assertEquals(innerA.getLayoutParams().width, innerP.getLayoutParams().width);
        assertEquals(innerA.getLayoutParams().height, innerP.getLayoutParams().height);
        assertEquals(shownForAction, rotateItem.tv_content.getText().toString());

        // each turn shows the whole code turned inside the box, on the canvas and in the snapshot
        for (int turns = 1; turns < 4; turns++) {
            // The first pass uses the turn made above. Later passes add one more rotate action,
            // and set the panel box directly to turn count 2, then 3.
            if (turns > 1) {
                select(a, byAction);
                action(a, R.string.edit_action_rotate);
                turnByPanel(a, byPanel, turns);
            }
            for (BaseElementView box : new BaseElementView[]{byAction, byPanel}) {
                Bitmap turned = shot(a, box);
                // Odd turns swap the sides. After one turn the cropped box is as wide as the
                // unturned box was tall; after two it is as wide as before.
                assertEquals(turns % 2 == 0 ? unturned.getWidth() : unturned.getHeight(), turned.getWidth());
                // Rotating by -90 × turns undoes the turn, so the code reads left to right again.
                assertEquals("123456789012", decode(turned, 0, 0, turned.getWidth(), turned.getHeight(), -90 * turns));
            }
        }
        a.findViewById(R.id.public_title_right_img).performClick();
        idle();
        Bitmap png = snapshot("rotate");
        // After the loop both boxes have 3 quarter turns. Turning the cut-out by 90 adds a fourth
        // quarter, so the code is upright and can be read.
        assertEquals("123456789012", decode(png, byPanel.getLeft(), byPanel.getTop(), png.getWidth() - byPanel.getLeft(), byPanel.getHeight(), 90));

        // Row 0 of the rotation list sets the box back to no turn, and the picture must then match
        // the first one pixel for pixel.
        turnByPanel(a, byPanel, 0);
        assertTrue(unturned.sameAs(shot(a, byPanel)));
    }

    /** Selects the box and picks the quarter turns in the open property panel's rotation row. */
    static void turnByPanel(Activity a, BaseElementView box, int turns) {
        // Selecting the box makes the panel show its properties. cpv_rotate must already be on
        // screen, which needs the property action to have opened the panel.
        select(a, box);
        a.findViewById(R.id.cpv_rotate).performClick();
        // clickOnItem chooses row number turns in the list dialog that the rotation row opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(turns);
        idle();
    }

    /** The saved snapshot of the label. */
    static Bitmap snapshot(String fileName) {
        // The record's snapshot field is a file path; a label that was never saved has no record,
        // and this line then throws.
        return BitmapFactory.decodeFile(record(fileName).snapshot);
    }

    /** The box as the canvas draws it, with no selection. */
    static Bitmap shot(Activity a, BaseElementView box) {
        // Dropping the selection first keeps selection marks out of the picture, so shots taken
        // before and after selecting compare equal.
        canvas(a).clearCurrent();
        Bitmap all = ImageUtil.loadBitmapFromViewBySystem(canvas(a));
        // Box bounds are in canvas coordinates, so they crop the box straight out of the full
        // canvas bitmap.
        return Bitmap.createBitmap(all, box.getLeft(), box.getTop(), box.getWidth(), box.getHeight());
    }

    @Test
    public void zoomStopsAtTheMinimumSize() {
        FileEditActivity a = open("zoom");
        BaseElementView box = addFromPalette(a, QRCODE);
        select(a, box);
        action(a, R.string.edit_action_zoomin);
        // One zoom-in step takes the default QR box to 176.
        assertEquals(176, info(box).width);
        // Eight zoom-outs are more than the five steps down to 109, so the last three presses show
        // the width stays at its lower limit.
        for (int i = 0; i < 8; i++) {
            action(a, R.string.edit_action_zoomout);
        }
        // 176, 160, 145, 132, 120, 109; one more step would be 99, below 90 + 10dp
        assertEquals(109, info(box).width);
        assertEquals(109, info(box).height);
        // The box view is never smaller than 90 px wide.
        assertTrue(box.getWidth() >= 90);
    }

    @Test
    public void serialNumbersCountPerLabel() {
        FileEditActivity a = open("serial");
        // Serial elements count up in four digits within one label: the first is 0001 and the next
        // 0002.
        assertEquals("0001", info(addFromPalette(a, SERIAL)).text);
        assertEquals("0002", info(addFromPalette(a, SERIAL)).text);
        a.findViewById(R.id.public_title_right_img).performClick();
        idle();

        // Reopening the saved label loads its two elements and continues the count at 0003. A
        // label with another name starts again at 0001.
        FileEditActivity again = open("serial");
        assertEquals(2, canvas(again).mMoveLayoutList.size());
        assertEquals("0003", info(addFromPalette(again, SERIAL)).text);
        assertEquals("0001", info(addFromPalette(open("other"), SERIAL)).text);
    }
}
