/*
 * Exercises the home screen, its Bluetooth printer panel, label printing, print settings and
 * PackBits under Robolectric, using the shadow Bluetooth socket's piped streams to read what the
 * app writes and to feed printer replies back. openHome enables the adapter, grants permissions,
 * opens HomeActivity and takes the FscSppApiImp singleton, which connect and the printing tests
 * then use. Because sending and receiving run off the main thread, waitFor and read poll while
 * repeatedly draining the main looper. Packets the app writes are read as 44-byte blocks whose
 * big-endian int fields are picked out with field, and replies are written as spaced hex with
 * reply.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.dialog.CommInput_Dialog;
import com.app.android.minjieprint.dialog.LoadingDialog;
import com.app.android.minjieprint.dialog.PrintLoading_Dialog;
import com.app.android.minjieprint.event.Event_ChangeLanguge;
import com.app.android.minjieprint.event.Event_MultiFile_Print;
import com.app.android.minjieprint.manager.LangugeManager;
import com.app.android.minjieprint.tool.SPUtil;
import com.app.android.minjieprint.ui.activity.FileEditActivity;
import com.app.android.minjieprint.ui.activity.FileListActivity;
import com.app.android.minjieprint.ui.activity.HomeActivity;
import com.app.android.minjieprint.ui.activity.PrintSettingActivity;
import com.app.android.minjieprint.ui.activity.SettingActivity;
import com.app.android.minjieprint.ui.fragment.BlueToothListFragment;
import com.app.android.minjieprint.ui.view.RoundProgressBar;
import com.app.android.minjieprint.util.BitmapUtil;
import com.app.android.minjieprint.util.PackBits;
import com.app.android.minjieprint.util.SoundUtil;
import com.feasycom.controler.FscSppApiImp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Home screen, the printer panel on it, printing over Bluetooth and the print settings. */
@RunWith(RobolectricTestRunner.class)
public class HomePrintTest {
    /**
     * Address of the printer whose discovery the connecting tests simulate.
     */
    static final String PRINTER = "00:11:22:33:44:55";

    List<ActivityController<?>> controllers = new ArrayList<>();
    HomeActivity home;
    FscSppApiImp api;
    /**
     * Feeds the bytes the app reads from the socket, so the test can answer as the printer.
     */
    PipedOutputStream printerOut;
    /**
     * Receives the bytes the app writes to the socket.
     */
    PipedInputStream printerIn;

