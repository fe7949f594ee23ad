/*
 * Drives the shop app's cart tab, order confirmation and payment screens under Robolectric,
 * against a server that the tests both seed and query. addToCart and post write to it, the screens
 * are built and clicked, and cartOnServer, orderOnServer and orderListOnServer read back what the
 * app did. Alipay is steered through PayTask's test result status. WeChat is simulated by
 * installing a signed WeChat package, re-running the app's init callback and sending pay results
 * through MMessageActV2 to WXPayEntryActivity. Activities that one screen starts are taken from
 * the shadow queues and built by hand to follow the flow, and the @After method resets the shared
 * Alipay status and WeChat API.
 */
package com.example.shopcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.shopcode.Fragments.personal.ShopCartFragment;
import com.example.shopcode.activity.my.ConfirmorderActivity;
import com.example.shopcode.activity.my.MyaddressActivity;
import com.example.shopcode.activity.my.MyorderActivity;
import com.example.shopcode.activity.my.OrderdetailsActivity;
import com.example.shopcode.activity.my.PayActivity;
import com.example.shopcode.utils.CreateInitHelper;
import com.example.shopcode.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on AppTest for login, post, waitUntil, settle, text and the other helpers that the tests
 * call without defining them here.
 */
public class CartCheckoutTest extends AppTest {
    /** The signing certificate of the WeChat app that the WeChat SDK checks before it hands it a request. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Runs after every test because PayTask's result status and MyApplication.api are static; a
     * test that sets 9000 or installs WeChat would otherwise change how Alipay and WeChat behave
     * in the tests after it.
     */
    @After
    public void unpaidAndNoWeChat() {
        PayTask.setResultStatusForTest("6001");
        MyApplication.api = null;
    }

    // ---- the cart tab ----

    @Test
    public void cartTabListsRowsTotalsCheckedAndSettlesToConfirmOrder() throws Exception {
        // The towel goes in with quantity 2 and no specs ("0"); the apple goes in with a one-entry
        // spec list, so the row should show 2.5kg.
        login(PHONE);
        String towel = addToCart("6", 2, "0");
        addToCart("1", 1, "[{\"title\":\"规格\",\"content\":\"2.5kg\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(main);
        waitUntil(() -> text(cart).contains("竹纤维毛巾"));
        String shown = text(cart);
        assertTrue(shown, shown.contains("红富士苹果") && shown.contains("2.5kg") && shown.contains("¥19.90"));
        View towelRow = cartRow(cart, "竹纤维毛巾");
        assertEquals("2", ((TextView) towelRow.findViewById(R.id.tv_num)).getText().toString());
        // Rows start unchecked, so checking only the towel row gives 2 × 19.90 = 39.80, shown as
        // "¥ 39.80元".
        towelRow.findViewById(R.id.cb).performClick();
        assertEquals("¥ 39.80元", ((TextView) cart.findViewById(R.id.total_money)).getText().toString());

        cart.findViewById(R.id.tv_wind_up).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmorderActivity.class.getName(), next.getComponent().getClassName());
        // Only the checked row is settled, so cart_ids carries just the towel's cart id. Type 0
        // marks a cart checkout; directBuy sends type 1.
        assertEquals(towel, next.getStringExtra("cart_ids"));
        assertEquals(0, next.getIntExtra("type", -1));
    }

