/*
 * Exercises the address list, add and edit screens, favourites, browse history, and the static and
 * web screens against the server reached through the base class. Most tests log in, build an
 * activity with Robolectric, poll with waitUntil for its asynchronous load, click views, and then
 * check both the UI and the server's own state. The server state is read by posting to its
 * endpoints with the login token. Activities started by a click are captured from the shadow and
 * built by hand from the captured intent, and results are fed back with receiveResult, so a
 * multi-screen flow runs inside one test. The helpers at the end share lookups for rows, text,
 * icons and toasts.
 */
package com.example.shopcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.activities.DetailsmoreActivity;
import com.example.shopcode.activities.WebActivity;
import com.example.shopcode.activity.my.AboutweActivity;
import com.example.shopcode.activity.my.AddaddressActivity;
import com.example.shopcode.activity.my.BrowseActivity;
import com.example.shopcode.activity.my.ConfirmorderActivity;
import com.example.shopcode.activity.my.EditaddressActivity;
import com.example.shopcode.activity.my.InquirestatuActivity;
import com.example.shopcode.activity.my.IntroductionActivity;
import com.example.shopcode.activity.my.LocationActivity;
import com.example.shopcode.activity.my.MapActivity;
import com.example.shopcode.activity.my.MyaddressActivity;
import com.example.shopcode.activity.my.MycollectActivity;
import com.example.shopcode.activity.my.PolicytextActivity;
import com.example.shopcode.activity.my.ProtocoltextActivity;
import com.example.shopcode.activity.my.RecordActivity;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.PrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Address list/add/edit, collection, browse history, and the static and web screens. */
public class AddressCollectionTest extends AppTest {

    // ---- address list ----

    @Test
    public void addressListMarksDefaultAndSetDefaultMovesItOnServer() throws Exception {
        login(PHONE);
        MyaddressActivity list = Robolectric.buildActivity(MyaddressActivity.class).setup().get();
        // addressRows waits for exactly two rows and also consumes the second list response the
        // screen requests at start.
        RecyclerView rv = addressRows(list, 2);
        assertTrue(text(rv.getChildAt(0)).contains("张小明\n13800138000\n广东省深圳市南山区科技园路1号A栋1201"));
        // The default row shows address_icon and every other row unaddress_icon. icon() reads
        // which resource the drawable was created from.
        assertEquals(R.mipmap.address_icon, icon(rv.getChildAt(0)));
        assertEquals(R.mipmap.unaddress_icon, icon(rv.getChildAt(1)));
        // After the reload the new default is listed first. The wait therefore polls until row 0
        // shows the second address, instead of sleeping a fixed time.
        rv.getChildAt(1).findViewById(R.id.rl_default).performClick();
        waitUntil(() -> text(rv.getChildAt(0)).contains("李华"));
        assertEquals(R.mipmap.address_icon, icon(rv.getChildAt(0)));
        assertEquals(R.mipmap.unaddress_icon, icon(rv.getChildAt(1)));
        // Checks the server as well as the screen: address id 2 must now hold is_default 1.
        assertTrue(addresses().contains("\"id\":\"2\",\"name\":\"李华\",\"tel\":\"13900139000\",\"sheng\":\"上海市上海市浦东新区\",\"address\":\"世纪大道100号\",\"doorplate\":\"8楼\",\"is_default\":\"1\""));
    }

