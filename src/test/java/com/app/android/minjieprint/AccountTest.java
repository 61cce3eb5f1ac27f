/*
 * Robolectric tests that drive the login, register, password-reset, settings, logo list and server
 * file list screens against a local HTTP server (StubServer). The server is started on a free port
 * before each test and stopped after it. Its address reaches the app through the "ServerUrl"
 * preference, and tests swap in an address where requests fail to check the network error message.
 * Helpers start activities and record their controllers for teardown, type into edit views, click
 * and read the toast that follows, and call the server directly to register accounts or upload
 * files.
 */
package com.app.android.minjieprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.android.minjieprint.adapter.FileListAdapter;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.manager.UserManager;
import com.app.android.minjieprint.responce.LoginResponce;
import com.app.android.minjieprint.tool.SPUtil;
import com.app.android.minjieprint.ui.activity.BlueToothListActivity_New;
import com.app.android.minjieprint.ui.activity.FontManagerActivity;
import com.app.android.minjieprint.ui.activity.LangugeListActivity;
import com.app.android.minjieprint.ui.activity.LoginActivity;
import com.app.android.minjieprint.ui.activity.LogoListActivity;
import com.app.android.minjieprint.ui.activity.Regist_SubmitActivity;
import com.app.android.minjieprint.ui.activity.SettingActivity;
import com.app.android.minjieprint.ui.activity.FileListActivity;
import com.app.android.minjieprint.ui.activity.YingSiActivity;
import com.app.android.minjieprint.ui.fragment.BlueToothListFragment;
import com.app.android.minjieprint.ui.fragment.FileListFragment;
import com.app.android.minjieprint.ui.view.Comm_EditView;
import com.app.android.minjieprint.ui.view.Comm_TitleView;
import com.app.android.minjieprint.ui.view.MultiStateView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Accounts, settings, logos and the server file list, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The phone number most tests use for the account under test.
     */
    static final String PHONE = "13800000001";
    /**
     * Port 1 on loopback; with it as ServerUrl, every request is expected to end in NET_ERROR.
     */
    static final String DOWN = "http://127.0.0.1:1";
    static final String NET_ERROR = "网络连接失败，请重试";

    HttpServer server;
    String url;
    Context ctx;
    /**
     * Every activity started through start() is recorded here so stopServer can tear it down.
     */
    List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() {
        // Port 0 lets the system choose a free port; url is then built from the port actually
        // bound.
        server = StubServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        ctx = RuntimeEnvironment.getApplication();
        // Each test begins pointed at its own server; tests overwrite this key later to make
        // requests fail.
        SPUtil.putValue(ctx, "ServerUrl", url);
    }

    @After
    public void stopServer() {
        idle(2); // CommToast ignores new toasts until the shown one is dismissed
        // Destroying each recorded controller before the server stops ends the activities'
        // lifecycles, so nothing carries over into the next test.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        server.stop(0);
    }

    <T extends Activity> ActivityController<T> start(Class<T> cls, int typeName) {
        // setup() drives the activity through create, start and resume. The typeName extra picks
        // the screen mode: 0 for registration and 1 for password reset in these tests.
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra("typeName", typeName)).setup();
        controllers.add(c);
        return c;
    }

    static void idle(int seconds) {
        // idleFor advances the paused main looper's clock and runs the tasks due within that time,
        // such as countdown ticks and toast timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the server's answer has been handled. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds. The sleep gives network threads time to
        // answer, and idle runs what they posted to the main thread.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true in time.
        assertTrue(done.getAsBoolean());
    }

    /** Clicks v and returns the text of the toast that follows. */
    static String clickForToast(View v) throws InterruptedException {
        // Letting two seconds pass first clears any toast still shown, and the count taken before
        // the click tells when a new one appears.
        idle(2);
        int before = ShadowToast.shownToastCount();
        v.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        Toast toast = ShadowToast.getLatestToast();
        // Toasts with a custom view carry their text in R.id.text; plain toasts are read through
        // ShadowToast.
        return toast.getView() != null ? ((TextView) toast.getView().findViewById(R.id.text)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((Comm_EditView) a.findViewById(id)).setText(text);
    }

    String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Registers an account on the stand-in as the register screen does; returns its token. */
    String register(String phone, String password) throws Exception {
        post("/sendcode", "account=" + phone);
        // The code the server recorded for this number during /sendcode is read back from
        // StubServer.codes, so registration passes without typing it.
        String json = post("/smsregister", "account=" + phone + "&password=" + password + "&code=" + StubServer.codes.get(phone));
        // The uid in the response's data is what the app stores as its token.
        return new Gson().fromJson(json, LoginResponce.class).data.uid;
    }

    @Test
    public void login_buttonNeedsBothFields_rightPasswordStoresTokenAndAccountAndCloses() throws Exception {
        register(PHONE, "abc12345");
        LoginActivity a = start(LoginActivity.class, 0).get();
        a.findViewById(R.id.tv_xieyi).performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals(YingSiActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(1, agreement.getIntExtra("type", 0)); // the user agreement, as in the settings
        View login = a.findViewById(R.id.tv_login);
        // Login stays disabled until both account and password are non-empty.
        assertFalse(login.isEnabled());
        type(a, R.id.et_account, PHONE);
        assertFalse(login.isEnabled());
        type(a, R.id.et_pwd, "abc12345");
        assertTrue(login.isEnabled());

        // The success toast is followed by the screen finishing and the token and phone being
        // stored.
        assertEquals("登录成功", clickForToast(login));
        assertTrue(a.isFinishing());
        assertTrue(UserManager.isLogin(ctx));
        assertEquals(PHONE, SPUtil.getStringValue(ctx, "Phone", ""));
    }

    @Test
    public void login_wrongPasswordShowsServerMessage_noServerShowsNetworkMessage() throws Exception {
        register(PHONE, "abc12345");
        LoginActivity a = start(LoginActivity.class, 0).get();
        type(a, R.id.et_account, PHONE);
        type(a, R.id.et_pwd, "abc00000");
        View login = a.findViewById(R.id.tv_login);
        assertEquals("密码错误", clickForToast(login));

        // Switched while the screen is open; the next request goes to the new address, as the
        // expected NET_ERROR shows.
        SPUtil.putValue(ctx, "ServerUrl", DOWN);
        type(a, R.id.et_pwd, "abc12345");
        assertEquals(NET_ERROR, clickForToast(login));
        assertFalse(a.isFinishing());
        assertFalse(UserManager.isLogin(ctx));
    }

    @Test
    public void register_onlyVisibleFieldsRequired_sendCodeCountsDown_registerStoresToken() throws Exception {
        Regist_SubmitActivity a = start(Regist_SubmitActivity.class, 0).get();
        TextView send = a.findViewById(R.id.tv_sendcode);
        View submit = a.findViewById(R.id.tv_regist);
        type(a, R.id.et_account, PHONE);
        assertEquals("验证码已发送", clickForToast(send));
        // Right after sending, the button shows the first countdown value and is disabled; 60
        // seconds later its text and state are restored.
        assertEquals("59s", send.getText().toString());
        assertFalse(send.isEnabled());
        idle(60);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // The code the server generated during the send above.
        type(a, R.id.et_code, StubServer.codes.get(PHONE));
        type(a, R.id.et_pwd1, "abc12345");
        assertFalse(submit.isEnabled()); // second password shown and empty
        type(a, R.id.et_pwd2, "abc12345");
        assertFalse(submit.isEnabled()); // nickname shown and empty
        type(a, R.id.et_nickname, "Tom");
        assertTrue(submit.isEnabled()); // hidden old password and invitation code are not needed

        assertEquals("注册成功", clickForToast(submit));
        assertTrue(a.isFinishing());
        assertTrue(UserManager.isLogin(ctx));
        assertEquals(PHONE, SPUtil.getStringValue(ctx, "Phone", ""));
    }

    @Test
    public void register_refusesBadNumber_differentPasswords_wrongCode_takenNumber_serverDown() throws Exception {
        // A second number is registered first, so the taken-number case below has an existing
        // account.
        register("13800000002", "abc12345");
        Regist_SubmitActivity a = start(Regist_SubmitActivity.class, 0).get();
        TextView send = a.findViewById(R.id.tv_sendcode);
        View submit = a.findViewById(R.id.tv_regist);
        type(a, R.id.et_account, "12345");
        assertEquals("手机号格式不正确", clickForToast(send));
        // The loading dialog must be closed once the number is refused, and the server must never
        // have stored a code for it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // loading closed
        assertFalse(StubServer.codes.containsKey("12345"));

        type(a, R.id.et_account, PHONE);
        type(a, R.id.et_nickname, "Tom");
        type(a, R.id.et_code, "000000");
        type(a, R.id.et_pwd1, "abc12345");
        type(a, R.id.et_pwd2, "abc12346");
        assertEquals("两次输入的密码不一致", clickForToast(submit)); // refused before sending
        type(a, R.id.et_pwd2, "abc12345");
        // The passwords now match, so the request goes out and the server's wrong-code message
        // comes back.
        assertEquals("验证码错误", clickForToast(submit));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Changing only the account to the already registered number yields the server's
        // taken-number message.
        type(a, R.id.et_account, "13800000002");
        assertEquals("该手机号已注册", clickForToast(submit));

        SPUtil.putValue(ctx, "ServerUrl", DOWN);
        // With the server unreachable, both buttons report the network failure, the loading dialog
        // closes, and no login is stored.
        assertEquals(NET_ERROR, clickForToast(send));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NET_ERROR, clickForToast(submit));
        assertFalse(a.isFinishing());
        assertFalse(UserManager.isLogin(ctx));
    }

    @Test
    public void resetPassword_needsNoNickname_reportsSuccess_newPasswordLogsIn() throws Exception {
        register(PHONE, "abc12345");
        // typeName 1 opens the same screen in password-reset mode, where the nickname is not
        // required.
        Regist_SubmitActivity a = start(Regist_SubmitActivity.class, 1).get();
        View submit = a.findViewById(R.id.tv_regist);
        type(a, R.id.et_account, PHONE);
        assertEquals("验证码已发送", clickForToast(a.findViewById(R.id.tv_sendcode)));
        type(a, R.id.et_code, StubServer.codes.get(PHONE));
        type(a, R.id.et_pwd1, "new12345");
        type(a, R.id.et_pwd2, "new12345");
        assertTrue(submit.isEnabled());

        assertEquals("修改成功", clickForToast(submit));
        assertTrue(a.isFinishing());
        // Logging in directly on the server with the new password returns code 200, showing the
        // reset took effect.
        assertTrue(post("/login", "account=" + PHONE + "&password=new12345").contains("\"code\":\"200\""));
    }

    @Test
    public void settings_rowsFollowLoginState_openTheirScreens_logoutAfterConfirm() throws Exception {
        // Static flag read by the settings screen; false means no printer, so the print-settings
        // row shows the connection tip.
        BlueToothListFragment.isConnected = false;
        ActivityController<SettingActivity> c = start(SettingActivity.class, 0);
        SettingActivity a = c.get();
        Comm_TitleView islogin = a.findViewById(R.id.tv_islogin);
        View logout = a.findViewById(R.id.tv_logout);
        assertEquals("preview_1.0.9", ((Comm_TitleView) a.findViewById(R.id.tv_version)).tv_content.getText().toString());
        assertEquals("未登录", islogin.tv_content.getText().toString());
        assertEquals(View.GONE, logout.getVisibility());

        // rows and screens pair by index. After the loop, intent holds the last row's start
        // intent, which is then opened to check the agreement text.
        int[] rows = {R.id.tv_islogin, R.id.tv_print, R.id.tv_logo, R.id.tv_fontmanager, R.id.tv_languge, R.id.tv_yingsi, R.id.tv_yingsi1};
        Class<?>[] screens = {LoginActivity.class, BlueToothListActivity_New.class, LogoListActivity.class,
                FontManagerActivity.class, LangugeListActivity.class, YingSiActivity.class, YingSiActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            intent = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        ActivityController<YingSiActivity> shown = Robolectric.buildActivity(YingSiActivity.class, intent).setup();
        controllers.add(shown);
        YingSiActivity agreement = shown.get();
        assertEquals(a.getString(R.string.setting_privacy1), ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        // The displayed text equals the string resource with every '+' removed.
        assertEquals(a.getString(R.string.setting_xieyi2).replace("+", ""), ((TextView) agreement.findViewById(R.id.tv_text)).getText().toString());
        // Without a connected printer, this row only shows a toast and starts nothing.
        assertEquals(a.getString(R.string.bluetooth_connect_tips), clickForToast(a.findViewById(R.id.tv_printsetting)));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Storing a fresh token and phone, then pausing and resuming, makes the screen reread the
        // login state.
        UserManager.saveToken(ctx, register(PHONE, "abc12345"));
        SPUtil.putValue(ctx, "Phone", PHONE);
        c.pause().resume();
        assertEquals(PHONE, islogin.tv_content.getText().toString());
        assertEquals(View.VISIBLE, logout.getVisibility());
        islogin.performClick();
        // Once logged in, the login row no longer opens a screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Logout opens a confirm dialog. Its positive button clears the token, and idle(0) then
        // runs the main-thread tasks that refresh the rows.
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(UserManager.isLogin(ctx));
        assertEquals("未登录", islogin.tv_content.getText().toString());
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void logoList_showsServerGroupsAndChosenGroupsLogos_errorWhenServerDown() throws Exception {
        LogoListActivity a = start(LogoListActivity.class, 0).get();
        MultiStateView state = a.findViewById(R.id.multiplestatusView);
        // Waits until the groups have loaded, then idles one second so the RecyclerViews lay out
        // and create view holders.
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.CONTENT);
        idle(1);
        RecyclerView names = a.findViewById(R.id.recyclerview_name);
        RecyclerView logos = a.findViewById(R.id.recyclerview_logo);
        // From the server data: two groups, with four logos shown at first.
        assertEquals(2, names.getAdapter().getItemCount());
        assertEquals(4, logos.getAdapter().getItemCount());

        // Each group row holds a nested RecyclerView of subgroups. The second subgroup's label
        // carries its logo count in brackets, and clicking it limits the logo list to those three.
        RecyclerView children = names.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerview_name_child);
        View second = children.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("符号（3）", ((TextView) second.findViewById(R.id.tv_text)).getText().toString());
        second.performClick();
        assertEquals(3, logos.getAdapter().getItemCount());

        SPUtil.putValue(ctx, "ServerUrl", DOWN);
        // A fresh screen pointed at the unreachable address ends in the ERROR state.
        MultiStateView failed = start(LogoListActivity.class, 0).get().findViewById(R.id.multiplestatusView);
        waitFor(() -> failed.getViewState() == MultiStateView.ViewState.ERROR);
    }

    @Test
    public void serverFileList_asksLoginWhenLoggedOut_elseListsServerLabels_errorWhenServerDown() throws Exception {
        ActivityController<FileListActivity> c = start(FileListActivity.class, 0);
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the pager holds the server list fragment, whose type is 1.
        FileListFragment f = (FileListFragment) c.get().getSupportFragmentManager().getFragments().get(1);
        assertEquals(1, f.type);
        View root = f.getView();
        MultiStateView state = root.findViewById(R.id.multiplestatusView);
        // Logged out, the fragment shows the login prompt, whose button opens LoginActivity, and
        // its list still ends in ERROR.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_login).getVisibility());
        root.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.ERROR);

        String token = register(PHONE, "abc12345");
        // Two labels are uploaded directly under the new token; content is a URL-encoded JSON
        // object holding the file name.
        for (String name : new String[]{"A1", "B2"}) {
            post("/upload", "token=" + token + "&content=" + URLEncoder.encode("{\"filename\":\"" + name + "\"}", "UTF-8"));
        }
        UserManager.saveToken(ctx, token);
        // Saving the token and resuming makes the fragment hide the prompt and load the list.
        c.pause().resume();
        assertEquals(View.GONE, root.findViewById(R.id.ll_login).getVisibility());
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.CONTENT);
        FileListAdapter adapter = (FileListAdapter) ((RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Rows arrive in upload order.
        assertEquals("B2", adapter.list.get(1).filename);
        RecyclerView rv = root.findViewById(R.id.recyclerview);
        // Dragging the first row one place down swaps the two entries in adapter.list; the drag
        // helpers come from FileListTest.
        FileListTest.dragDownOneRow(rv, FileListTest.row(rv, 0));
        assertEquals("B2", adapter.list.get(0).filename);
        assertEquals(0, DataSupport.findAll(LocalFileInfo.class).size()); // server rows are not stored locally

        SPUtil.putValue(ctx, "ServerUrl", DOWN);
        // Resuming with the unreachable address reloads the list, which ends in ERROR.
        c.pause().resume();
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.ERROR);
    }
}