    @Test
    public void plusMinusChangeQuantityAndManageDeletesRowThereAndHere() throws Exception {
        login(PHONE);
        addToCart("6", 2, "0");
        addToCart("1", 1, "[{\"title\":\"规格\",\"content\":\"2.5kg\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(main);
        waitUntil(() -> text(cart).contains("竹纤维毛巾"));
        View towelRow = cartRow(cart, "竹纤维毛巾");
        towelRow.findViewById(R.id.tv_add).performClick();
        // The plus tap is checked on the server rather than on screen, so the wait ends only once
        // the new quantity of 3 is stored; the minus tap then brings it back to 2.
        waitUntil(() -> cartOnServer().contains("\"pro_num\":3"));
        towelRow.findViewById(R.id.tv_subtract).performClick();
        waitUntil(() -> cartOnServer().contains("\"pro_num\":2"));
        assertEquals("2", ((TextView) towelRow.findViewById(R.id.tv_num)).getText().toString());

        // Delete buttons stay hidden until manage mode is switched on with tv_manage.
        assertFalse(cartRow(cart, "红富士苹果").findViewById(R.id.delete).isShown());
        cart.findViewById(R.id.tv_manage).performClick();
        settle();
        View appleRow = cartRow(cart, "红富士苹果");
        assertTrue(appleRow.findViewById(R.id.delete).isShown());
        appleRow.findViewById(R.id.delete).performClick();
        // Deleting one row must remove it both from the list and from the server, and must leave
        // the other row in place.
        waitUntil(() -> !text(cart).contains("红富士苹果"));
        assertFalse(cartOnServer().contains("红富士苹果"));
        assertTrue(text(cart).contains("竹纤维毛巾"));
    }

    @Test
    public void twoDeletesBeforeEitherAnswerRemoveBothRows() throws Exception {
        login(PHONE);
        addToCart("6", 1, "0");
        addToCart("1", 1, "[{\"title\":\"规格\",\"content\":\"2.5kg\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(main);
        waitUntil(() -> cartRow(cart, "竹纤维毛巾") != null);
        cart.findViewById(R.id.tv_manage).performClick();
        answered(); // the cart is asked for more than once as the tab opens
        // Both deletes are tapped back to back, before either server answer has arrived, so the
        // second delete must not be lost or undone when the first answer refreshes the list.
        cartRow(cart, "红富士苹果").findViewById(R.id.delete).performClick();
        cartRow(cart, "竹纤维毛巾").findViewById(R.id.delete).performClick();
        waitUntil(() -> cart.findViewById(R.id.rl_hint).isShown());
        // Once both rows are gone, the empty hint shows and the server's cart lookup answers with
        // the empty-cart message.
        assertTrue(cartOnServer(), cartOnServer().contains("购物车为空"));
    }

    @Test
    public void settlingWithNothingCheckedToastsAndMinusStopsAtOne() throws Exception {
        login(PHONE);
        addToCart("6", 1, "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(main);
        waitUntil(() -> text(cart).contains("竹纤维毛巾"));
        View towelRow = cartRow(cart, "竹纤维毛巾");
        // Minus on a quantity of 1 must change nothing, either on screen or in the server's
        // pro_num.
        towelRow.findViewById(R.id.tv_subtract).performClick();
        settle();
        assertEquals("1", ((TextView) towelRow.findViewById(R.id.tv_num)).getText().toString());
        assertTrue(cartOnServer().contains("\"pro_num\":1"));

        // Check-all is tapped twice, checking and then unchecking every row, so the total falls
        // back to 0.00 and settling has nothing to send.
        cart.findViewById(R.id.cb_check_all).performClick();
        cart.findViewById(R.id.cb_check_all).performClick();
        assertEquals("¥ 0.00元", ((TextView) cart.findViewById(R.id.total_money)).getText().toString());
        cart.findViewById(R.id.tv_wind_up).performClick();
        assertEquals("请先选择商品", toast());
        // The toast stands in for navigation: no ConfirmorderActivity is started when nothing is
        // checked.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyCartShowsTheHintAndGoShoppingReturnsHome() throws Exception {
        login(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(main);
        waitUntil(() -> cart.findViewById(R.id.rl_hint).isShown());
        assertTrue(text(cart).contains("购物车空空如也"));
        settle();
        View hint = cart.findViewById(R.id.rl_hint), grid = cart.findViewById(R.id.refresh_view);
        // With an empty cart, the hint must sit above the recommend grid, and the grid must still
        // get a height of its own.
        assertTrue(hint.getBottom() <= grid.getTop() && grid.getHeight() > 0);
        cart.findViewById(R.id.tv_snap_up).performClick();
        settle();
        // The go-shopping button switches the tab bar back to home, which hides the cart
        // fragment's view.
        assertEquals(R.id.tab_home, main.tabBar.getCheckedRadioButtonId());
        assertFalse(cart.isShown());
    }

    @Test
    public void recommendGridAddsToCartAndPullingDownReloads() throws Exception {
        login(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(main);
        waitUntil(() -> row(cart.findViewById(R.id.recyclerView), "赣南脐橙") != null);
        row(cart.findViewById(R.id.recyclerView), "赣南脐橙").findViewById(R.id.iv_shop).performClick();
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.money);
        // The spec dialog fills in its price from a server answer, so the sure button is tapped
        // only once that text is there.
        waitUntil(() -> price.getText().length() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> cartRow(cart, "赣南脐橙") != null);
        String onServer = cartOnServer(); assertTrue(onServer, onServer.contains("赣南脐橙"));

        // Goods 7 is added on the server after the tab has loaded, so only the pull-down reload
        // can bring its row onto the screen.
        addToCart("7", 1, "0");
        pull(cart.findViewById(R.id.refresh_view), 10, 195);
        waitUntil(() -> text(cart).contains("每日坚果礼盒"));
    }

    // ---- confirm order and payment ----

    @Test
    public void checkedCartRowsConfirmSubmitAndHandWeChatTheStandInsPayParameters() throws Exception {
        login(PHONE);
        wechatInstalled();
        String towel = addToCart("6", 2, "0");
        String apple = addToCart("1", 1, "[{\"title\":\"规格\",\"content\":\"2.5kg\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cart = cartTab(main);
        waitUntil(() -> text(cart).contains("竹纤维毛巾"));
        cart.findViewById(R.id.cb_check_all).performClick();
        // Check-all adds both rows: 39.80 for the towel plus 29.90 for the apple, giving 69.70.
        assertEquals("¥ 69.70元", ((TextView) cart.findViewById(R.id.total_money)).getText().toString());
        cart.findViewById(R.id.tv_wind_up).performClick();
        Intent toConfirm = shadowOf(main).getNextStartedActivity();
        // Check-all sends the ids in the list's row order, so the apple's cart id comes before the
        // towel's.
        assertEquals(apple + "," + towel, toConfirm.getStringExtra("cart_ids"));

        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class, toConfirm).setup().get();
        waitUntil(() -> text(confirm).contains("张小明"));
        // The confirm screen shows 2 + 1 = 3 items, the same 69.70 total and the default address.
        assertShows(text(confirm), "竹纤维毛巾", "红富士苹果", "2.5kg", "共3件宝贝", "¥ 69.70元", "广东省深圳市南山区");
        answered();
        confirm.findViewById(R.id.btn_gopay).performClick();
        waitUntil(confirm::isFinishing);
        // The WeChat request is started from the application context rather than from the confirm
        // activity, so it is read from the application's shadow queue.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("wxstandin00000001", toWeChat.getStringExtra("_wxapi_payreq_appid"));
        assertTrue(toWeChat.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        // The greedy regex keeps the last "msg" value in the body; submitting must already have
        // emptied the server cart before WeChat answers.
        assertEquals("购物车为空", cartOnServer().replaceAll("(?s).*\"msg\":\"([^\"]*)\".*", "$1"));

        // A cancelled WeChat payment from a cart checkout lands on the order list with the first
        // order id.
        Intent landed = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(MyorderActivity.class.getName(), landed.getComponent().getClassName());
        String first = landed.getStringExtra("order_id");
        assertUnpaid(first);
        // Checking out from the cart is expected to create two orders with consecutive ids, and
        // both must stay unpaid after the cancel.
        assertUnpaid("" + (Integer.parseInt(first) + 1));
    }

    @Test
    public void directBuyWithSpecsForAnotherAddressDoublesTotalsAndUnpaidAlipayOpensOrderDetails() throws Exception {
        login(PHONE);
        HashMap<String, String> specs = new HashMap<>();
        specs.put("颜色", "白色");
        specs.put("尺码", "M");
        // Specs are passed here as a map of spec name to chosen value, unlike the "0" plus
        // empty_spec used for goods without specs.
        Intent buy = directBuy("3", 2).putExtra("specs", specs);
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class, buy).setup().get();
        waitUntil(() -> text(confirm).contains("张小明"));
        String shown = text(confirm);
        // Two T-shirts at 59.00 give 118.00, and the default address, marked 默认, is chosen before
        // any pick.
        assertShows(shown, "纯棉短袖T恤", "白色", "x2", "¥ 118.00", "科技园路1号A栋1201", "默认");
        confirm.findViewById(R.id.rl_choose).performClick();
        // Picking the same person for the extra copy shows that the other-address row opens the
        // same address list as the main row.
        pickAddress(confirm, "张小明");
        // Changing the other address replaces it.
        confirm.findViewById(R.id.rl_other_address).performClick();
        pickAddress(confirm, "李华");
        shown = text(confirm);
        // Adding a copy for 李华 doubles 118.00 to 236.00 and names the extra goods after that
        // person.
        assertTrue(shown, shown.contains("李华的商品") && shown.contains("¥ 236.00"));

        confirm.findViewById(R.id.rb_alipaypay).performClick();
        Intent landed = submit(confirm);
        // An Alipay result that is not paid lands on order details for the first order rather than
        // on the order list.
        assertEquals(OrderdetailsActivity.class.getName(), landed.getComponent().getClassName());
        String first = landed.getStringExtra("order_id");
        assertUnpaid(first);
        // The extra copy becomes a second order, with the next id, for 李华 with the same goods and
        // buy_num 2.
        String second = orderOnServer("" + (Integer.parseInt(first) + 1));
        assertTrue(second, second.contains("李华") && second.contains("纯棉短袖T恤") && second.contains("\"buy_num\":\"2\""));
    }

    @Test
    public void directBuyWithoutSpecsTakesTheAddressPickedAndPaysByWeChat() throws Exception {
        login(PHONE);
        wechatInstalled();
        Intent buy = directBuy("2", 1).putExtra("specs", "0").putExtra("empty_spec", true);
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class, buy).setup().get();
        waitUntil(() -> text(confirm).contains("张小明"));
        assertTrue(text(confirm).contains("赣南脐橙") && text(confirm).contains("¥ 39.90"));
        confirm.findViewById(R.id.rl_address).performClick();
        pickAddress(confirm, "李华");
        assertTrue(text(confirm).contains("世纪大道100号8楼"));
        // After picking 李华's address the label reads 地址 instead of the 默认 shown for the default
        // address.
        assertEquals("地址", ((TextView) confirm.findViewById(R.id.rt1)).getText().toString());
        answered(); // the address check has answered
        confirm.findViewById(R.id.btn_gopay).performClick();
        waitUntil(confirm::isFinishing);
        // Only the fact that something was started is checked here; the WeChat intent itself was
        // checked in the cart test.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Intent landed = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // Unlike the cart checkout, a cancelled WeChat payment for a direct buy lands on the
        // details of one order.
        assertEquals(OrderdetailsActivity.class.getName(), landed.getComponent().getClassName());
        String order = orderOnServer(landed.getStringExtra("order_id"));
        assertTrue(order, order.contains("李华") && order.contains("\"order_status\":\"2\""));
    }

    @Test
    public void flashSaleBuyOrdersAtTheSalePrice() throws Exception {
        login(PHONE);
        // m_code marks a flash-sale buy; the order must carry the sale price 9.90 as shi_price.
        Intent buy = directBuy("8", 1).putExtra("m_code", true).putExtra("specs", "0").putExtra("empty_spec", true);
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class, buy).setup().get();
        waitUntil(() -> text(confirm).contains("张小明"));
        String shown = text(confirm);
        // A flash-sale confirm screen must not offer buying another copy for another address.
        assertTrue(shown, shown.contains("手工牛轧糖") && shown.contains("¥ 9.90") && !shown.contains("为其他地址再买一份"));
        confirm.findViewById(R.id.rb_alipaypay).performClick();
        Intent landed = submit(confirm);
        String order = orderOnServer(landed.getStringExtra("order_id"));
        assertTrue(order, order.contains("手工牛轧糖") && order.contains("\"shi_price\":\"9.90\""));
        assertUnpaid(landed.getStringExtra("order_id"));
    }

    @Test
    public void flashSaleOverTheLimitShowsTheStandInsRefusal() throws Exception {
        login(PHONE);
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class,
                directBuy("8", 3).putExtra("m_code", true).putExtra("specs", "0").putExtra("empty_spec", true)).setup().get();
        // The refusal arrives from the server as a toast while the screen loads, and the goods are
        // then never shown.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("每人限购2件", toast());
        assertFalse(text(confirm).contains("手工牛轧糖"));
    }

    @Test
    public void withoutAnAddressConfirmOrderPromptsAndWillNotSubmit() throws Exception {
        // This phone number logs in to an account with no saved address, so the address check row
        // shows instead of an address.
        login("13700137000");
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class,
                directBuy("2", 1).putExtra("specs", "0").putExtra("empty_spec", true)).setup().get();
        waitUntil(() -> text(confirm).contains("赣南脐橙"));
        settle();
        assertTrue(confirm.findViewById(R.id.rl_check).isShown());
        assertFalse(confirm.findViewById(R.id.rl_address).isShown());
        confirm.findViewById(R.id.btn_gopay).performClick();
        assertEquals("请先添加收货地址", toast());
        settle();
        // The pay tap must not reach the server: no order for the goods appears in the order list.
        assertFalse(orderListOnServer().contains("赣南脐橙"));
    }