    @Test
    public void addressListShowsEmptyWithoutLoginAndServerMessageWhenSetDefaultFails() throws Exception {
        // Built before login, so no token is sent and the list ends in its empty view.
        MyaddressActivity anonymous = Robolectric.buildActivity(MyaddressActivity.class).setup().get();
        waitUntil(() -> anonymous.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        login(PHONE);
        MyaddressActivity list = Robolectric.buildActivity(MyaddressActivity.class).setup().get();
        RecyclerView rv = addressRows(list, 2);
        // Deletes address 2 on the server while its row is still on screen. Setting it default
        // then fails, and the toast must carry the server's error text.
        post("address/deladdress", "token", RequestUtilByOk.token, "add_id", "2");
        rv.getChildAt(1).findViewById(R.id.rl_default).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("地址不存在", toast());
    }

    @Test
    public void deleteRemovesRowHereAndOnServerUntilEmpty() throws Exception {
        login(PHONE);
        MyaddressActivity list = Robolectric.buildActivity(MyaddressActivity.class).setup().get();
        RecyclerView rv = addressRows(list, 2);
        // Deleting the second row leaves one row, and the one left is the first address.
        rv.getChildAt(1).findViewById(R.id.delete).performClick();
        waitUntil(() -> rv.getChildCount() == 1);
        assertTrue(text(rv.getChildAt(0)).contains("张小明"));
        assertFalse(addresses().contains("李华"));
        // Removing the last row switches the screen to its empty view, and the server's list
        // reports no addresses.
        rv.getChildAt(0).findViewById(R.id.delete).performClick();
        waitUntil(() -> list.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        assertTrue(addresses().contains("您还没有收货地址"));
    }

    @Test
    public void deletingTwoRowsBeforeEitherAnswerRemovesBoth() throws Exception {
        login(PHONE);
        MyaddressActivity list = Robolectric.buildActivity(MyaddressActivity.class).setup().get();
        RecyclerView rv = addressRows(list, 2);
        // Both clicks go out before either reply is handled. The test passes only if each delete
        // reaches its own address even though the first reply shifts the row positions.
        rv.getChildAt(0).findViewById(R.id.delete).performClick();
        rv.getChildAt(1).findViewById(R.id.delete).performClick();
        waitUntil(() -> list.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        assertTrue(addresses().contains("您还没有收货地址"));
    }

    @Test
    public void tappingAnAddressReturnsItToConfirmOrder() throws Exception {
        login(PHONE);
        // confirmOrder waits until the default address is shown, so the pick below replaces an
        // address that has already loaded.
        ConfirmorderActivity confirm = confirmOrder();
        confirm.findViewById(R.id.rl_address).performClick();
        // The address list is started for a result. The captured intent is reused both to build
        // the list and to route its result back.
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        MyaddressActivity list = Robolectric.buildActivity(MyaddressActivity.class, pick).setup().get();
        // In pick mode, clicking the row itself (not its edit, delete or default buttons) finishes
        // the list with RESULT_OK.
        addressRows(list, 2).getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Separately built activities are not linked by Robolectric, so the list's result is
        // handed to the confirm screen by hand.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("李华", shown(confirm, R.id.tv_name));
        assertEquals("上海市上海市浦东新区", shown(confirm, R.id.tv_address));
        // Street and doorplate are joined with no separator, for example the street followed
        // directly by the floor.
        assertEquals("世纪大道100号8楼", shown(confirm, R.id.tv_address1));
        assertEquals("地址", shown(confirm, R.id.rt1));
    }

    // ---- add address ----

    @Test
    public void addAddressWithPickerAndMapSavesAndReloadsListAndConfirmOrder() throws Exception {
        login(PHONE);
        // Built first so the test can later check that it reloads the new default without being
        // sent a result of its own.
        ConfirmorderActivity confirm = confirmOrder();
        MyaddressActivity list = Robolectric.buildActivity(MyaddressActivity.class).setup().get();
        RecyclerView rv = addressRows(list, 2);
        list.findViewById(R.id.btnaddress).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AddaddressActivity.class.getName(), open.getComponent().getClassName());
        AddaddressActivity add = Robolectric.buildActivity(AddaddressActivity.class, open).setup().get();

        add.findViewById(R.id.tv_area).performClick();
        // Accepting the picker without moving it gives the first province, city and district,
        // shown joined by slashes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("北京市/北京市/东城区", shown(add, R.id.tv_area));

        add.findViewById(R.id.iv_location).performClick();
        // grantedMap grants location before the map is built, so the map loads its page instead of
        // refusing.
        MapActivity map = grantedMap(shadowOf(add).getNextStartedActivity());
        // Only the addr parameter is checked here. It is percent-encoded UTF-8, and the add screen
        // shows it decoded in its address field.
        mapCallsBack(map, "http://callback?name=x&latng=39.9,116.4&addr=%E9%95%BF%E5%AE%89%E8%A1%971%E5%8F%B7&city=%E5%8C%97%E4%BA%AC");
        assertTrue(map.isFinishing());
        assertEquals("长安街1号", shown(add, R.id.address));

        ((TextView) add.findViewById(R.id.name)).setText("王五");
        ((TextView) add.findViewById(R.id.tel)).setText("13700137000");
        ((TextView) add.findViewById(R.id.housenum)).setText("3单元");
        // The box starts unchecked here, so this click sets it and the saved row carries
        // is_default 1.
        add.findViewById(R.id.cb_default).performClick();
        add.findViewById(R.id.rtv_save).performClick();
        waitUntil(add::isFinishing);
        assertEquals("添加成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The area is stored with the slashes removed, so the three names from the picker appear
        // concatenated in the sheng field.
        assertTrue(addresses().contains("\"name\":\"王五\",\"tel\":\"13700137000\",\"sheng\":\"北京市北京市东城区\",\"address\":\"长安街1号\",\"doorplate\":\"3单元\",\"is_default\":\"1\""));

        // The add screen's result carries no data. RESULT_OK alone makes the list fetch again and
        // grow to three rows.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        waitUntil(() -> rv.getChildCount() == 3);
        waitUntil(() -> "王五".equals(shown(confirm, R.id.tv_name)));
    }

    @Test
    public void addAddressChecksPhoneBeforeEmptyFieldsAndSendsNothing() throws Exception {
        login(PHONE);
        AddaddressActivity add = Robolectric.buildActivity(AddaddressActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.address)).setText("长安街1号");
        // Name and phone are both still empty, yet the phone message appears, so the phone is
        // validated before the empty-field check.
        add.findViewById(R.id.rtv_save).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.name)).setText("王五");
        ((TextView) add.findViewById(R.id.tel)).setText("12000000000");
        add.findViewById(R.id.rtv_save).performClick();
        // An 11-digit number starting with 12 is also rejected, so the check goes beyond length.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.tel)).setText("13700137000");
        ((TextView) add.findViewById(R.id.name)).setText("");
        add.findViewById(R.id.rtv_save).performClick();
        // Once the phone is valid, the blank name gives the empty-field message.
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(add.isFinishing());
        // After settling, the screen is still open and the server has no such street, so no save
        // request was sent.
        assertFalse(addresses().contains("长安街1号"));
    }