    @After
    public void tearDown() {
        if (api != null) {
            // Disconnecting before the activities are destroyed closes the connection the
            // singleton API holds.
            api.disconnect();
        }
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        // Lets delayed tasks, such as a scan restart, run out before the next test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BlueToothListFragment.isConnected = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // Polls up to 500 times, about five seconds, draining the main looper each round so
        // results posted from background threads are applied, then fails if the condition still
        // does not hold.
        for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(ok.getAsBoolean());
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    void openHome() {
        // Set before the activity opens, because setup runs onCreate and onResume in one go.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = open(HomeActivity.class, new Intent());
        api = FscSppApiImp.getInstance(home);
    }

    static LocalFileInfo label(String name) throws Exception {
        // A white 60x40 bitmap with one red pixel, saved to a file so the label has a snapshot to
        // print; the view string "[]" holds no elements.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(5, 5, Color.RED);
        LocalFileInfo info = new LocalFileInfo();
        info.filename = name;
        info.snapshot = BitmapUtil.saveBitmapFile(bitmap, name + ".png").getAbsolutePath();
        info.viewStr = "[]";
        info.save();
        return info;
    }

    <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String commToast() {
        // The duplicate-name message appears in a toast with its own view, so its text is taken
        // from the R.id.text TextView inside it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    CommInput_Dialog clickForInput(int id) {
        view(id).performClick();
        return (CommInput_Dialog) ShadowDialog.getLatestDialog();
    }

    void found(String address, String name, int rssi) {
        // The broadcast carries the device and its signal strength, which ACTION_FOUND puts in a
        // short extra.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        home.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        idle();
    }

    View row(int position) {
        RecyclerView rv = view(R.id.recyclerview);
        // A fixed 600x600 layout makes the recycler bind the requested row before its holder is
        // looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    void connect() throws Exception {
        // Clicking the found printer's row connects; the wait needs both the API's connected state
        // and the visible connected panel.
        found(PRINTER, "PKK12345678", -50);
        row(0).performClick();
        waitFor(() -> api.isConnected() && view(R.id.rl_connected).getVisibility() == View.VISIBLE);
        // The socket exists only after connecting, so its streams are taken after the wait.
        ShadowBluetoothSocket socket = shadowOf(api.socket);
        printerOut = socket.getInputStreamFeeder();
        printerIn = socket.getOutputStreamSink();
    }

    /** The printer reads the next n bytes the app writes. */
    byte[] read(int n) throws Exception {
        // Reads in pieces as bytes arrive, never more than still needed, idling the looper between
        // tries; after 1000 rounds the assertion fails if fewer than n bytes came.
        byte[] data = new byte[n];
        int got = 0;
        for (int i = 0; i < 1000 && got < n; i++) {
            idle();
            int available = printerIn.available();
            if (available > 0) {
                got += printerIn.read(data, got, Math.min(available, n - got));
            } else {
                Thread.sleep(10);
            }
        }
        assertEquals(n, got);
        return data;
    }

    /**
     * "01 82" gives the bytes 0x01 and 0x82; values above 7F become negative bytes through the
     * cast.
     */
    static byte[] hex(String hex) {
        String[] parts = hex.split(" ");
        byte[] data = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            data[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return data;
    }

    void reply(String packet) throws Exception {
        printerOut.write(hex(packet));
        printerOut.flush();
    }

    static int field(byte[] packet, int offset) {
        // ByteBuffer reads big-endian, so bytes 00 00 00 89 at the offset give 0x89.
        return ByteBuffer.wrap(packet, offset, 4).getInt();
    }

    @Test
    public void homeScreen_createSettingsFileListAndPrintWarning() throws Exception {
        openHome();
        // Without any label the create prompt replaces the canvas, and printing only asks for a
        // label to be created.
        assertEquals(View.VISIBLE, view(R.id.tv_click_to_create).getVisibility());
        assertEquals(View.GONE, view(R.id.scrollview_canvas).getVisibility());
        view(R.id.ll_print).performClick();
        assertEquals(home.getString(R.string.home_btn_print_create), toast());

        CommInput_Dialog dialog = clickForInput(R.id.tv_click_to_create);
        assertEquals("PKK0001", dialog.et_text.getText().toString());
        dialog.btn_ok.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(FileEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("PKK0001", edit.getStringExtra("fileName"));

        view(R.id.public_title_right_img).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        view(R.id.ll_file_list).performClick();
        assertEquals(FileListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        label("PKK0001");
        // Pausing and resuming reloads the labels, so the one saved just above now shows on the
        // canvas.
        controllers.get(0).pause().resume();
        assertEquals(View.VISIBLE, view(R.id.scrollview_canvas).getVisibility());
        assertNotNull(((ImageView) view(R.id.iv_snap)).getDrawable());
        view(R.id.iv_snap).performClick();
        assertEquals("PKK0001", shadowOf(home).getNextStartedActivity().getStringExtra("fileName"));

        // The location prompt pauses and resumes the screen; after a denial it is not asked again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controllers.get(0).pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The location request uses code 3; after the denial another resume leaves the same
        // request as the last one, so no new prompt was made.
        assertEquals(3, asked.requestCode);
        controllers.get(0).pause().resume();
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void newName_emptyAndDuplicateRefused_counterAdvancesOnlyOnUniqueNames() throws Exception {
        label("PKK0002");
        openHome();
        CommInput_Dialog dialog = clickForInput(R.id.ll_add_file);
        // A name of only spaces is refused: the dialog stays open and the empty-name toast shows.
        dialog.et_text.setText("  ");
        dialog.btn_ok.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.home_input_empty), toast());

        dialog.et_text.setText("Shelf A");
        dialog.btn_ok.performClick();
        assertEquals("Shelf A", shadowOf(home).getNextStartedActivity().getStringExtra("fileName"));
        // After a unique name is accepted the stored counter reads 2.
        assertEquals(2, SPUtil.getIntValue(home, "FileName_Num", 1));

        dialog = clickForInput(R.id.ll_add_file);
        // The next suggestion, PKK0002, matches the label saved at the start, so it is refused,
        // nothing starts and the counter stays at 2.
        assertEquals("PKK0002", dialog.et_text.getText().toString());
        dialog.btn_ok.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.home_dialog_hasfile), commToast());
        assertEquals(2, SPUtil.getIntValue(home, "FileName_Num", 1));
    }

    @Test
    public void printerPanel_listsPkkPrintersOnce_connectsShowsBatteryAndInk_disconnects() throws Exception {
        openHome();
        // A scan round that ends by itself starts the next a second later, unless the screen has gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controllers.get(0).pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(api.scanning);
        controllers.get(0).resume();
        assertTrue(api.scanning);
        // The printer is reported twice, then a phone and PKK devices at -100, 0 and -70; only two
        // rows result, the printer once and PKK4.
        found(PRINTER, "PKK12345678", -50);
        found(PRINTER, "PKK12345678", -48);
        found("00:11:22:33:44:01", "Phone", -40);
        found("00:11:22:33:44:02", "PKK2", -100);
        found("00:11:22:33:44:03", "PKK3", 0);
        found("00:11:22:33:44:04", "PKK4", -70);
        RecyclerView list = view(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("PKK12345678", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
        // One dialog titled with the printer's name is shown, although the printer was reported
        // twice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("PKK12345678", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        row(0).performClick();
        // Connecting runs under a loading dialog, which is gone once the connected panel appears.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> view(R.id.rl_connected).getVisibility() == View.VISIBLE);
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, view(R.id.ll_unconnect).getVisibility());
        assertTrue(BlueToothListFragment.isConnected);

        ShadowBluetoothSocket socket = shadowOf(api.socket);
        printerOut = socket.getInputStreamFeeder();
        // The byte 0x50, which is 80, sets the battery ring to 80.
        reply("01 81 00 50 00 00");
        RoundProgressBar battery = view(R.id.roundprogressbar);
        waitFor(() -> battery.progress == 80);
        // The bytes 0A, 14 and 1E, that is 10, 20 and 30, fill the blue and red bars and the
        // yellow percentage text.
        reply("01 80 00 0A 14 1E 00 00");
        waitFor(() -> ((ProgressBar) view(R.id.pb_blue)).getProgress() == 10);
        assertEquals(20, ((ProgressBar) view(R.id.pb_red)).getProgress());
        assertEquals("30%", ((TextView) view(R.id.tv_yellow)).getText().toString());

        // Disconnecting returns the panel to its unconnected view with the battery reset to 0.
        view(R.id.ll_disconnect).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.ll_unconnect).getVisibility());
        assertEquals(0, battery.progress);
        assertFalse(api.isConnected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void print_severalLabels_headerFirstSecondWithAcks_thenSuccess_negativeAckFails() throws Exception {
        LocalFileInfo a = label("A");
        LocalFileInfo b = label("B");
        openHome();
        view(R.id.ll_print).performClick();
        assertEquals(home.getString(R.string.bluetooth_connect_tips), toast());
        connect();

        Event_MultiFile_Print event = new Event_MultiFile_Print();
        event.localFileInfos = Arrays.asList(a, b);
        EventBus.getDefault().post(event);
        // A job opens with a 44-byte header: type 0x89 at offset 12, label count at offset 16.
        byte[] header = read(44);
        assertEquals(0x89, field(header, 12));
        assertEquals(2, field(header, 16));
        ShadowSoundPool sound = shadowOf(SoundUtil.getInstance().soundPool);
        // The start sound plays only once the sound pool reports it loaded.
        sound.notifyResourceLoaded(R.raw.print_start_zh, true);
        assertTrue(sound.wasResourcePlayed(R.raw.print_start_zh));
        PrintLoading_Dialog progress = (PrintLoading_Dialog) ShadowDialog.getLatestDialog();
        // This reply acknowledges the previous packet and lets the next one go.
        reply("01 82 00 00 00 00");
        // Each label goes as a 44-byte packet of type 0x88 whose int at offset 4 gives the length
        // of the data that follows; the progress reads 1/2, then 2/2.
        for (int file = 1; file <= 2; file++) {
            byte[] first = read(44);
            assertEquals(0x88, field(first, 12));
            reply("01 82 00 00 00 00");
            byte[] second = read(field(first, 4));
            assertTrue(second.length > 0);
            assertEquals(file + "/2", progress.tv_count.getText().toString());
            reply("01 82 00 00 00 00");
        }
        // After the last acknowledgement the progress dialog closes and the success toast follows.
        waitFor(() -> !progress.isShowing());
        assertEquals(home.getString(R.string.printdialog_send_success), toast());

        view(R.id.ll_print).performClick();
        // The home print button sends a one-label job.
        assertEquals(1, field(read(44), 16));
        reply("01 82 00 00 00 00");
        read(44);
        // A reply with 01 in its third byte ends the job with the failure toast and a closed
        // dialog.
        reply("01 82 00 01 00 00");
        waitFor(() -> home.getString(R.string.printdialog_send_fail).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A label with a picture is dithered: on light grey (240) each ink dots about a fifth of
        // the 344x516 pixels printed.
        LocalFileInfo grey = new LocalFileInfo();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(240, 240, 240));
        grey.snapshot = BitmapUtil.saveBitmapFile(bitmap, "grey.png").getAbsolutePath();
        // A picture element in the view string is what makes the label dithered.
        grey.viewStr = "[{\"viewtype\":\"图片\"}]";
        event.localFileInfos = Arrays.asList(grey);
        EventBus.getDefault().post(event);
        read(44);
        reply("01 82 00 00 00 00");
        byte[] dots = read(44);
        // The ints at offsets 32, 36 and 40 must each exceed 344 * 516 / 10, that is 17750.
        for (int offset = 32; offset <= 40; offset += 4) {
            assertTrue(field(dots, offset) > 344 * 516 / 10);
        }
    }

    @Test
    public void printSettings_onlyWhileConnected_sentAsSettingsPacket_ackShowsSuccess() throws Exception {
        openHome();
        SettingActivity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.tv_printsetting).performClick();
        // Without a connection the settings page does not open and the connect prompt shows.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(home.getString(R.string.bluetooth_connect_tips), toast());

        connect();
        settings.findViewById(R.id.tv_printsetting).performClick();
        PrintSettingActivity page = open(PrintSettingActivity.class, shadowOf(settings).getNextStartedActivity());
        page.findViewById(R.id.rb_moshi_3).performClick();
        page.findViewById(R.id.rb_lianxu).performClick();
        page.findViewById(R.id.rb_jingdu600).performClick();
        ((SeekBar) page.findViewById(R.id.seekbar)).setProgress(30);
        // The title's right text saves the choices and closes the page.
        page.findViewById(R.id.tv_right_text).performClick();
        assertTrue(page.isFinishing());

        byte[] packet = read(44);
        assertEquals(0x8A, field(packet, 12));
        // The three radio choices and the seekbar value arrive as four ints at offsets 16 to 28,
        // with 30 third.
        assertArrayEquals(new int[]{2, 1, 30, 1},
                new int[]{field(packet, 16), field(packet, 20), field(packet, 24), field(packet, 28)});
        reply("01 82 00 00 00 00");
        waitFor(() -> "设置成功".equals(toast()));
    }

    @Test
    public void languageSwitchedAndBack_homeShowsOnePrinterPanel() {
        openHome();
        for (String language : new String[]{LangugeManager.LANGUGE_ENGLISH, LangugeManager.LANGUGE_CHINESE}) {
            LangugeManager.setCurrentLanguge(language);
            EventBus.getDefault().post(new Event_ChangeLanguge());
            idle();
        }
        // The controller's current activity is read again in case a language change recreated it.
        home = (HomeActivity) controllers.get(0).get();
        // The frame hosting the printer panel must hold a single child after both switches.
        assertEquals(1, ((ViewGroup) view(R.id.framelayout)).getChildCount());
    }

    @Test
    public void packBits_knownEncodings() throws Exception {
        // Runs of 3, 4 and 10 AA become FE AA, FD AA and F7 AA (one minus the count, as a signed
        // byte), and each literal between gets its length minus one as header: 02 before 80 00 2A,
        // 03 before 80 00 2A 22.
        assertArrayEquals(hex("FE AA 02 80 00 2A FD AA 03 80 00 2A 22 F7 AA"), PackBits.compress(
                hex("AA AA AA 80 00 2A AA AA AA AA 80 00 2A 22 AA AA AA AA AA AA AA AA AA AA")));
        // For 130 zeros, 81 encodes a run of 128, the longest one header allows, and the two left
        // over go as a literal with header 01.
        assertArrayEquals(hex("81 00 01 00 00"), PackBits.compress(new byte[130]));
        byte[] literal = new byte[130];
        for (int i = 0; i < literal.length; i++) {
            literal[i] = (byte) i;
        }
        byte[] packed = PackBits.compress(literal);
        // 130 distinct bytes split into a literal of 128 under header 127 and one of 2 under
        // header 1 at index 129: 1 + 128 + 1 + 2 = 132 bytes.
        assertEquals(132, packed.length);
        assertEquals(127, packed[0]);
        assertEquals(1, packed[129]);
        // Empty input compresses to an empty array.
        assertEquals(0, PackBits.compress(new byte[0]).length);
    }
}