    // ---- WeChat's answer and the paid screen ----

    @Test
    public void paidAlipayOpensPayActivityWhichShowsTheOrderAndLeadsOn() throws Exception {
        login(PHONE);
        // 9000 is the status under which Alipay counts as paid here; the @After method puts back
        // the unpaid status.
        PayTask.setResultStatusForTest("9000");
        ConfirmorderActivity confirm = Robolectric.buildActivity(ConfirmorderActivity.class,
                directBuy("7", 1).putExtra("specs", "0").putExtra("empty_spec", true)).setup().get();
        waitUntil(() -> text(confirm).contains("张小明"));
        confirm.findViewById(R.id.rb_alipaypay).performClick();
        Intent toPaid = submit(confirm);
        assertEquals(PayActivity.class.getName(), toPaid.getComponent().getClassName());
        String id = toPaid.getStringExtra("order_id");
        // The order number is cut out of the detail body with a regex, so the paid screen can be
        // checked for it.
        String number = orderOnServer(id).replaceAll("(?s).*\"order_number\":\"([^\"]+)\".*", "$1");

        PayActivity paid = Robolectric.buildActivity(PayActivity.class, toPaid).setup().get();
        waitUntil(() -> text(paid).contains(number));
        assertTrue(text(paid).contains("支付宝支付"));
        paid.findViewById(R.id.btn_continue).performClick();
        // Continue shopping goes back to MainActivity, while check goes to this order's details
        // and finishes the paid screen.
        assertEquals(MainActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        paid.findViewById(R.id.btn_check).performClick();
        Intent check = shadowOf(paid).getNextStartedActivity();
        assertEquals(OrderdetailsActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(id, check.getStringExtra("order_id"));
        assertTrue(paid.isFinishing());
    }

    @Test
    public void weChatPaidResultOpensPayActivityWhoseCheckOpensTheOrderList() throws Exception {
        login(PHONE);
        wechatInstalled();
        // WXPayEntryActivity routes by these static fields, which are set directly here because no
        // order is submitted in this test. With singleGoods false, the check button leads to the
        // order list.
        WXPayEntryActivity.orderid = "1001";
        WXPayEntryActivity.singleGoods = false;
        Intent landed = weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals(PayActivity.class.getName(), landed.getComponent().getClassName());
        PayActivity paid = Robolectric.buildActivity(PayActivity.class, landed).setup().get();
        // Waits for the paid screen to fill in the order's text before tapping check.
        waitUntil(() -> text(paid).contains("SC"));
        paid.findViewById(R.id.btn_check).performClick();
        Intent check = shadowOf(paid).getNextStartedActivity();
        assertEquals(MyorderActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("1001", check.getStringExtra("order_id"));
    }

    @Test
    public void anIntentNotFromWeChatRoutesNowhere() {
        wechatInstalled();
        // It carries a command type and error code like a real answer, but not what
        // MMessageActV2.send adds, so the entry activity finishes without starting anything.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, plain).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
    }

    /**
     * Builds the confirm screen's direct-buy intent, with type 1, a goods id and a quantity;
     * callers add specs, m_code or empty_spec as needed.
     */
    private static Intent directBuy(String goods, int number) {
        return new Intent(RuntimeEnvironment.getApplication(), ConfirmorderActivity.class)
                .putExtra("type", 1).putExtra("goodsId", goods).putExtra("number", number);
    }

    /** Follows the address row to the address list, taps the named address there and hands the result back. */
    private void pickAddress(Activity confirm, String name) {
        // The confirm screen starts the address list for a result, so the request is taken from
        // the for-result queue to learn the request code.
        ShadowActivity.IntentForResult asked = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(MyaddressActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Also pops the plain started queue, so a later getNextStartedActivity in the test returns
        // what comes after the address list.
        shadowOf(confirm).getNextStartedActivity();
        MyaddressActivity list = Robolectric.buildActivity(MyaddressActivity.class, asked.intent).setup().get();
        waitUntil(() -> row(list.findViewById(R.id.addressrecycle), name) != null);
        row(list.findViewById(R.id.addressrecycle), name).performClick();
        assertTrue(list.isFinishing());
        // Hands the list's result code and intent back to the confirm screen, as if the system
        // were returning from the finished list.
        shadowOf(confirm).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** WeChat's pay result, sent to the app's entry activity the way WeChat sends it; returns where that goes. */
    private static Intent weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The PayResp is written into a bundle in the SDK's own format, so WXPayEntryActivity can
        // read it back as a pay response.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // send fails when the WeChat package or its signature isn't set up, so the test must call
        // wechatInstalled before this.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The delivered intent is only queued, so the entry activity is built from it by hand; it
        // must finish and start the next screen, which is returned.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, delivered).setup().get();
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    private void wechatInstalled() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The package is signed with WECHAT_CERT and declares a pay entry class in its metadata,
        // which is what lets the SDK treat it as an installed WeChat.
        wx.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        // Runs the app's init callback again after installing the package, so the app's WeChat
        // setup can see the app; the @After method clears MyApplication.api again.
        CreateInitHelper.getInstance().getCallback().init();
    }

    private void assertUnpaid(String order) {
        String shown = orderOnServer(order);
        // Status "2" is the order status the tests treat as unpaid, after a cancelled WeChat
        // payment or an unpaid Alipay result.
        assertTrue(shown, shown.contains("\"order_status\":\"2\""));
    }

    private String orderOnServer(String id) {
        return ask("order/orderDetail", "order_id", id);
    }

    private String orderListOnServer() {
        return ask("order/ordershow");
    }

    private String cartOnServer() {
        return ask("shopping/shoppingShow");
    }

    /**
     * Turns an IOException into a test failure, so the server lookups need no throws clause where
     * they are called.
     */
    private String ask(String path, String... keyValues) {
        try {
            return post(path, keyValues);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String toast() {
        assertNotNull("no toast", ShadowToast.getLatestToast());
        // Fails with "no toast" when none was shown; otherwise returns the trimmed text of the
        // latest toast's view.
        return text(ShadowToast.getLatestToast().getView()).trim();
    }

    private String addToCart(String goods, int num, String specs) throws Exception {
        String body = post("shopping/addShopping", "pro_id", goods, "pro_num", "" + num, "specs", specs);
        // The greedy leading .* picks the last "id" value in the body. If nothing matches,
        // replaceAll returns the whole body unchanged, which then fails as a cart id later.
        return body.replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
    }

    private View cartTab(MainActivity main) {
        main.findViewById(R.id.tab_shoppingcart).performClick();
        // Settling lets the tab switch and fragment transaction finish before the fragments are
        // searched.
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopCartFragment) return f.getView();
        }
        throw new AssertionError("no cart fragment");
    }

    private static View cartRow(View cart, String name) {
        return row(cart.findViewById(R.id.rv_cart), name);
    }

    /** The row of the given list that shows the text (the cart's recommend footer, wrapped by the adapter, is no row). */
    private static View row(View list, String name) {
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // A child that holds a nested R.id.recyclerView is the recommend footer, and it is
            // skipped even when its grid shows the text.
            if (child.findViewById(R.id.recyclerView) == null && StartApp.findText(child, name) != null) return child;
        }
        return null;
    }
}