    @Test
    public void mapLoadsOtherPagesInPlaceAndNeedsLocationPermission() {
        MapActivity map = grantedMap(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        WebView web = map.findViewById(R.id.web_view);
        // The first load is the map provider's location-picker page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://mapapi.qq.com/web/mapComponents/locationPicker/"));
        // For another URL on the same host, the client returns true, loads it in the same WebView,
        // and leaves the activity open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mapapi.qq.com/search?q=a"));
        assertEquals("https://mapapi.qq.com/search?q=a", shadowOf(web).getLastLoadedUrl());
        assertFalse(map.isFinishing());

        // Both location permissions are denied. The activity asks for them at start, and the
        // denial is then answered with a toast and no page load.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity denied = Robolectric.buildActivity(MapActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        // Robolectric does not answer permission requests on its own, so the result is delivered
        // by hand with the recorded request code and permissions.
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals("权限未开启", toast());
        assertNull(shadowOf((WebView) denied.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // ---- edit address ----

    @Test
    public void editLoadsSavesAndDeletesOnServer() throws Exception {
        login(PHONE);
        MyaddressActivity list = Robolectric.buildActivity(MyaddressActivity.class).setup().get();
        RecyclerView rv = addressRows(list, 2);
        rv.getChildAt(1).findViewById(R.id.edit).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        // The edit button passes the row's id as the String extra addressId.
        assertEquals("2", open.getStringExtra("addressId"));
        EditaddressActivity edit = Robolectric.buildActivity(EditaddressActivity.class, open).setup().get();
        // The fields fill only after the screen fetches the address by id, hence the wait.
        waitUntil(() -> "李华".equals(shown(edit, R.id.name)));
        assertEquals("13900139000", shown(edit, R.id.phone));
        assertEquals("上海市上海市浦东新区", shown(edit, R.id.area));
        assertEquals("世纪大道100号", shown(edit, R.id.address));
        assertEquals("8楼", shown(edit, R.id.housenum));
        ((TextView) edit.findViewById(R.id.name)).setText("李小华");
        edit.findViewById(R.id.rtv_save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Only the name changed. The other fields, including is_default 0, round-trip unchanged.
        assertTrue(addresses().contains("\"name\":\"李小华\",\"tel\":\"13900139000\",\"sheng\":\"上海市上海市浦东新区\",\"address\":\"世纪大道100号\",\"doorplate\":\"8楼\",\"is_default\":\"0\""));
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        waitUntil(() -> text(rv).contains("李小华"));

        // Reusing the same intent makes the second screen act on the same address id 2.
        EditaddressActivity again = Robolectric.buildActivity(EditaddressActivity.class, open).setup().get();
        again.findViewById(R.id.rtv_delete).performClick();
        waitUntil(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertFalse(addresses().contains("李小华"));
    }

    @Test
    public void editTakesMapResultAndNeedsDoorplate() throws Exception {
        login(PHONE);
        // The default extra "1" checks the box straight from the intent. That is why the assertion
        // on the next lines holds before the fetch below has finished.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditaddressActivity.class).putExtra("addressId", "1").putExtra("default", "1");
        EditaddressActivity edit = Robolectric.buildActivity(EditaddressActivity.class, intent).setup().get();
        assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.cb_default)).isChecked());
        waitUntil(() -> "张小明".equals(shown(edit, R.id.name)));
        edit.findViewById(R.id.iv_location).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        // The edit screen starts the map with request code 1.
        assertEquals(1, started.requestCode);
        MapActivity map = grantedMap(started.intent);
        mapCallsBack(map, "http://callback?addr=%E6%B7%B1%E5%8D%97%E5%A4%A7%E9%81%93");
        // The map's own result code and intent are passed back unchanged.
        shadowOf(edit).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("深南大道", shown(edit, R.id.address));
        ((TextView) edit.findViewById(R.id.housenum)).setText("");
        edit.findViewById(R.id.rtv_save).performClick();
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(edit.isFinishing());
        // The server still holds the original street, so the map's address was never sent.
        assertTrue(addresses().contains("科技园路1号"));
    }

    // ---- collection ----

    @Test
    public void collectionListsGoodsHeartCancelsToEmptyAndGoShoppingReturnsHome() throws Exception {
        login(PHONE);
        MycollectActivity collect = Robolectric.buildActivity(MycollectActivity.class).setup().get();
        RecyclerView rv = collect.findViewById(R.id.recyclerView);
        waitUntil(() -> text(collect).contains("纯棉短袖T恤"));
        View row = rv.getChildAt(0);
        // The row's message area opens details with goodsId "3" as a String.
        row.findViewById(R.id.rl_shopmessage).performClick();
        Intent details = shadowOf(collect).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("goodsId"));
        // The heart removes the only favourite, so the screen shows its empty view and the server
        // reports none.
        row.findViewById(R.id.iv_collect).performClick();
        waitUntil(() -> collect.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        assertFalse(text(rv).contains("纯棉短袖T恤"));
        assertTrue(call("user/collectionIndex").contains("暂无收藏"));
        // The go-shopping button on the empty view opens MainActivity.
        collect.findViewById(R.id.tv_snap_up).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendGridUnderCollectionOpensDetailsAndAddsToCart() throws Exception {
        login(PHONE);
        MycollectActivity collect = Robolectric.buildActivity(MycollectActivity.class).setup().get();
        waitUntil(() -> text(collect).contains("赣南脐橙"));
        // The clickable cell is the direct parent of the product-name text view.
        View cell = (View) StartApp.findText(collect.getWindow().getDecorView(), "赣南脐橙").getParent();
        cell.performClick();
        assertEquals("2", shadowOf(collect).getNextStartedActivity().getStringExtra("goodsId"));
        // The cart icon opens a spec sheet dialog whose text includes the price.
        cell.findViewById(R.id.iv_shop).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(text(sheet.getWindow().getDecorView()).contains("¥39.90"));
        // Lets work queued for the sheet run before its confirm button is pressed.
        settle();
        sheet.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> !sheet.isShowing());
        assertEquals("成功加入购物车!", toast());
        // The server's cart now lists product 2.
        assertTrue(call("shopping/shoppingShow").contains("\"pro_id\":\"2\",\"pro_name\":\"赣南脐橙\""));
    }

    // ---- browse history ----

    @Test
    public void historyShowsOpenedGoodsByDayOpensRowAndClears() throws Exception {
        login(PHONE);
        // Each wait polls the history until the opened id appears, so id 2 is recorded before id 4
        // is opened.
        for (String id : new String[]{"2", "4"}) {
            Robolectric.buildActivity(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                    .putExtra("goodsId", id)).setup();
            waitUntil(() -> call("IndexY/cachePro").contains("\"id\":\"" + id + "\""));
        }
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        waitUntil(() -> text(record).contains("轻便运动鞋"));
        // History is grouped under today's date with the newest first: id 4 above id 2, each with
        // its price and a view button.
        assertTrue(text(record).contains(LocalDate.now() + "\n轻便运动鞋\n¥ 199.00\n查看\n赣南脐橙\n¥ 39.90\n查看"));
        ((View) StartApp.findText(record.getWindow().getDecorView(), "赣南脐橙").getParent().getParent()).performClick();
        Intent open = shadowOf(record).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("goodsId"));
        record.findViewById(R.id.tv_clear).performClick();
        // The empty view shows as soon as the button is pressed, before the server answers. The
        // server's history is checked as cleared afterwards.
        assertEquals(View.VISIBLE, record.findViewById(R.id.rl_nobrowse).getVisibility());
        settle();
        assertFalse(text(record).contains("赣南脐橙"));
        waitUntil(() -> call("IndexY/cachePro").contains("暂无浏览记录"));
    }

    @Test
    public void browseActivityShowsEmptyThenTheSameHistoryAndClears() throws Exception {
        login(PHONE);
        BrowseActivity empty = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        // A fresh login has no history, so the first screen ends empty.
        waitUntil(() -> empty.findViewById(R.id.rl_nobrowse).getVisibility() == View.VISIBLE);
        Robolectric.buildActivity(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("goodsId", "6")).setup();
        waitUntil(() -> call("IndexY/cachePro").contains("竹纤维毛巾"));
        // A new instance is built after the visit; the empty one is not expected to refresh.
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        waitUntil(() -> text(browse).contains(LocalDate.now() + "\n竹纤维毛巾"));
        browse.findViewById(R.id.tv_clear).performClick();
        assertEquals(View.VISIBLE, browse.findViewById(R.id.rl_nobrowse).getVisibility());
        waitUntil(() -> call("IndexY/cachePro").contains("暂无浏览记录"));
    }

    // ---- static and web screens ----

    @Test
    public void staticAndWebScreensOpenFromTheirCallersAndGoBack() throws Exception {
        AboutweActivity about = Robolectric.buildActivity(AboutweActivity.class).setup().get();
        about.findViewById(R.id.rl_introduction).performClick();
        // openAndGoBack checks the started class and the title, then checks that the back arrow
        // finishes the screen.
        openAndGoBack(IntroductionActivity.class, shadowOf(about).getNextStartedActivity(), "平台简介");
        about.findViewById(R.id.rl_policy).performClick();
        // The policy row opens WebActivity, which loads a fixed page rather than
        // PolicytextActivity.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("https://shop.mall.example/#/pages/privacydeal/index", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The dialog is created on the about screen, so the activities its links start are
        // captured from that screen's shadow.
        PrivacyDialog privacy = new PrivacyDialog(about);
        privacy.findViewById(R.id.tv_protocol).performClick();
        openAndGoBack(ProtocoltextActivity.class, shadowOf(about).getNextStartedActivity(), "用户协议");
        privacy.findViewById(R.id.tv_policy).performClick();
        openAndGoBack(PolicytextActivity.class, shadowOf(about).getNextStartedActivity(), "隐私政策");

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("goodsId", "2")).setup().get();
        // The more button on details opens the longer description screen.
        details.findViewById(R.id.more).performClick();
        openAndGoBack(DetailsmoreActivity.class, shadowOf(details).getNextStartedActivity(), "商品详情");

        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertTrue(text(location).contains("定位"));
        // This screen is closed through onBackPressed rather than a back arrow.
        location.onBackPressed();
        assertTrue(location.isFinishing());
    }

    @Test
    public void inquireStatusHandsPayUriToViewerAndFinishes() {
        // The pay extra becomes the data of an ACTION_VIEW intent unchanged, and the screen
        // finishes immediately without showing anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquirestatuActivity.class).putExtra("pay", "weixin://wxpay/bizpayurl?pr=abc");
        InquirestatuActivity inquire = Robolectric.buildActivity(InquirestatuActivity.class, intent).setup().get();
        Intent view = shadowOf(inquire).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://wxpay/bizpayurl?pr=abc", view.getDataString());
        assertTrue(inquire.isFinishing());
    }

    // ---- helpers ----

    private ConfirmorderActivity confirmOrder() {
        // Type 1 with goodsId 2, number 1 and empty_spec true. The helper returns only once the
        // default address has been shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmorderActivity.class)
                .putExtra("type", 1).putExtra("goodsId", "2").putExtra("number", 1).putExtra("empty_spec", true);
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class, intent).setup().get();
        waitUntil(() -> "张小明".equals(shown(confirm, R.id.tv_name)));
        return confirm;
    }

