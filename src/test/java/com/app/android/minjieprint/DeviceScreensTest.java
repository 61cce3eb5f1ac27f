/*
 * Drives the Bluetooth printing screens under Robolectric, with a shadowed adapter, devices and
 * sockets, and checks what the screens show and which bytes reach the printer. setUp grants
 * permissions, turns the adapter on and stores the label record label1 with a PNG snapshot. open
 * starts screens and records their controllers so that tearDown can close them. Other threads do
 * the connecting and writing, so await and read poll under a 10-second wall-clock limit while the
 * main looper is advanced. Expected bytes come from packetOf, which frames a bitmap with
 * Util.buildPacket.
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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.callback.ServiceCallback;
import com.app.android.minjieprint.dialog.Print_Dialog;
import com.app.android.minjieprint.task.AcceptThread;
import com.app.android.minjieprint.ui.activity.BlueToothListActivity;
import com.app.android.minjieprint.ui.activity.BlueToothListActivity_New;
import com.app.android.minjieprint.ui.activity.PrintActivity;
import com.app.android.minjieprint.util.ImageDispose;
import com.app.android.minjieprint.util.Util;
import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscSppApiImp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreensTest {
    /**
     * The printer address used in every test; device() names it Printer 55 after its last two
     * characters.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Controllers of the screens that open() started, closed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Absolute path of label1's PNG file, which the screens read and the classic-list test later
     * overwrites.
     */
    private String snapshot;

    /** A stored label "label1" whose snapshot is a 60x40 PNG, left half red. */
    @Before
    public void setUp() throws Exception {
        // Granted before any screen opens; the search test later revokes fine location to reach
        // the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Stride 30 and a 30x40 region at the origin paint columns 0 to 29 red, the left half of
        // the 60-wide bitmap, and leave columns 30 to 59 white.
        bitmap.setPixels(red(30 * 40), 0, 30, 0, 0, 30, 40);
        File file = new File(context.getFilesDir(), "label1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        snapshot = file.getAbsolutePath();
        LocalFileInfo info = new LocalFileInfo();
        info.filename = "label1";
        info.snapshot = snapshot;
        // Stored as a row so that a screen given fileName label1 resolves it to this snapshot
        // path, as the search test checks on the started intent.
        info.save();
    }

    private static int[] red(int n) {
        int[] pixels = new int[n];
        Arrays.fill(pixels, Color.RED);
        return pixels;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Each controller goes through pause, stop and destroy, so screens from one test do
            // not run on into the next.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Runs main-looper work (fake clock forward by step ms each round) until done holds. */
    private static void await(BooleanSupplier done, long stepMs) throws InterruptedException {
        // The limit uses wall-clock time, not looper time, because the awaited work often runs on
        // other threads. The 20 ms real sleep lets those threads progress between rounds; a stepMs
        // of 0 only runs tasks already due.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(20);
        }
    }

    /** What the app wrote to the socket, read from the far end within 10 s. */
    private static byte[] read(BluetoothSocket socket, int length) throws Exception {
        // The sink is the far end of what the app writes, and reading consumes bytes, so a later
        // read starts after them.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        byte[] data = new byte[length];
        long end = System.currentTimeMillis() + 10000;
        // Takes only what available() reports, capped at what is still missing, so it never
        // blocks. With nothing pending it sleeps 5 ms and retries until length bytes arrive or
        // time runs out.
        for (int got = 0; got < length; ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            int n = in.available();
            if (n > 0) {
                got += in.read(data, got, Math.min(n, length - got));
            } else {
                Thread.sleep(5);
            }
        }
        return data;
    }

    private static byte[] packetOf(Bitmap bitmap) {
        // The packet expected for a bitmap: its bytes from ImageDispose.Bitmap2Bytes, framed by
        // Util.buildPacket with the bitmap's height.
        return Util.buildPacket(ImageDispose.Bitmap2Bytes(bitmap), bitmap.getHeight());
    }

    private BluetoothDevice device(String address, int deviceClass, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // substring(15) keeps the last two characters of a 17-character address, so ADDRESS yields
        // the name Printer 55.
        shadowOf(device).setName("Printer " + address.substring(15));
        // The class value is passed to BluetoothClass's int constructor by reflection rather than
        // a public factory.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
        shadowOf(device).setBondState(bondState);
        return device;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // The row must be attached; findViewHolderForAdapterPosition gives null for a position
        // with no bound view holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void printerSearchListsFoundPrintersSpinsWhileScanningAndOpensPrint() throws Exception {
        BlueToothListActivity_New search = open(BlueToothListActivity_New.class,
                new Intent(context, BlueToothListActivity_New.class).putExtra("fileName", "label1"));
        ImageView refresh = search.findViewById(R.id.public_title_right_img);
        // The refresh icon animates while a scan runs, and the screen starts one on opening.
        assertNotNull(refresh.getAnimation());

        BluetoothDevice found = adapter.getRemoteDevice(ADDRESS);
        // A found device goes into the screen's device queue and reaches the list later, so the
        // looper is advanced in 10 ms steps until one row appears.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                .putExtra(BluetoothDevice.EXTRA_NAME, "P1").putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        RecyclerView list = search.findViewById(R.id.recyclerview);
        await(() -> list.getChildCount() == 1, 10);
        assertEquals("P1", rowText(list, 0, R.id.tv_name));

        // Nine seconds of fake time end the scan and its animation; a click on refresh starts both
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(refresh.getAnimation());
        refresh.performClick();
        assertNotNull(refresh.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        // Tapping the row starts PrintActivity with label1's snapshot path and a wrapper carrying
        // the tapped device's address.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_root).performClick();
        Intent print = shadowOf(search).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(snapshot, print.getStringExtra("snapshot"));
        assertEquals(ADDRESS, ((BluetoothDeviceWrapper) print.getSerializableExtra("deviceWrapper")).getAddress());

        // Paused, no timer moves found devices to the list; the location prompt, which pauses and
        // resumes the screen, is not asked again after a denial.
        ActivityController<?> controller = opened.get(0);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause();
        // The device is offered straight into the queue, bypassing the broadcast. While the screen
        // is paused, 600 ms of real time and an idle looper leave it queued; after resume the
        // queue empties.
        search.getDeviceQueue().offer(new BluetoothDeviceWrapper("00:11:22:33:44:99", "P2", -60));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, search.getDeviceQueue().size());
        controller.resume();
        await(() -> search.getDeviceQueue().isEmpty(), 10);
        // Request code 3 is the request the resumed screen made; assertSame after another pause
        // and resume shows that no newer request was recorded.
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        controller.pause().resume();
        assertSame(asked, shadowOf(search).getLastRequestedPermission());
    }

    @Test
    public void printScreenSendsTheTurnedLabelToThePrinterAndShowsSuccess() throws Exception {
        FscSppApiImp api = FscSppApiImp.getInstance(context);
        api.initialize(); // done by the search screen that opens PrintActivity
        PrintActivity print = open(PrintActivity.class, new Intent(context, PrintActivity.class).putExtra("snapshot", snapshot)
                .putExtra("deviceWrapper", new BluetoothDeviceWrapper(ADDRESS, "P1", -60)));
        // The shown image is the 60x40 snapshot given a quarter turn to 40x60 that carries the red
        // left half to the top 30 rows. So (20, 5) is red and (20, 55) is white, whose green is
        // 255.
        Bitmap shown = ((BitmapDrawable) ((ImageView) print.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
        assertTrue(Color.red(shown.getPixel(20, 5)) > 200 && Color.green(shown.getPixel(20, 5)) < 60);
        assertTrue(Color.green(shown.getPixel(20, 55)) > 200);

        // The screen connects by itself after opening; step 0 runs due main-looper work without
        // moving the clock while the link thread opens the socket.
        await(() -> api.socket != null, 0);
        Thread.sleep(300); // the link reports itself from its own thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The packet is built from the turned image on screen, so the test proves the rotated
        // label is sent, not the file as stored.
        byte[] expected = packetOf(shown);
        byte[] sent = read(api.socket, expected.length);
        // A PNG begins with one byte followed by the letters PNG, so finding those letters at
        // offset 45 puts the image data at offset 44 of the packet.
        assertEquals("PNG", new String(sent, 45, 3));
        assertArrayEquals(expected, sent);

        TextView status = print.findViewById(R.id.tv_print);
        await(() -> "发送成功".equals(status.getText().toString()), 0);
        // With the success text shown, the progress bar stands at its full 100.
        assertEquals(100, ((ProgressBar) print.findViewById(R.id.progressbar)).getProgress());
        // Nothing follows the one label.
        Thread.sleep(200);
        // read consumed exactly one packet, so an empty sink 200 ms later means no second packet
        // was written.
        assertEquals(0, shadowOf(api.socket).getOutputStreamSink().available());
    }

    @Test
    public void classicListShowsImagingDevicesWithPairingStateAndPrintDialogSendsThePacket() throws Exception {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Two bonded devices, but only the imaging one is listed, so the phone is filtered out by
        // its class.
        BluetoothDevice bonded = device(ADDRESS, BluetoothClass.Device.Major.IMAGING | 0x80, BluetoothDevice.BOND_BONDED);
        BluetoothDevice phone = device("00:11:22:33:44:77", BluetoothClass.Device.Major.PHONE, BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded, phone)));
        BlueToothListActivity screen = open(BlueToothListActivity.class,
                new Intent(context, BlueToothListActivity.class).putExtra("fileName", "label1"));
        // An unbonded imaging device found by a scan belongs in the found list, while the device
        // ending 88, which gets no class here, is not listed.
        BluetoothDevice found = device("00:11:22:33:44:66", BluetoothClass.Device.Major.IMAGING, BluetoothDevice.BOND_NONE);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // A device whose class is unavailable is passed over; a listed one that loses its class still shows.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:88")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(found).setBluetoothClass(null);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView bondedList = screen.findViewById(R.id.recyclerview_binded);
        RecyclerView foundList = screen.findViewById(R.id.recyclerview);
        // Each list holds one row, and the status texts differ between the bonded row and the
        // unbonded one.
        assertEquals(1, bondedList.getAdapter().getItemCount());
        assertEquals("已配对", rowText(bondedList, 0, R.id.tv_statu));
        assertEquals(1, foundList.getAdapter().getItemCount());
        assertEquals("未配对", rowText(foundList, 0, R.id.tv_statu));

        // Clicking a bonded row opens a Print_Dialog titled with the device name, Printer 55 from
        // device().
        bondedList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Print_Dialog dialog = (Print_Dialog) ShadowDialog.getLatestDialog();
        assertEquals("Printer 55", dialog.tv_title.getText().toString());
        // Printing connects on dialog.clientThread; its private socket field gives the far end of
        // what it writes.
        dialog.tv_print.performClick();
        await(() -> dialog.connected, 0);
        BluetoothSocket socket = ReflectionHelpers.getField(dialog.clientThread, "bluetoothSocket");
        // The expected packet is built from the dialog's own bitmap, so the comparison holds
        // whatever turning the dialog applies.
        byte[] expected = packetOf(dialog.bitmap);
        assertArrayEquals(expected, read(socket, expected.length));
        // A step of 600 moves the fake clock each round so that delayed status updates on the main
        // looper come due.
        await(() -> "发送成功".equals(dialog.tv_status.getText().toString()), 600);
        // Dismissing must end the client thread; join waits up to 5 s, and then the thread must no
        // longer be alive.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.clientThread.join(5000);
        assertFalse(dialog.clientThread.isAlive());

        // The link drops while a label larger than its 1 KB buffer is written: the print fails and says so.
        Bitmap noise = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // Seeded random pixels compress poorly, so the PNG written over the snapshot stays well
        // above 1 KB (the raw 60x40 pixels take 9600 bytes). The fixed seed makes the file the
        // same on every run.
        noise.setPixels(new Random(1).ints(60 * 40).toArray(), 0, 60, 0, 0, 60, 40);
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bondedList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Print_Dialog dropped = (Print_Dialog) ShadowDialog.getLatestDialog();
        dropped.tv_print.performClick();
        await(() -> dropped.connected, 0);
        // Closing the sink makes the dialog's writes fail part way through the label; the status
        // then shows failure and connected falls back to false.
        shadowOf((BluetoothSocket) ReflectionHelpers.getField(dropped.clientThread, "bluetoothSocket")).getOutputStreamSink().close();
        await(() -> "发送失败".equals(dropped.tv_status.getText().toString()), 10);
        assertFalse(dropped.connected);

        // Bluetooth is off now and the printer's socket closed: the next print fails and says so.
        bondedList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Print_Dialog again = (Print_Dialog) ShadowDialog.getLatestDialog();
        // The adapter is switched off after the dialog opens but before print is pressed.
        shadowOf(adapter).setEnabled(false);
        again.tv_print.performClick();
        await(() -> "发送失败".equals(again.tv_status.getText().toString()), 10);
        assertFalse(again.connected);
    }

    @Test
    @SuppressWarnings("removal")
    public void acceptThreadReportsEachChunkTheClientSends() throws Exception {
        // The callback puts each event on a queue that the test thread polls with a 5-second
        // limit, so events are checked in the order they arrived.
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        AcceptThread thread = new AcceptThread("print", "00001101-0000-1000-8000-00805F9B34FB", adapter, new ServiceCallback() {
            public void onConnectSuccess() { events.add("connected"); }
            public void onConnectFail(String message) { events.add("fail " + message); }
            public void onConnectClose() { events.add("closed"); }
            public void onResultMessage(byte[] data) { events.add(data); }
        });
        thread.start();
        try {
            // The thread's private server socket is taken after start; deviceConnected then hands
            // it a client as if one had connected.
            BluetoothServerSocket server = ReflectionHelpers.getField(thread, "serverSocket");
            BluetoothSocket client = shadowOf(server).deviceConnected(adapter.getRemoteDevice(ADDRESS));
            assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
            // Each write to the client's input feeder reaches the callback as one byte array with
            // the same content: four bytes, then two.
            shadowOf(client).getInputStreamFeeder().write(new byte[]{1, (byte) 0x82, 0, 0});
            assertArrayEquals(new byte[]{1, (byte) 0x82, 0, 0}, (byte[]) events.poll(5, TimeUnit.SECONDS));
            shadowOf(client).getInputStreamFeeder().write(new byte[]{7, 8});
            assertArrayEquals(new byte[]{7, 8}, (byte[]) events.poll(5, TimeUnit.SECONDS));
        } finally {
            // AcceptThread polls available() for ever and has no way out of its read loop.
            thread.stop();
        }
    }
}
