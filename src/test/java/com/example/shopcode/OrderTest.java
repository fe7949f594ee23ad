/*
 * Robolectric tests of the order screens: the order list with its status tabs, paging and row
 * actions, order details, logistics, refund forms with photos, and refund details. Each test logs
 * in through AppTest and opens screens with open or follow, so every controller is recorded in
 * started. It then taps views and dialogs, waits for asynchronous answers, and checks both the UI
 * and the server's state fetched with post. The helpers read the list through its BaseQuickAdapter
 * data, bring a row on screen before touching it, and read the newest dialog or toast from
 * Robolectric shadows. destroyScreens tears down every recorded screen after each test.
 */
package com.example.shopcode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.activity.my.AftersalesActivity;
import com.example.shopcode.activity.my.ApplirefundActivity;
import com.example.shopcode.activity.my.MyorderActivity;
import com.example.shopcode.activity.my.OrderdetailsActivity;
import com.example.shopcode.activity.my.PayActivity;
import com.example.shopcode.activity.my.RefunddetailsActivity;
import com.example.shopcode.beans.OrderInfoBean.OrderInfo;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {

    /**
     * Matches a timestamp made of a four-digit year, then two-digit month and day separated by
     * dashes, a space, and two-digit hour, minute and second separated by colons.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    /**
     * Every controller built by open, in creation order. back and destroyScreens find screens only
     * here, so a screen built another way is neither revived nor torn down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** MyorderActivity polls from a Timer thread: stop every screen before the stand-in goes. */
    @After
    public void destroyScreens() {
        // Runs pause, stop, then destroy in lifecycle order, so each screen's own stop and destroy
        // handlers run before the test ends.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The controller is recorded before setup, so destroyScreens reaches it even though setup
        // itself runs the screen's first requests.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup().get();
    }

    /** The screen is left for another one and then returned to. */
    private void back(Activity a) {
        // Screens are matched by identity and walked through pause, stop, restart, start and
        // resume, as on a real return, so whatever the screen reloads on coming back runs.
        for (ActivityController<?> c : started) if (c.get() == a) c.pause().stop().restart().start().resume();
    }

    /** Follows the intent the screen just started. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later follow on the
        // same screen sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Opening with the very intent that was started hands its extras, such as order_id, to the
        // new screen.
        return open(cls, next);
    }

    /**
     * type selects the tab: 1 to pay, 2 to ship, 3 to receive, 5 refunds and 0 all, as the tests
     * use it. This differs from order_status, where to-pay is 2.
     */
    private MyorderActivity orders(int type) {
        MyorderActivity a = open(MyorderActivity.class, new Intent().putExtra("type", type));
        // The chosen tab must get at least one row; orders returns only after that first answer
        // has filled the list.
        waitUntil(() -> rows(a) > 0);
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.orderrecycler);
    }

    private static List<?> data(Activity a) {
        return ((BaseQuickAdapter<?, ?>) list(a).getAdapter()).getData();
    }

    private static int rows(Activity a) {
        return data(a).size();
    }

    private static View row(Activity a, int position) {
        // The row is scrolled into view and laid out first, because
        // findViewHolderForAdapterPosition gives nothing for a position that is not bound.
        list(a).scrollToPosition(position);
        settle();
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapRow(Activity a, int position, int id) {
        row(a, position).findViewById(id).performClick();
    }

    private static String rowText(Activity a, int position) {
        return text(row(a, position));
    }

    /** Taps the tab text, then waits for its answer: count rows, all of the given statuses. */
    private static void tab(Activity a, int id, int count, Integer... statuses) {
        a.findViewById(id).performClick();
        List<Integer> want = Arrays.asList(statuses);
        // Requiring both the count and the statuses stops a stale answer from the previous tab
        // from passing. For example, tab(a, R.id.tv_haverefund, 3, 5, 6, 7) waits for three rows
        // whose statuses are each 5, 6 or 7.
        waitUntil(() -> rows(a) == count && data(a).stream().allMatch(o -> want.contains(((OrderInfo) o).getOrder_status())));
    }

    private static void confirm(String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The button is found by its text in the newest dialog, and the dialog must close after
        // the tap.
        StartApp.findText(d.getWindow().getDecorView(), button).performClick();
        assertFalse(d.isShowing());
    }

    private static String toast() {
        settle();
        Toast t = ShadowToast.getLatestToast();
        // A custom toast is read from its view and a plain one from the shadow's text. With no
        // toast the result is an empty string, so equality checks fail instead of throwing.
        return t == null ? "" : t.getView() != null ? text(t.getView()).trim() : ShadowToast.getTextOfLatestToast();
    }

    /** A finger pull on the refresh layout at the list's top (dy > 0, down) or end (dy < 0, up). */
    private static void pull(Activity a, float dy) {
        // Puts the list at the end the pull acts on: the first row for a downward pull and the
        // last row for an upward one.
        list(a).scrollToPosition(dy > 0 ? 0 : rows(a) - 1);
        settle();
        pull(a.findViewById(R.id.refresh_view), 300, dy);
    }

    private String listed(String status) throws Exception {
        // Reads the orders of one status straight from the server, bypassing the UI, so the tests
        // can check what an action changed.
        return post("order/ordershow", "status", status);
    }

    // ---- my orders ----

    @Test
    public void tabsListTheOrdersOfTheirStatusWithTheirButtons() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(0);
        // The all tab holds seven seeded orders, one for each status from 1 to 7, as the tab
        // checks below show.
        assertEquals(7, rows(a));
        tab(a, R.id.tv_forpayment, 1, 2);
        String row = rowText(a, 0);
        // The amount in the row is unit price times quantity: 29.90 x 2 gives 59.80.
        assertShows(row, "等待买家付款", "红富士苹果", "2.5kg", "¥29.90", "x2", "¥ 59.80", "取消订单", "去付款");
        tab(a, R.id.tv_sendgoods, 1, 1);
        row = rowText(a, 0);
        assertTrue(row, row.contains("待发货") && row.contains("催发货") && row.contains("加入购物车") && !row.contains("去付款"));
        tab(a, R.id.tv_forgoods, 1, 3);
        row = rowText(a, 0);
        assertTrue(row, row.contains("待收货") && row.contains("确认收货") && row.contains("申请售后") && row.contains("查看物流"));
        tab(a, R.id.tv_beengoods, 1, 4);
        row = rowText(a, 0);
        assertTrue(row, row.contains("已收货") && row.contains("删除订单") && row.contains("再次购买") && !row.contains("确认收货"));
        tab(a, R.id.tv_haverefund, 3, 5, 6, 7);
        // The refunds tab mixes statuses 5, 6 and 7, so the first two rows are joined to cover the
        // buttons and labels of both kinds.
        row = rowText(a, 0) + rowText(a, 1);
        assertTrue(row, row.contains("拒绝退款") && row.contains("已退款") && row.contains("查看退款") && row.contains("退款金额"));
        tab(a, R.id.tv_allgoods, 7, 1, 2, 3, 4, 5, 6, 7);
    }

    @Test
    public void toPayTabCountsDownTheTimeLeft() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(1);
        String first = rowText(a, 0);
        // Either minute value is accepted, since the countdown may cross a minute between seeding
        // and the first render.
        assertTrue(first, first.contains("剩余付款时间：24分") || first.contains("剩余付款时间：25分"));
        // The row's text must change on its own, which shows the countdown re-renders the row over
        // time.
        waitUntil(() -> !rowText(a, 0).equals(first));
        assertTrue(rowText(a, 0).contains("剩余付款时间："));
        // The to-pay tab is not paged: pulling up and the polls that follow must not repeat its row.
        pull(a, -200);
        String now = rowText(a, 0);
        // Waits until either the count changes or a poll re-renders the row. Only then is exactly
        // one row required, which shows the pull-up and the later polls added no copy.
        waitUntil(() -> rows(a) != 1 || !rowText(a, 0).equals(now));
        assertEquals(1, rows(a));
    }

    @Test
    public void pullDownReloadsAndPullingUpLoadsTheNextPage() throws Exception {
        login(PHONE);
        // Five more orders bring the total to 7 + 5 = 12. That is a first page of 10 rows and a
        // second page of 2.
        for (int i = 0; i < 5; i++) {
            post("order/addorder", "address_id", "1", "shopping", "0", "product_arr", "[{\"product_id\":2,\"buy_num\":1}]");
        }
        MyorderActivity a = orders(0);
        assertEquals(10, rows(a));
        pull(a, -200);
        waitUntil(() -> rows(a) == 12);
        // Back from another screen, the tab reloads from page 1.
        back(a);
        waitUntil(() -> rows(a) == 10);
        pull(a, -200);
        // Page 3 is empty: paging stops, and a later pull-up only says so.
        waitUntil(() -> {
            pull(a, -200);
            return "已经是最后一页了".equals(toast());
        });
        // The empty page adds nothing, so the count stays at 10 + 2 = 12.
        assertEquals(12, rows(a));
        post("order/addorder", "address_id", "1", "shopping", "0", "product_arr", "[{\"product_id\":7,\"buy_num\":1}]");
        // The pull down reloads page 1. There are now 13 orders, but only 10 rows come back, and
        // the newest order (product 7) must be the first row.
        pull(a, 200);
        waitUntil(() -> rows(a) == 10 && rowText(a, 0).contains("每日坚果礼盒"));
    }

    // ---- order actions ----

    @Test
    public void cancelAsksThenCancelsAndTheEmptyTabSaysSo() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(1);
        tapRow(a, 0, R.id.cancelorder);
        // Dismissing the first dialog leaves the order unchanged, as the to-pay listing still
        // holding it confirms.
        confirm("取消");
        assertTrue(listed("2").contains("红富士苹果"));
        tapRow(a, 0, R.id.cancelorder);
        // A new order polled in above 1001 while the dialog is open: the tapped order is still the one cancelled.
        post("order/addorder", "address_id", "1", "shopping", "0", "product_arr", "[{\"product_id\":7,\"buy_num\":1}]");
        waitUntil(() -> rows(a) == 2);
        // The two-row wait shows the polled-in order arrived. The confirm must still cancel the
        // tapped 1001, which the status 0 listing then holds, leaving one row.
        confirm("确定");
        waitUntil(() -> rows(a) == 1);
        assertTrue(listed("0").contains("\"id\":\"1001\""));
        tapRow(a, 0, R.id.cancelorder);
        confirm("确定");
        waitUntil(() -> rows(a) == 0);
        // With the last row gone, the empty-list text is shown.
        assertTrue(text(a).contains("暂无订单"));
    }

    @Test
    public void confirmReceiptMovesTheOrderToReceivedWhereDeleteRemovesOne() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(3);
        tapRow(a, 0, R.id.confirmgoods);
        confirm("确定");
        waitUntil(() -> rows(a) == 0);
        // The received tab now holds the seeded received order plus 1003, so the wait expects 2
        // rows of status 4.
        tab(a, R.id.tv_beengoods, 2, 4);
        assertTrue(listed("4").contains("\"id\":\"1003\""));
        // Its first row is the seeded 1004, so deleting it leaves 1003 alone, as the listing check
        // shows.
        tapRow(a, 0, R.id.delete);
        confirm("确定");
        waitUntil(() -> rows(a) == 1);
        assertFalse(listed("4").contains("\"id\":\"1004\""));
    }

    @Test
    public void payPicksWeChatOrAlipayAndBothLeaveTheOrderUnpaid() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(1);
        tapRow(a, 0, R.id.gopay);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(text(sheet.getWindow().getDecorView()).contains("微信支付"));
        sheet.findViewById(R.id.rb_wechatpay).performClick();
        // Choosing WeChat closes the sheet and stores the order id and the single-goods flag in
        // WXPayEntryActivity's static fields. These outlive the sheet and are there for the entry
        // screen opened next.
        assertFalse(sheet.isShowing());
        assertEquals("1001", WXPayEntryActivity.orderid);
        assertTrue(WXPayEntryActivity.singleGoods);
        // WeChat answers the app's pay entry: not paid.
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, new Intent());
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // A user-cancel answer sends the entry screen to order details, which must still show the
        // order as unpaid.
        entry.onResp(resp);
        Activity details = follow(entry, OrderdetailsActivity.class);
        waitUntil(() -> text(details).contains("待付款"));

        tapRow(a, 0, R.id.gopay);
        // With PayTask's test result left at its default, choosing Alipay finishes the list and
        // opens details for 1001, which stays in the to-pay listing.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_alipaypay).performClick();
        waitUntil(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderdetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("order_id"));
        assertTrue(listed("2").contains("\"id\":\"1001\""));
    }

    @Test
    public void alipayAnsweringPaidOpensThePaidScreenAndKeepsTheList() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(1);
        // Makes PayTask report the status this test treats as paid. The finally block restores
        // "6001", so later taps see an unpaid answer again even if the wait fails.
        PayTask.setResultStatusForTest("9000");
        try {
            tapRow(a, 0, R.id.gopay);
            ShadowDialog.getLatestDialog().findViewById(R.id.rb_alipaypay).performClick();
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
            // can still take it.
            waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        } finally {
            PayTask.setResultStatusForTest("6001");
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("order_id"));
        // Unlike the unpaid path, the list screen is not finished.
        assertFalse(a.isFinishing());
    }

    @Test
    public void addToCartBuyAgainRushAndCustomerService() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(2);
        tapRow(a, 0, R.id.shop_cart);
        waitUntil(() -> "已加入购物车".equals(toast()));
        String cart = post("shopping/shoppingShow");
        // The cart must now hold the ordered goods with its spec content of 40.
        assertTrue(cart, cart.contains("轻便运动鞋") && cart.contains("\"content\":\"40\""));
        tapRow(a, 0, R.id.rush);
        Dialog rush = ShadowDialog.getLatestDialog();
        assertTrue(text(rush.getWindow().getDecorView()).contains("已提醒商家尽快发货"));
        // rt_quit closes the reminder dialog.
        rush.findViewById(R.id.rt_quit).performClick();
        assertFalse(rush.isShowing());
        // No status shows 联系客服 (OrderAdapter keeps it hidden); its wired tap opens the link.
        tapRow(a, 0, R.id.customer);
        // The customer-service tap starts an ACTION_VIEW intent whose link must start with the
        // expected prefix.
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://work.weixin.qq.com/kfid/"));

        tab(a, R.id.tv_beengoods, 1, 4);
        tapRow(a, 0, R.id.buyagain);
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), goods.getComponent().getClassName());
        // Buy again opens goods details with goodsId 6, the goods of the received order.
        assertEquals("6", goods.getStringExtra("goodsId"));
    }

    // ---- order details ----

    @Test
    public void detailsShowTheOrderAndCopyItsNumber() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(3);
        // Tapping the row's information area opens details for that row's order, 1003.
        tapRow(a, 0, R.id.rl_ordermess);
        OrderdetailsActivity d = follow(a, OrderdetailsActivity.class);
        waitUntil(() -> text(d).contains("卖家已发出"));
        assertShows(text(d), "张小明", "13800138000", "广东省深圳市南山区科技园路1号A栋1201", "纯棉短袖T恤", "白色,L",
                "¥ 59.00", "x1", "共1件商品：合计 ¥59.00", "微信支付", "顺丰速运", "申请售后", "查看物流");
        String number = field(d, R.id.comnum);
        // The order number is a fixed prefix followed by the order id, so for this row it ends in
        // 1003.
        assertTrue(number, number.startsWith("SC") && number.endsWith("1003"));
        assertTrue(field(d, R.id.placetime).matches(TIME));
        assertFalse(field(d, R.id.shiptime).isEmpty());
        d.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts exactly the shown number on the clipboard and confirms it with a toast.
        assertEquals(number, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", toast());
        d.findViewById(R.id.checkLogistics).performClick();
        // Logistics and after-sales each receive the same order id as an extra.
        assertEquals("1003", follow(d, LogisticsActivity.class).getIntent().getStringExtra("order_id"));
        d.findViewById(R.id.afterbtn).performClick();
        assertEquals("1003", follow(d, AftersalesActivity.class).getIntent().getStringExtra("order_id"));
    }

    @Test
    public void detailsNameEveryStatusAndHideAfterSalesWhereNoneIsDue() throws Exception {
        login(PHONE);
        // Each case holds the order id, the expected status text, the expected payment-mode text,
        // and whether the after-sales button is shown.
        String[][] cases = {{"1001", "待付款", "未支付", "false"}, {"1002", "待发货", "微信支付", "true"},
                {"1004", "交易完成", "支付宝支付", "true"}, {"1005", "退款申请中", "微信支付", "false"},
                {"1006", "已退款", "支付宝支付", "false"}, {"1007", "拒绝退款", "微信支付", "false"}};
        for (String[] c : cases) {
            OrderdetailsActivity d = open(OrderdetailsActivity.class, new Intent().putExtra("order_id", c[0]));
            waitUntil(() -> field(d, R.id.shipstate).equals(c[1]));
            // The order id is the assertion message, so a failure names the order.
            assertEquals(c[0], c[2], field(d, R.id.paymode));
            assertEquals(c[0], Boolean.parseBoolean(c[3]), d.findViewById(R.id.afterbtn).getVisibility() == View.VISIBLE);
            // Dropping the first two characters of the amount field must leave the figure used in
            // the total line. For example, "¥ 59.00" becomes "59.00", checked as "合计 ¥59.00(".
            assertTrue(c[0], field(d, R.id.total).contains("合计 ¥" + field(d, R.id.order_allmoney).substring(2) + "("));
        }
    }

    // ---- logistics ----

    @Test
    public void logisticsShowCarrierNumberAddressAndDatedEvents() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(3);
        tapRow(a, 0, R.id.checkLogistics);
        LogisticsActivity l = follow(a, LogisticsActivity.class);
        waitUntil(() -> text(l).contains("SF1400000001"));
        assertShows(text(l), "顺丰速运", "顺丰速运：", "广东省深圳市南山区科技园路1号A栋1201", "张小明", "13800138000",
                "商家已发货，快件已揽收", "快件正在派送中");
        RecyclerView events = l.findViewById(R.id.logisticsRecycler);
        // The seeded shipment has three tracking events.
        assertEquals(3, events.getAdapter().getItemCount());
        // Each event's time is split into its date and its time of day.
        String first = text(events.findViewHolderForAdapterPosition(0).itemView);
        // The space in TIME is replaced by a newline and matched in DOTALL mode. The first event
        // must therefore read date, line break, time, line break, then its place and text.
        assertTrue(first, first.matches("(?s)" + TIME.replace(" ", "\n") + "\n【深圳南山营业部】.+"));
        l.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) l.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy on this screen puts the tracking number on the clipboard.
        assertEquals("SF1400000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // ---- refunds ----

    private static void choose(Activity a, int row, int option) {
        a.findViewById(row).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Opens the row's choice sheet and taps one option; the sheet must close after the choice.
        sheet.findViewById(option).performClick();
        assertFalse(sheet.isShowing());
    }

    /** Taps the photo box and picks from its sheet; gives the intent that choice started. */
    private static Intent photoFrom(Activity r, String option) {
        r.findViewById(R.id.camera).performClick();
        StartApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option).performClick();
        // getNextStartedActivityForResult takes the intent the chosen option started for a result,
        // and its intent is returned.
        return shadowOf(r).getNextStartedActivityForResult().intent;
    }

    private static byte[] png() throws IOException {
        // The same PNG from the test resources serves as both the camera shot and the gallery
        // pick. Its bytes are compared with the upload.
        try (InputStream in = OrderTest.class.getResourceAsStream("/shopbackend/img/g3.png")) {
            return in.readAllBytes();
        }
    }

    private static byte[] fetch(String url) throws IOException {
        // Fetches through the app's own okHttpClient; try-with-resources closes the response after
        // the body is read.
        try (okhttp3.Response r = RequestUtilByOk.okHttpClient.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void refundFromAShippedOrderWithACameraPhotoIsRequested() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(3);
        tapRow(a, 0, R.id.request);
        ApplirefundActivity r = follow(a, ApplirefundActivity.class);
        // The form is ready once the order's amount and contact phone have been filled in.
        waitUntil(() -> field(r, R.id.refundmoney).equals("¥ 59.00") && field(r, R.id.phone).equals("联系电话：13800138000"));
        choose(r, R.id.rl_type, R.id.rb_type2);
        assertEquals("退货退款", field(r, R.id.type));
        // Choosing a type twice shows that the last choice replaces the first.
        choose(r, R.id.rl_type, R.id.rb_type1);
        assertEquals("不退货退款", field(r, R.id.type));
        choose(r, R.id.rl_state, R.id.rb_state2);
        assertEquals("已收到货", field(r, R.id.status));
        choose(r, R.id.rl_reason, R.id.rb_reason5);
        assertEquals("商品变质/发霉/有异物", field(r, R.id.whys));
        ((TextView) r.findViewById(R.id.content)).setText("衣服有破洞");

        Intent camera = photoFrom(r, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must come from the app's file provider, since the file written below is
        // resolved through it.
        assertEquals("com.example.shopcode.fileprovider", out.getAuthority());
        byte[] photo = png();
        // The camera writes the shot through the provider's uri into the external cache dir.
        java.nio.file.Files.write(new File(r.getExternalCacheDir(), out.getLastPathSegment()).toPath(), photo);
        // RESULT_OK arrives with no data, as a camera that wrote to EXTRA_OUTPUT would send it.
        // The screen must therefore read the shot from its own file.
        shadowOf(r).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView shown = r.findViewById(R.id.camera);
        waitUntil(() -> shown.getDrawable() != null);
        // The first upload of the test is expected at upload/1.jpg with the photo's exact bytes.
        assertArrayEquals(photo, fetch(server.baseUrl() + "/upload/1.jpg"));

        r.findViewById(R.id.btn_submit).performClick();
        waitUntil(r::isFinishing);
        assertEquals("您的申请已提交，请耐心等待～", toast());
        String refund = post("order/refundShow", "order_id", "1003");
        // After submitting, the server holds the refund request for 1003 with status 5 and the
        // chosen reason.
        assertTrue(refund, refund.contains("\"order_status\":\"5\"") && refund.contains("商品变质/发霉/有异物"));
        back(a);
        // Back on the list, the to-receive tab reloads; 1003 now has refund status 5, so the tab
        // is empty.
        waitUntil(() -> rows(a) == 0);
    }

    @Test
    public void galleryPhotoNeedsPermissionThenIsCopiedUploadedAndShown() throws Exception {
        login(PHONE);
        ApplirefundActivity r = open(ApplirefundActivity.class, new Intent().putExtra("order_id", "1004"));
        // 19.90 x 3: the amount is shown to the cent.
        waitUntil(() -> field(r, R.id.refundmoney).equals("¥ 59.70"));
        // Without camera and storage permission the album asks for them and opens nothing.
        assertTrue(photoFrom(r, "从相册选择").getAction().contains("REQUEST_PERMISSIONS"));
        shadowOf(r.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = photoFrom(r, "从相册选择");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A made-up content uri is registered with the PNG stream, so the screen's resolver reads
        // those bytes when it copies the pick.
        Uri picked = Uri.parse("content://media/external/images/media/42");
        byte[] photo = png();
        shadowOf(r.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(photo));
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView shown = r.findViewById(R.id.camera);
        waitUntil(() -> shown.getDrawable() != null);
        // The picked image is uploaded byte for byte as the first upload.
        assertArrayEquals(photo, fetch(server.baseUrl() + "/upload/1.jpg"));
    }

    @Test
    public void refundIsRefusedUntilTypeReceiptStateReasonAndTextAreGiven() throws Exception {
        login(PHONE);
        // Opened with no receipt state preset; 1002 is still to ship.
        ApplirefundActivity r = open(ApplirefundActivity.class, new Intent().putExtra("order_id", "1002"));
        waitUntil(() -> !field(r, R.id.refundmoney).isEmpty());
        // Submitting an empty form is refused with the fill-in-everything toast.
        r.findViewById(R.id.btn_submit).performClick();
        assertEquals("申请信息请填写完整", toast());
        choose(r, R.id.rl_type, R.id.rb_type1);
        choose(r, R.id.rl_reason, R.id.rb_reason1);
        ((TextView) r.findViewById(R.id.content)).setText("不想要了");
        // The next refusal has the same text, so the earlier toast is cleared; the check then
        // proves a new toast was shown.
        ShadowToast.reset();
        r.findViewById(R.id.btn_submit).performClick();
        assertEquals("申请信息请填写完整", toast());
        choose(r, R.id.rl_state, R.id.rb_state1);
        assertEquals("未收到货", field(r, R.id.status));
        // With the receipt state chosen, the form is complete and the request goes through, moving
        // 1002 into the status 5 listing.
        r.findViewById(R.id.btn_submit).performClick();
        waitUntil(r::isFinishing);
        assertTrue(listed("5").contains("\"id\":\"1002\""));

        // The stand-in refuses a refund of the to-pay order: its message is shown and the form stays.
        ApplirefundActivity toPay = open(ApplirefundActivity.class, new Intent().putExtra("order_id", "1001"));
        waitUntil(() -> !field(toPay, R.id.refundmoney).isEmpty());
        choose(toPay, R.id.rl_type, R.id.rb_type1);
        choose(toPay, R.id.rl_state, R.id.rb_state1);
        choose(toPay, R.id.rl_reason, R.id.rb_reason1);
        ((TextView) toPay.findViewById(R.id.content)).setText("不想要了");
        toPay.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "该订单不能申请退款".equals(toast()));
        // A refusal from the server keeps the form open instead of finishing it.
        assertFalse(toPay.isFinishing());
    }

    @Test
    public void afterSalesOfAReceivedOrderPresetsTheReceiptState() throws Exception {
        login(PHONE);
        OrderdetailsActivity d = open(OrderdetailsActivity.class, new Intent().putExtra("order_id", "1004"));
        waitUntil(() -> text(d).contains("交易完成"));
        d.findViewById(R.id.afterbtn).performClick();
        AftersalesActivity s = follow(d, AftersalesActivity.class);
        // Opened from a received order, after-sales shows the received state before any choice.
        waitUntil(() -> field(s, R.id.orstatus).equals("已收货"));
        assertTrue(text(s), text(s).contains("中通快递") && field(s, R.id.oddnum).endsWith("1004"));
        s.findViewById(R.id.rl_havegoods).performClick();
        // The receipt row opens the refund form with that state preset, so no receipt choice is
        // made before submitting.
        ApplirefundActivity r = follow(s, ApplirefundActivity.class);
        waitUntil(() -> !field(r, R.id.refundmoney).isEmpty());
        choose(r, R.id.rl_type, R.id.rb_type2);
        choose(r, R.id.rl_reason, R.id.rb_reason3);
        ((TextView) r.findViewById(R.id.content)).setText("毛巾掉毛");
        r.findViewById(R.id.btn_submit).performClick();
        waitUntil(r::isFinishing);
        String refund = post("order/refundShow", "order_id", "1004");
        // The server records the request for 1004 with status 5 and the chosen quality reason.
        assertTrue(refund, refund.contains("\"order_status\":\"5\"") && refund.contains("质量问题"));
        // Back on the after-sales and details screens, each closes itself.
        back(s);
        // Returning to after-sales and then to details makes each screen finish itself.
        assertTrue(s.isFinishing());
        back(d);
        assertTrue(d.isFinishing());
    }

    @Test
    public void refundDetailsAndAfterSalesShowRequestedRefundedAndRejectedRefunds() throws Exception {
        login(PHONE);
        MyorderActivity a = orders(5);
        // Each case holds the order id, refund state text, note text, reason, amount and spec. The
        // tests expect the refunds tab to list them in this order: 1007, 1006, then 1005.
        String[][] cases = {{"1007", "拒绝退款", "", "少件/漏发", "¥ 88.00", ""},
                {"1006", "退款成功", "经商家处理，交易支持退款", "多拍、错拍、不想要", "¥ 55.00", "500ml"},
                {"1005", "退款申请中", "等待商家处理", "质量问题", "¥ 39.90", ""}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            tapRow(a, i, R.id.check);
            RefunddetailsActivity d = follow(a, RefunddetailsActivity.class);
            waitUntil(() -> field(d, R.id.refundstate).equals(c[1]));
            assertEquals(c[2], field(d, R.id.tv2));
            assertEquals(c[3], field(d, R.id.refundreason));
            assertEquals(c[4], field(d, R.id.refundmoney));
            assertEquals(c[5], field(d, R.id.specifi));
            assertTrue(field(d, R.id.refundnum).endsWith(c[0]));
            assertTrue(field(d, R.id.applicationtime).matches(TIME));
            // Only the refunded order 1006 shows its refund time.
            assertEquals(c[0].equals("1006"), d.findViewById(R.id.refundtime).getVisibility() == View.VISIBLE);
            AftersalesActivity s = open(AftersalesActivity.class, new Intent().putExtra("order_id", c[0]));
            waitUntil(() -> field(s, R.id.oddnum).endsWith(c[0]));
            // After-sales names the refunded order differently from the details screen; the other
            // two show the same state text.
            assertEquals(c[0].equals("1006") ? "已退款" : c[1], field(s, R.id.orstatus));
        }
    }
}
