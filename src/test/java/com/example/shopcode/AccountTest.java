/*
 * Robolectric tests of the account flows: SMS and one-click login, the My tab's user info, badges
 * and row links, logout from three places, profile edits (avatar, name, phone binding, sex), and
 * the about screen's cache and pages. Each test starts activities through start or follow, which
 * record their controllers so the @After method can destroy them. Screens are driven with
 * performClick and checked through shadows, toasts and direct post calls to server. Many replies
 * reach the main looper only later, so checks after a click wait with waitUntil or settle instead
 * of asserting at once.
 */
package com.example.shopcode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.example.shopcode.Fragments.personal.MyFragment;
import com.example.shopcode.activities.WebActivity;
import com.example.shopcode.activity.my.AboutweActivity;
import com.example.shopcode.activity.my.BindphoneActivity;
import com.example.shopcode.activity.my.EditdataActivity;
import com.example.shopcode.activity.my.EditnameActivity;
import com.example.shopcode.activity.my.EditsexActivity;
import com.example.shopcode.activity.my.IntroductionActivity;
import com.example.shopcode.activity.my.MyaddressActivity;
import com.example.shopcode.activity.my.MycollectActivity;
import com.example.shopcode.activity.my.MyorderActivity;
import com.example.shopcode.activity.my.MysetupActivity;
import com.example.shopcode.activity.my.RecordActivity;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.event.OneClickLoginEvent;
import com.example.shopcode.utils.RequestUtilByOk;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * server, PHONE, login, post, text, waitUntil, settle and answered are not declared here, so they
 * come from AppTest.
 */
