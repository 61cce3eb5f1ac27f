/*
 * Feeds real input into the editor's picture, scan, image recognition and voice palette entries
 * and follows each one through the screens it opens until an element lands on the canvas. Each
 * test taps a palette entry and picks a row in the CommList_Dialog that appears. It then builds
 * the activity the editor started from its intent, drives it, and hands that activity's result
 * back with receiveResult. Images come from AWT, camera frames are drawn from a ZXing BitMatrix
 * into NV21 bytes, and text recognition is answered by a local StubServer whose address is stored
 * under "ServerUrl". Background work is awaited by waitFor, which runs the main looper until a
 * value appears or 30 s pass.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.bean.ImgResultBean;
import com.app.android.minjieprint.dialog.CommList_Dialog;
import com.app.android.minjieprint.dialog.Voice_Dialog;
import com.app.android.minjieprint.manager.ElementManager;
import com.app.android.minjieprint.service.RecognizeService;
import com.app.android.minjieprint.tool.SPUtil;
import com.app.android.minjieprint.ui.activity.FileEditActivity;
import com.app.android.minjieprint.ui.activity.ImgResultListActivity;
import com.app.android.minjieprint.ui.activity.ScanCaptureActivity;
import com.app.android.minjieprint.ui.view.DragViewContainer;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.adapter.PictureImageGridAdapter;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import server.StubServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/**
 * Palette entries picture, scan, image recognition and voice of the editor, fed real input.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorInputsTest {
    /**
     * Every activity a test builds through track, closed in tearDown.
     */
    List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set only by useOcrServer; tearDown stops it if a test has not already stopped it and set the
     * field to null.
     */
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // PictureSelector drops a forResult that comes within its double-tap guard of the last one.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    // ---------- jobs ----------

    @Test
    public void pictureFromGalleryBecomesElementWithImageAspect() throws Exception {
        // A 400 × 200 image has a 2:1 aspect, which the new element must keep.
        File png = image(400, 200);
        byte[] bytes = Files.readAllBytes(png.toPath());
        FileEditActivity a = editor();
        tap(a, "图片");
        // Row 1 of this dialog leads to the PictureSelectorActivity start that the next line takes
        // from the editor.
        choose(1);
        PictureSelectorActivity gallery = track(Robolectric.buildActivity(PictureSelectorActivity.class, shadowOf(a).getNextStartedActivity()).setup()).get();
        // Since Android 10 the gallery lists pictures by content address and copies the tapped one.
        LocalMedia media = media(png, 400, 200);
        // The path is replaced with a content Uri. The registered supplier gives the PNG's bytes
        // for it, so the gallery reads the picture the way it does from a media store.
        media.setPath("content://media/external/images/media/7");
        shadowOf(gallery.getContentResolver()).registerInputStreamSupplier(Uri.parse(media.getPath()), () -> new ByteArrayInputStream(bytes));
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        ((PictureImageGridAdapter) grid.getAdapter()).bindData(Collections.singletonList(media));
        idle();
        // Position 1 is the picture because row 0 holds the camera cell.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // 0 is the camera cell
        ElementsInfo info = waitForElement(a, 0);
        assertTrue(gallery.isFinishing());
        assertEquals("图片", info.viewtype);
        // The element's local file has exactly the source bytes, so the copy is whole.
        assertArrayEquals(bytes, Files.readAllBytes(new File(info.imgLocalPath).toPath()));
        // Width is twice the height, as in the 400 × 200 source.
        assertEquals(info.height * 2, info.width);
    }

    @Test
    public void scannedQrCodeBecomesChosenElementAndCameraIsReleased() throws Exception {
        // With the camera permission granted up front, the scan screen starts without asking for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FileEditActivity a = editor();
        tap(a, "扫码");
        Intent scan = shadowOf(a).getNextStartedActivity();
        ActivityController<ScanCaptureActivity> sc = Robolectric.buildActivity(ScanCaptureActivity.class, scan).setup();
        ScanCaptureActivity s = sc.get();
        Camera camera = s.camera;
        // The shadow hands the drawn QR frame to the preview callback; one readable frame is
        // enough to end the scan screen.
        shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.QR_CODE, "https://example.org/label/42", false));
        assertTrue(s.isFinishing());
        // Pausing the scan screen must release the camera.
        sc.pause();
        assertTrue(shadowOf(camera).isReleased());
        sc.stop().destroy();

        // The scan screen's result intent is passed back to the editor as the answer to the scan
        // request.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        // The list dialog shows the scanned text, and row 2 makes it a "二维码" element.
        assertEquals("https://example.org/label/42", message());
        choose(2);
        ElementsInfo info = waitForElement(a, 0);
        assertEquals("二维码", info.viewtype);
        assertEquals("https://example.org/label/42", info.text);
    }

    @Test
    public void recognisedLinesArePickedFromListAndBecomeText() throws Exception {
        FileEditActivity a = editor();
        // Recognition requests go to the local stub server from here on.
        useOcrServer(a);
        tap(a, "图像识别");
        choose(0);
        // Row 0 leaves the choice to PictureSelectionConfig.listener, so the test calls it
        // directly with a two-line image.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media(image(600, 200, "HELLO LABEL 2026", "Print 12345"), 600, 200)));
        Intent list = started(a, ImgResultListActivity.class);
        ActivityController<ImgResultListActivity> lc = track(Robolectric.buildActivity(ImgResultListActivity.class, list).setup());
        idle();
        RecyclerView rv = lc.get().findViewById(R.id.recyclerview);
        // Each recognised line becomes one list row: two lines give two rows.
        assertEquals(2, rv.getAdapter().getItemCount());
        View second = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Print 12345", ((TextView) second.findViewById(R.id.tv_text)).getText().toString());
        // Tapping a row finishes the list screen with that line as its result.
        second.performClick();
        assertTrue(lc.get().isFinishing());

        shadowOf(a).receiveResult(list, Activity.RESULT_OK, shadowOf(lc.get()).getResultIntent());
        assertEquals("Print 12345", message());
        // Row 0 of the element dialog turns the text into a "文本" element.
        choose(0);
        ElementsInfo info = waitForElement(a, 0);
        assertEquals("文本", info.viewtype);
        assertEquals("Print 12345", info.text);
    }

    @Test
    public void spokenTextBecomesChosenElement() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FileEditActivity a = editor();
        tap(a, "语音识别");
        Voice_Dialog voice = (Voice_Dialog) ShadowDialog.getLatestDialog();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The recognizer is started with the free-form language model.
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        // Of the two candidates, the first one is used as the spoken text.
        shadowOf(recognizer).triggerOnResults(results("6901234567892", "690 123 456"));
        // A result closes the dialog and destroys the recognizer.
        assertFalse(voice.isShowing());
        assertTrue(shadowOf(recognizer).isDestroyed());

        assertEquals("6901234567892", message());
        // Row 1 makes the spoken digits a "条码" element with the same text.
        choose(1);
        ElementsInfo info = waitForElement(a, 0);
        assertEquals("条码", info.viewtype);
        assertEquals("6901234567892", info.text);
    }

    // ---------- rules and error paths ----------

    @Test
    public void scanReadsSidewaysBarcodeAndIgnoresEmptyFrames() throws Exception {
        // Built with no intent, so only the scan screen's own result is checked.
        ActivityController<ScanCaptureActivity> sc = track(Robolectric.buildActivity(ScanCaptureActivity.class).setup());
        ScanCaptureActivity s = sc.get();
        Camera.Size size = s.camera.getParameters().getPreviewSize();
        // An all-zero frame of the preview size holds no code, so the screen stays open.
        shadowOf(s.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(s.isFinishing());
        // 竖屏拿着的一维码在传感器画面里是竖的
        shadowOf(s.camera).invokePreviewCallback(frame(s.camera, BarcodeFormat.CODE_128, "LBL-0042", true));
        assertTrue(s.isFinishing());
        // The decoded text comes back under the "text" extra.
        assertEquals("LBL-0042", shadowOf(s).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void ocrSingleLineSkipsListAndFailuresAnswerErrorJson() throws Exception {
        FileEditActivity a = editor();
        useOcrServer(a);
        tap(a, "图像识别");
        // Row 1 opens the gallery, which then asks for a crop.
        choose(1);
        PictureSelectorActivity gallery = track(Robolectric.buildActivity(PictureSelectorActivity.class, shadowOf(a).getNextStartedActivity()).setup()).get();
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        ((PictureImageGridAdapter) grid.getAdapter()).bindData(Collections.singletonList(media(image(600, 200, "TOP LINE 12", "SINGLE LINE 77"), 600, 200)));
        idle();
        // The wait puts the tap outside PictureSelector's double-tap guard, counted from the
        // bindData above.
        Thread.sleep(800); // a tap within PictureSelector's double-tap guard would not open the crop
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The palette asks for a 2:1 crop; the crop screen answers with the part the user kept.
        Intent crop = started(gallery, UCropActivity.class);
        // The crop request's aspect extras, X divided by Y, come to 2.
        assertEquals(2f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The cropped image holds a single line, so the list screen is skipped and the list dialog
        // shows that line directly.
        shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(image(600, 120, "SINGLE LINE 77"))));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommList_Dialog && ShadowDialog.getLatestDialog().isShowing() ? true : null);
        assertEquals("SINGLE LINE 77", message());

        File notImage = File.createTempFile("ocr", ".txt");
        List<String> answers = new ArrayList<>();
        // The callback records the answer only if it runs on the main looper, and "off main"
        // otherwise, so the assertion below also checks the thread.
        RecognizeService.recGeneralBasic(a, notImage.getPath(), r -> answers.add(Looper.myLooper() == Looper.getMainLooper() ? r : "off main"));
        // A text file sent to the running server gives the first error answer.
        waitFor(() -> answers.size() == 1 ? true : null);
        // With the server stopped and the field cleared, the second call cannot connect, and
        // tearDown does not stop the server twice.
        server.stop(0);
        server = null;
        RecognizeService.recGeneralBasic(a, notImage.getPath(), r -> answers.add(Looper.myLooper() == Looper.getMainLooper() ? r : "off main"));
        waitFor(() -> answers.size() == 2 ? true : null);
        for (String answer : answers) {
            // Both the server's rejection and the connection failure arrive as JSON starting with
            // error_msg.
            assertTrue(answer, answer.startsWith("{\"error_msg\""));
        }
    }

    @Test
    public void emptyRecognitionShowsEmptyState() {
        ImgResultBean bean = new ImgResultBean();
        // An empty words_result list must show the EMPTY state rather than a blank list.
        bean.words_result = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgResultListActivity.class).putExtra("imgResultBean", bean);
        ImgResultListActivity list = track(Robolectric.buildActivity(ImgResultListActivity.class, intent).setup()).get();
        assertEquals(MultiStateView.ViewState.EMPTY, ((MultiStateView) list.findViewById(R.id.multiplestatusView)).getViewState());
    }

    @Test
    public void voiceErrorKeepsDialogAndTapListensAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FileEditActivity a = editor();
        tap(a, "语音识别");
        Voice_Dialog voice = (Voice_Dialog) ShadowDialog.getLatestDialog();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The first listening request, kept so a restart can be told apart from it.
        Intent first = shadowOf(recognizer).getLastRecognizerIntent();
        // A no-match error keeps the dialog open and shows the matching status text.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(voice.isShowing());
        assertEquals(a.getString(R.string.voice_no_match), voice.tv_status.getText().toString());
        // Tapping the status starts listening again with a new request intent.
        voice.tv_status.performClick();
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());
        assertFalse(first == shadowOf(recognizer).getLastRecognizerIntent());
        // Cancel destroys the recognizer and clears the dialog's reference to it.
        voice.findViewById(R.id.tv_cancel).performClick();
        assertTrue(shadowOf(recognizer).isDestroyed());
        assertNull(voice.recognizer);
    }

    // ---------- helpers ----------

    <T extends ActivityController<?>> T track(T c) {
        // Registers the controller for tearDown and returns it unchanged, so a call can be
        // chained.
        controllers.add(c);
        return c;
    }

    FileEditActivity editor() {
        // Every test here edits a label named "inputs".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileEditActivity.class).putExtra("fileName", "inputs");
        return track(Robolectric.buildActivity(FileEditActivity.class, intent).setup()).get();
    }

    void useOcrServer(Activity a) {
        // Port 0 lets the system choose a free port, which is then read back for the URL.
        server = StubServer.start(0);
        SPUtil.putValue(a, "ServerUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Taps the palette entry of the given element type. */
    void tap(FileEditActivity a, String viewtype) {
        int pos = 0;
        List<ElementsInfo> palette = ElementManager.getElementList();
        // Linear search of the palette by viewtype. An unknown type runs past the end and throws.
        while (!palette.get(pos).viewtype.equals(viewtype)) {
            pos++;
        }
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        rv.scrollToPosition(pos);
        idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    CommList_Dialog listDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a CommList_Dialog that is still showing.
        assertTrue(d instanceof CommList_Dialog && d.isShowing());
        return (CommList_Dialog) d;
    }

    String message() {
        return ((TextView) listDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    void choose(int index) {
        ((LinearLayout) listDialog().findViewById(R.id.ll_items)).getChildAt(index).performClick();
        idle();
    }

    /** Waits for a's start of the given screen, passing over other starts such as permission requests. */
    static Intent started(Activity a, Class<?> screen) {
        return waitFor(() -> {
            // getNextStartedActivity removes the start it returns, so starts of other screens are
            // skipped and used up.
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
        });
    }

    ElementsInfo waitForElement(FileEditActivity a, int index) {
        DragViewContainer c = a.findViewById(R.id.dragviewcontainer);
        // Gives null until the canvas holds more than index elements, so waitFor keeps polling
        // while work off the main thread finishes.
        return waitFor(() -> c.mMoveLayoutList.size() > index ? c.mMoveLayoutList.get(index).elementView_base.elementsInfo : null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the supplier gives non-null (background work posts back). */
    static <T> T waitFor(Supplier<T> value) {
        // The deadline is 30 s. Each round runs the main looper, checks the value, then sleeps 20
        // ms.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception so the test fails at
                // once.
                throw new RuntimeException(e);
            }
        }
        // Reached only when the supplier gave null until the deadline.
        throw new AssertionError("timed out");
    }

    static LocalMedia media(File file, int w, int h) {
        LocalMedia media = new LocalMedia();
        // The width and height are given by the caller and must match the real image, since the
        // gallery and the editor may use them for aspect.
        media.setPath(file.getAbsolutePath());
        media.setWidth(w);
        media.setHeight(h);
        return media;
    }

    /** A white PNG with the given lines in black. */
    static File image(int w, int h, String... lines) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        // A 36-point font with baselines at 70 and 150 fits two lines in the 200 px images these
        // tests use.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 36));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 20, 70 + i * 80);
        }
        File file = File.createTempFile("inputs", ".png");
        ImageIO.write(img, "png", file);
        return file;
    }

    /** An NV21 preview frame (camera's preview size) with the code drawn black on white, optionally turned 90 degrees. */
    static byte[] frame(Camera camera, BarcodeFormat format, String text, boolean sideways) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The code fills three quarters of the shorter side: for a 640 × 480 preview, side is 360.
        int side = Math.min(w, h) * 3 / 4;
        // QR codes are square; one-dimensional codes are a third as tall, 120 px in that example.
        BitMatrix m = new MultiFormatWriter().encode(text, format, side, format == BarcodeFormat.QR_CODE ? side : side / 3);
        // NV21 holds w × h luma bytes followed by w × h / 2 interleaved chroma bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // Chroma 128 means no colour, so the frame is grey-scale white before the bars are drawn.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    // For sideways frames x and y swap, which transposes the code so its bars run
                    // across the other axis.
                    int fx = sideways ? y : x, fy = sideways ? x : y;
                    // The code is centred: the row offset is (h − code height) / 2 and the column
                    // offset is (w − code width) / 2, with the code's sides swapped when sideways.
                    frame[(fy + (h - (sideways ? m.getWidth() : m.getHeight())) / 2) * w + fx + (w - (sideways ? m.getHeight() : m.getWidth())) / 2] = 0;
                }
            }
        }
        return frame;
    }

    static Bundle results(String... texts) {
        Bundle b = new Bundle();
        // RESULTS_RECOGNITION is the key the recognition listener reads its candidate list from.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return b;
    }
}