    private static RecyclerView addressRows(Activity list, int rows) {
        RecyclerView rv = list.findViewById(R.id.addressrecycle);
        // Polls until there are exactly rows children; any other final count times out.
        waitUntil(() -> rv.getChildCount() == rows);
        answered(); // the list is asked for twice as the screen starts
        return rv;
    }

    private static MapActivity grantedMap(Intent intent) {
        // Grants on the application shadow before building, because the map asks for location when
        // it is created. The grant stays in force for later activities in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /** The location page navigates to its back URL with the picked place; the client intercepts it. */
    private static void mapCallsBack(MapActivity map, String url) {
        WebView web = map.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the client handled the URL itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        // Runs any work queued by the interception before callers check the screens.
        settle();
    }

    private static void openAndGoBack(Class<? extends Activity> type, Intent intent, String title) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        assertTrue(text(screen).contains(title));
        // conleftarrow is the shared back arrow on these screens.
        screen.findViewById(R.id.conleftarrow).performClick();
        assertTrue(screen.isFinishing());
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.rl_default)).getDrawable()).getCreatedFromResId();
    }

    private static String toast() {
        // Reads the text of the latest toast's view, trimmed. It fails with a NullPointerException
        // if no toast has been shown.
        return text(ShadowToast.getLatestToast().getView()).trim();
    }

    private String addresses() {
        // Lists the server's stored addresses for the logged-in user as the raw response body.
        return call("address/addressIndex");
    }

    private String call(String path) {
        try {
            // Uses the current login token. IOException is rethrown as an AssertionError so that
            // lambdas passed to waitUntil can call this without declaring checked exceptions.
            return post(path, "token", RequestUtilByOk.token);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