public class AccountTest extends AppTest {
    /**
     * Content written to the camera's output file and to the picked album file before each result
     * is delivered.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
    /**
     * Holds every controller made by start. Tests that build a controller directly are covered
     * only if they add it here themselves.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyActivities() {
        // Activities and fragments stay on EventBus until destroyed.
        for (ActivityController<?> c : started) {
            // Each teardown is caught on its own, so one activity that fails to tear down does not
            // keep the rest alive.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    // ---- login ----

    @Test
    public void loginFromMyTabStoresTokenAndShowsName() {
        MainActivity main = start(MainActivity.class, null);
        View my = myTab(main);
        // While logged out, a row tap opens the login sheet instead of the row's screen.
        my.findViewById(R.id.rl_myaddress).performClick();
        PopupWindow sheet = latestPopup();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.btn_login).performClick();
        // follow pops the intent the button fired, checks its class, and starts that activity for
        // real.
        Activity login = follow(main, LoginActivity.class);
        Button code = login.findViewById(R.id.btn_phoneVerify);
        EditText phone = login.findViewById(R.id.phonenum);
        // An empty number is refused with a toast before any request is sent.
        code.performClick();
        assertEquals("请先输入手机号码", toast());
        // Ten digits fail the format check, so a different toast is shown.
        phone.setText("1380013800");
        code.performClick();
        assertEquals("请输入正确的手机号码", toast());
        phone.setText(PHONE);
        code.performClick();
        // The button is disabled once the send has gone through and the countdown has begun.
        waitUntil(() -> !code.isEnabled());
        // The text is 60s or 59s, depending on whether the first tick has already run.
        assertTrue(code.getText().toString(), code.getText().toString().matches("(60|59)s"));
        EditText sms = login.findViewById(R.id.phoneVerify);
        // Picks a code sure to differ from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        sms.setText("000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> "验证码错误".equals(toast()));
        // A wrong code keeps the login screen open.
        assertFalse(login.isFinishing());
        sms.setText(server.lastSmsCode(PHONE));
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
        // A good login stores the same token in three places: the user_table preferences,
        // RequestUtilByOk.token for request headers, and ConfigValue.token.
        String token = SPUtils.getInstance("user_table").getString("token");
        assertFalse(token.isEmpty());
        assertEquals(token, RequestUtilByOk.token);
        assertEquals(token, ConfigValue.token);
        // The sheet closes by itself once the token is stored, and the My tab asks again who is logged in.
        waitUntil(() -> !sheet.isShowing());
        // The user name coming back proves that the My tab's reload used the new token.
        waitUntil(() -> text(my).contains("小明"));
        assertFalse(text(my).contains("点击登录"));
    }

    @Test
    public void codeButtonCountsDownSixtySecondsThenIsUsableAgain() {
        Activity login = start(LoginActivity.class, null);
        Button code = login.findViewById(R.id.btn_phoneVerify);
        ((EditText) login.findViewById(R.id.phonenum)).setText(PHONE);
        code.performClick();
        waitUntil(() -> !code.isEnabled());
        // Advances the main looper's clock by 30 s, running the countdown's ticks without real
        // waiting.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(code.isEnabled());
        // 30 or 29, for the same tick-timing reason as the first value.
        assertTrue(code.getText().toString(), code.getText().toString().matches("(30|29)s"));
        // Another 31 s makes 61 s in total, past the 60 s countdown, so the button is enabled
        // again and its text is reset.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
    }

    @Test
    public void aNewStartRestoresTheStoredLogin() throws IOException {
        String token = login(PHONE);
        RequestUtilByOk.token = null; // as in a new process: only the stored token is left
        ConfigValue.token = "";
        // Starting MainActivity has to load the stored token back into RequestUtilByOk.token,
        // which the name check below then depends on.
        View my = myTab(start(MainActivity.class, null));
        assertEquals(token, RequestUtilByOk.token);
        waitUntil(() -> text(my).contains("小明"));
    }

    // ---- one-click login ----

    @Test
    public void oneClickLoginEventLogsInAndStoresToken() throws IOException {
        start(MainActivity.class, null);
        // The activity is started first so that it is registered on EventBus when the event is
        // posted.
        EventBus.getDefault().post(new OneClickLoginEvent(PHONE));
        waitUntil(() -> RequestUtilByOk.token != null && !RequestUtilByOk.token.isEmpty());
        assertEquals(RequestUtilByOk.token, ConfigValue.token);
        assertEquals(RequestUtilByOk.token, SPUtils.getInstance("user_table").getString("token"));
        // The token is also checked against server directly, so the test proves a live session,
        // not just a stored string.
        assertTrue(post("user/mydata", "token", RequestUtilByOk.token).contains("小明"));
    }

    @Test
    public void failedOneClickLoginStoresNoToken() {
        start(MainActivity.class, null);
        EventBus.getDefault().post(new OneClickLoginEvent("")); // the stand-in answers code -1
        StartApp.run(3);
        // On failure, all three token stores stay empty.
        assertTrue(RequestUtilByOk.token == null || RequestUtilByOk.token.isEmpty());
        assertEquals("", ConfigValue.token);
        assertEquals("", SPUtils.getInstance("user_table").getString("token"));
    }

    // ---- My tab ----

    @Test
    public void myTabShowsUserAndBadgesAndEachRowOpensItsScreen() throws IOException {
        login(PHONE);
        MainActivity main = start(MainActivity.class, null);
        View my = myTab(main);
        // Waits for both the name and the third badge, since the two may not show at the same
        // moment.
        waitUntil(() -> text(my).contains("小明") && my.findViewById(R.id.tv_num3).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.tv_num1, R.id.tv_num2, R.id.tv_num3}) {
            assertEquals("1", ((TextView) my.findViewById(id)).getText().toString());
        }
        assertAvatarLoaded(my.findViewById(R.id.head));
        // Each row holds the clicked view id, the expected activity, and the expected int extra
        // "type". -1 means no extra, because it is the default given to getIntExtra.
        Object[][] rows = {
                {R.id.rl_myaddress, MyaddressActivity.class, -1}, {R.id.details, MyorderActivity.class, -1},
                {R.id.forpayment, MyorderActivity.class, 1}, {R.id.sendgoods, MyorderActivity.class, 2},
                {R.id.forgoods, MyorderActivity.class, 3}, {R.id.beengoods, MyorderActivity.class, 4},
                {R.id.haverefund, MyorderActivity.class, 5}, {R.id.rl_edit, EditdataActivity.class, -1},
                {R.id.rl_mycollect, MycollectActivity.class, -1}, {R.id.setup, MysetupActivity.class, -1},
                {R.id.rl_browse, RecordActivity.class, -1}, {R.id.rl_aboutwe, AboutweActivity.class, -1}};
        for (Object[] row : rows) {
            my.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // the intent its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertEquals(row[2], next.getIntExtra("type", -1));
            // The edit screen also receives the shown name and the avatar url.
            if (row[1] == EditdataActivity.class) {
                assertEquals("小明", next.getStringExtra("name"));
                assertTrue(next.getStringExtra("avatar").endsWith("/img/avatar.png"));
            }
        }
        // Customer service opens a dialog. Its rt_quit button fires an ACTION_VIEW link and closes
        // the dialog.
        my.findViewById(R.id.rl_customer).performClick();
        Dialog customer = ShadowDialog.getLatestDialog();
        customer.findViewById(R.id.rt_quit).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://work.weixin.qq.com/kfid/"));
        assertFalse(customer.isShowing());
    }

    @Test
    public void myTabAnswersArrivingAfterTheScreenIsGoneAreDropped() throws IOException {
        login(PHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        myTab(controller.get());
        // pause().resume() fires the tab's resume-time requests again, and destroy follows before
        // any reply is let through. answered() then runs with the screen already gone.
        synchronized (server) { // the stand-in answers under this lock: hold the answers until the screen is gone
            controller.pause().resume();
            controller.pause().stop().destroy();
        }
        answered();
    }

    @Test
    public void aZeroCountHidesItsBadge() throws IOException {
        String token = login(PHONE);
        // Cancelling this order takes the first badge's count to zero, as the checks below expect.
        assertTrue(post("order/orderCancel", "token", token, "order_id", "1001").contains("\"code\":1"));
        View my = myTab(start(MainActivity.class, null));
        // Waiting on the second badge makes sure the counts reply has been applied before the
        // first badge is checked.
        waitUntil(() -> my.findViewById(R.id.tv_num2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, my.findViewById(R.id.tv_num1).getVisibility());
        // A zero count hides both the number and its iv icon, while a non-zero count keeps them
        // shown.
        assertEquals(View.GONE, my.findViewById(R.id.iv1).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.iv2).getVisibility());
    }

    @Test
    public void loggedOutRowsOpenLoginSheetAndQuitToastsNotLoggedIn() {
        MainActivity main = start(MainActivity.class, null);
        View my = myTab(main);
        assertTrue(text(my).contains("点击登录"));
        for (int id : new int[]{R.id.rt_login_name, R.id.rl_myaddress, R.id.details, R.id.forpayment, R.id.haverefund,
                R.id.rl_edit, R.id.rl_mycollect, R.id.setup, R.id.rl_browse, R.id.rl_aboutwe, R.id.rl_customer}) {
            // Comparing against the previous popup proves that each click opened a new sheet
            // rather than returning the old one.
            PopupWindow before = latestPopup();
            my.findViewById(id).performClick();
            PopupWindow sheet = latestPopup();
            assertNotSame(before, sheet);
            assertTrue(sheet.isShowing());
            // tv_close dismisses the sheet, so each sheet is closed before the next row is
            // clicked.
            sheet.getContentView().findViewById(R.id.tv_close).performClick();
            assertFalse(sheet.isShowing());
        }
        // No row started an activity while logged out.
        assertNull(shadowOf(main).getNextStartedActivity());
        my.findViewById(R.id.rl_quit).performClick();
        assertEquals("未登录!", toast());
    }

    // ---- logout ----

    @Test
    public void logoutFromMyTabQuitDialog() throws IOException {
        String token = login(PHONE);
        View my = myTab(start(MainActivity.class, null));
        waitUntil(() -> text(my).contains("小明"));
        my.findViewById(R.id.rl_quit).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        // The quit button runs the logout callback and closes the dialog in the same click.
        quit.findViewById(R.id.rt_quit).performClick();
        assertFalse(quit.isShowing());
        waitUntil(() -> text(my).contains("点击登录"));
        assertFalse(text(my).contains("小明"));
        assertLoggedOut(token);
    }

    @Test
    public void logoutFromSettingsAfterConfirmShowsLoggedOutMyTab() throws IOException {
        String token = login(PHONE);
        // Built by hand to keep the controller, which is needed later to pause and resume
        // MainActivity. It is added to started so it is still destroyed.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(mainController);
        View my = myTab(mainController.get());
        waitUntil(() -> text(my).contains("小明") && my.findViewById(R.id.tv_num1).isShown());
        my.findViewById(R.id.setup).performClick();
        Activity setup = follow(mainController.get(), MysetupActivity.class);
        waitUntil(() -> PHONE.equals(((TextView) setup.findViewById(R.id.phonenum)).getText().toString()));
        setup.findViewById(R.id.rl_protocol).performClick();
        assertEquals("http://shop.mallapp.example/#/pages/userdeal/index", shadowOf(setup).getNextStartedActivity().getDataString());
        setup.findViewById(R.id.rl_policy).performClick();
        assertEquals("http://shop.mallapp.example/#/pages/privacydeal/index", shadowOf(setup).getNextStartedActivity().getDataString());
        setup.findViewById(R.id.rl_quit).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels the logout, so the token must still be stored.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(ask.isShowing());
        assertEquals(token, SPUtils.getInstance("user_table").getString("token"));
        setup.findViewById(R.id.rl_quit).performClick();
        ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(ask.getWindow().getDecorView()).contains("确认退出登录？"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "已退出".equals(toast()));
        assertLoggedOut(token);
        // Back on the My tab.
        mainController.pause().resume();
        // The tab shows the logged-out state only after MainActivity has resumed.
        waitUntil(() -> text(my).contains("点击登录"));
        assertFalse(text(my).contains("小明"));
        // isShown is false when the badge or any of its parents is hidden.
        assertFalse(my.findViewById(R.id.tv_num1).isShown());
    }

    @Test
    public void logoutFromEditProfileDialog() throws IOException {
        String token = login(PHONE);
        MainActivity main = start(MainActivity.class, null);
        View my = myTab(main);
        waitUntil(() -> text(my).contains("小明"));
        my.findViewById(R.id.rl_edit).performClick();
        Activity edit = follow(main, EditdataActivity.class);
        edit.findViewById(R.id.logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask.getWindow().getDecorView()).contains("确定要注销账号吗？"));
        // Confirming this dialog logs out and restarts MainActivity.
        ask.findViewById(R.id.rt_quit).performClick();
        waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertLoggedOut(token);
        // The earlier MainActivity's My tab already shows the logged-out state without being
        // resumed.
        assertTrue(text(my).contains("点击登录"));
        assertFalse(text(my).contains("小明"));
    }

    // ---- edit profile ----

    @Test
    public void editProfileShowsPhoneAndUploadsAvatarFromCameraAndGallery() throws IOException {
        String token = login(PHONE);
        // These extras match what the My tab passes when the edit row is tapped.
        Activity edit = start(EditdataActivity.class, new Intent().putExtra("name", "小明")
                .putExtra("avatar", server.baseUrl() + "/img/avatar.png"));
        waitUntil(() -> PHONE.equals(((TextView) edit.findViewById(R.id.tv_phone)).getText().toString()));
        assertAvatarLoaded(edit.findViewById(R.id.myhead));
        // Camera: the first tap only asks for the permissions; once granted, a tap takes the photo.
        pickInSheet(edit, R.id.tv_take_pictures);
        assertEquals("拍照", toast());
        ShadowActivity.PermissionsRequest ask = shadowOf(edit).getLastRequestedPermission();
        assertTrue(ask != null && java.util.Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length];
        // Robolectric does not call onRequestPermissionsResult by itself. The test grants the
        // permissions and calls it with an all-zero array, which is PERMISSION_GRANTED for each
        // entry.
        edit.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        waitUntil(() -> "已获取权限".equals(toast()));
        pickInSheet(edit, R.id.tv_take_pictures);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera: the bytes are written into the external cache dir under the
        // uri's last path segment, where the activity reads the photo from.
        try (OutputStream out = new FileOutputStream(new File(edit.getExternalCacheDir(), output.getLastPathSegment()))) {
            out.write(JPEG);
        }
        // The result has no data intent, because with EXTRA_OUTPUT the photo is already in the
        // file.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(() -> "成功修改头像".equals(toast()));
        String first = avatarOnServer(token);
        // The stored avatar now points at an uploaded file instead of the initial image.
        assertTrue(first, first.contains("/upload/"));
        // Gallery: permissions are granted now, so the album opens at once.
        pickInSheet(edit, R.id.tv_open_album);
        Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(edit.getFilesDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(JPEG);
        }
        // Resetting the toasts keeps the first upload's success toast from satisfying the next
        // wait.
        ShadowToast.reset();
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> "成功修改头像".equals(toast()));
        String second = avatarOnServer(token);
        // The second upload must leave a different stored avatar than the first.
        assertTrue(second, second.contains("/upload/") && !second.equals(first));
    }

    @Test
    public void editNameSavesNewNameAndRefusesEmptyOne() throws IOException {
        String token = login(PHONE);
        Activity edit = start(EditdataActivity.class, new Intent().putExtra("name", "小明"));
        edit.findViewById(R.id.rl_myname).performClick();
        Activity name = follow(edit, EditnameActivity.class);
        EditText field = name.findViewById(R.id.et_name);
        assertEquals("小明", field.getText().toString());
        field.setText("");
        // An empty name is refused: the screen stays open, and the server still returns the old
        // name.
        name.findViewById(R.id.btn_save).performClick();
        settle();
        assertFalse(name.isFinishing());
        assertTrue(post("user/myMessage", "token", token).contains("小明"));
        field.setText("小红");
        name.findViewById(R.id.btn_save).performClick();
        waitUntil(name::isFinishing);
        assertEquals("修改成功", toast());
        assertTrue(post("user/myMessage", "token", token).contains("\"name\":\"小红\""));
    }

    @Test
    public void userWithoutPhoneBindsOneWithSmsCode() throws IOException {
        start(MainActivity.class, null);
        // The account for this one-click token has no phone, so the edit screen shows the bind
        // prompt.
        EventBus.getDefault().post(new OneClickLoginEvent("carrier-token-1"));
        waitUntil(() -> RequestUtilByOk.token != null && !RequestUtilByOk.token.isEmpty());
        String token = RequestUtilByOk.token;
        Activity edit = start(EditdataActivity.class, new Intent());
        TextView phone = edit.findViewById(R.id.tv_phone);
        settle();
        assertEquals("点击绑定手机号", phone.getText().toString());
        edit.findViewById(R.id.rl_phone).performClick();
        Activity bind = follow(edit, BindphoneActivity.class);
        ((EditText) bind.findViewById(R.id.ed_phone)).setText("13900139000");
        Button code = bind.findViewById(R.id.btn_code);
        code.performClick();
        waitUntil(() -> !code.isEnabled());
        EditText sms = bind.findViewById(R.id.ed_code);
        // Same wrong-code choice as in the login test, so the first attempt is sure to fail.
        sms.setText("000000".equals(server.lastSmsCode("13900139000")) ? "111111" : "000000");
        bind.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> "验证码错误".equals(toast()));
        sms.setText(server.lastSmsCode("13900139000"));
        bind.findViewById(R.id.btn_sure).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("绑定成功", toast());
        assertTrue(post("user/myMessage", "token", token).contains("\"user_tel\":\"13900139000\""));
    }

    // ---- sex ----

    @Test
    public void editSexShowsCurrentChoiceAndReturnsTheOther() {
        EditsexActivity sex = start(EditsexActivity.class, new Intent().putExtra("status", "man"));
        assertTrue(((RadioButton) sex.findViewById(R.id.rb_man)).isChecked());
        assertFalse(sex.isFinishing());
        // Tapping the other button finishes the screen at once with result code 10000 and the new
        // value.
        sex.findViewById(R.id.rb_woman).performClick();
        assertTrue(sex.isFinishing());
        assertEquals(10000, shadowOf(sex).getResultCode());
        assertEquals("woman", shadowOf(sex).getResultIntent().getStringExtra("status"));
    }

    // ---- about us ----

    @Test
    public void aboutUsShowsCacheSizeClearsItAndOpensPages() throws IOException {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (OutputStream out = new FileOutputStream(cached)) {
            // 4096 zero bytes alone come to 4.00KB. The total can only get larger from here, so
            // the text cannot start with 0.
            out.write(new byte[4096]);
        }
        Activity about = start(AboutweActivity.class, null);
        TextView size = about.findViewById(R.id.cachenum);
        assertFalse(size.getText().toString(), size.getText().toString().startsWith("0"));
        about.findViewById(R.id.rl_clearcache).performClick();
        // Confirming the dialog empties both cache dirs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "清理完成".equals(toast()));
        // After clearing, the total is under 1 KB, so the text begins with 0, and the written file
        // is gone.
        assertTrue(size.getText().toString(), size.getText().toString().startsWith("0"));
        assertFalse(cached.exists());
        about.findViewById(R.id.rl_introduction).performClick();
        assertEquals(IntroductionActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.rl_protocol).performClick();
        // Both pages load inside WebActivity's WebView, so the url is read from the WebView's
        // shadow rather than from an intent.
        assertEquals("http://shop.mall.example/#/pages/userdeal/index", loadedPage(about));
        about.findViewById(R.id.rl_policy).performClick();
        assertEquals("https://shop.mall.example/#/pages/privacydeal/index", loadedPage(about));
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass points the caller's intent, or one followed from a click, at cls while keeping
        // its extras.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls)
                : Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
        started.add(c);
        // setup drives the activity through create, start, post-create, resume and visible, so its
        // views are ready on return.
        return c.setup().get();
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** Checks the My tab and returns its fragment's view. */
    private static View myTab(MainActivity main) {
        // The tab bar is checked directly, and settle runs the fragment change before the fragment
        // is looked up.
        main.tabBar.check(R.id.tab_my);
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // getView is the fragment's root view, where all the My-tab ids used above are found.
            if (f instanceof MyFragment) return f.getView();
        }
        throw new AssertionError("no My tab");
    }

    private static PopupWindow latestPopup() {
        // Returns the most recent popup shown anywhere in the app, which is how tests reach the
        // login sheet without holding a reference to it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pickInSheet(Activity edit, int item) {
        edit.findViewById(R.id.rl_myhead).performClick();
        // rl_myhead opens the picture chooser dialog, and item is its camera or album entry.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** Waits until Glide has put a photo other than the layout's placeholder into the view. */
    private static void assertAvatarLoaded(android.widget.ImageView view) {
        // Width is what tells the two images apart, so a loaded photo exactly as wide as the
        // placeholder would keep the wait running.
        int placeholder = view.getResources().getDrawable(R.mipmap.head_icon, null).getIntrinsicWidth();
        waitUntil(() -> view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && view.getDrawable().getIntrinsicWidth() != placeholder);
    }

    private String loadedPage(Activity from) {
        // Follows into WebActivity and reads the url its WebView was last told to load.
        return shadowOf((WebView) follow(from, WebActivity.class).findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private String avatarOnServer(String token) throws IOException {
        // The regex pulls the string value of user_avatar out of the raw JSON. (?s) lets .* cross
        // newlines. If nothing matches, the whole reply is returned unchanged.
        return post("user/myMessage", "token", token).replaceAll("(?s).*\"user_avatar\":\"([^\"]*)\".*", "$1");
    }

    private void assertLoggedOut(String token) throws IOException {
        // Logged out means two things: server rejects the old token, and all three local token
        // stores are empty.
        assertTrue(post("user/mydata", "token", token).contains("请先登录"));
        assertEquals("", SPUtils.getInstance("user_table").getString("token"));
        assertTrue(RequestUtilByOk.token == null || RequestUtilByOk.token.isEmpty());
        assertEquals("", ConfigValue.token);
    }

    /** Text of the latest toast: Toast.makeText's text, or the text of utilcodex's own toast view. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. The equals checks in the tests then simply
        // don't match.
        if (t == null) return null;
        String s = ShadowToast.getTextOfLatestToast();
        if (s != null && !s.isEmpty()) return s;
        return t.getView() == null ? null : text(t.getView()).trim();
    }
}
