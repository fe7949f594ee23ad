/*
 * Browsing screens tested against the ShopServer: home, flash sale card, hot list, category tab,
 * search, goods details and the spec sheet. Each test opens activities through open, which records
 * the controllers so that closeActivities destroys them afterwards. It then taps or pulls, waits
 * for network answers with waitUntil, and checks shown text, started intents, toasts, popups and
 * dialogs. Many tests log in midway to see one tap change from the login sheet to the target
 * screen. Others call post afterwards to read the server's state the UI left behind.
 * setFlashSaleLeft and moveFlashSale change the server's flash sale while the home screen keeps
 * polling, so the card can be seen to follow.
 */
package com.example.shopcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.activities.DetailsmoreActivity;
import com.example.shopcode.activities.HomeburstActivity;
import com.example.shopcode.activities.SearchActivity;
import com.example.shopcode.activity.my.BindphoneActivity;
import com.example.shopcode.activity.my.ConfirmorderActivity;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.CartBottomDialog;
import com.example.shopcode.views.DiscountsDialog;
import com.example.shopcode.views.LoginBottomDialog;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, flash sale, hot list, category, search, goods details and the spec sheet. */
public class BrowseTest extends AppTest {
    /**
     * Every controller built by open, in order, so closeActivities can tear them all down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Destroys what the test opened, so the home's polling Timer stops before the stand-in does. */
    @After
    public void closeActivities() {
        // JUnit runs a subclass @After before the superclass one, so this runs before
        // AppTest.stopServer.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so views are
        // attached and its first requests are on their way.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    /**
     * Consumes the next started intent and checks its target class. It throws NullPointerException
     * if nothing was started.
     */
    private static Intent next(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String toast() {
        // Null until a toast has been shown; otherwise the toast view's text with the trailing
        // newline from text() trimmed.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView()).trim();
    }

    private static String shown(View v) {
        return ((TextView) v).getText().toString();
    }

    private static View row(RecyclerView list, int position, int id) {
        // Scrolling first and letting layout run binds a holder for the position. Without that,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static PopupWindow popup(Activity a) {
        return shadowOf(a.getApplication()).getLatestPopupWindow();
    }

    /** The spec sheet a tap opened; for goods with SKUs, once they are listed. */
    private static CartBottomDialog sheet(boolean skus) {
        // The cast throws if the latest dialog is any other kind. For goods with SKUs the options
        // arrive with a request, so the list is empty at first.
        CartBottomDialog sheet = (CartBottomDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        if (skus) waitUntil(() -> !text(sheet.findViewById(R.id.scroll_sku_list)).isEmpty());
        return sheet;
    }

    private static View option(Dialog sheet, String value) {
        // The option view that StartApp.findText locates for the value inside the SKU list.
        return StartApp.findText(sheet.findViewById(R.id.scroll_sku_list), value);
    }

    private DetailsActivity details(String goodsId) {
        return details(new Intent().putExtra("goodsId", goodsId));
    }

    private DetailsActivity details(Intent intent) {
        DetailsActivity d = open(DetailsActivity.class, intent);
        // Non-empty introduction text means the goods answer has been bound.
        waitUntil(() -> shown(d.findViewById(R.id.introduction)).length() > 0);
        return d;
    }

    private void setFlashSaleLeft(int left) throws Exception {
        // Reads the server's private sale object and writes its int field left by reflection, so
        // both field names must match ShopServer.
        Field sale = server.getClass().getDeclaredField("sale");
        sale.setAccessible(true);
        Object s = sale.get(server);
        Field f = s.getClass().getDeclaredField("left");
        f.setAccessible(true);
        synchronized (server) { // the stand-in answers under this lock
            f.setInt(s, left);
        }
    }

    // ---- home ----

    @Test
    public void homeShowsBannerHotListAndGoodsAndReloadsOnPull() {
        MainActivity main = open(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.allrecyclerView);
        RecyclerView hot = main.findViewById(R.id.recyclerView);
        // The grid counts a header row plus 8 goods; the hot list holds 4.
        waitUntil(() -> grid.getAdapter().getItemCount() == 1 + 8 && hot.getAdapter().getItemCount() == 4);
        assertTrue(text(hot), text(hot).contains("红富士苹果"));
        // The banner's first child is its ViewPager, which holds 3 pages.
        ViewPager pages = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        // Waiting for a page other than 0 shows that autoplay is running.
        waitUntil(() -> pages.getCurrentItem() != 0);
        // Rebinding the header must not stop autoplay: after it, the page has to move again.
        grid.getAdapter().notifyDataSetChanged(); // as each reload does: the header is bound again
        StartApp.run(1);
        int at = pages.getCurrentItem();
        waitUntil(() -> pages.getCurrentItem() != at);
        pages.getChildAt(0).performClick();
        // A banner tap leaves a log entry under tag "tag" with the expected text.
        assertTrue(ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> l.msg.contains("张轮播图")));

        // Pull down: the grid, emptied here, is loaded again.
        List<?> goods = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        // The adapter's own list is emptied in place, so reaching 8 items again shows the pull
        // reloaded the grid.
        goods.clear();
        grid.getAdapter().notifyDataSetChanged();
        // Starts at y=100 and drags 700 px down.
        pull(main.findViewById(R.id.refresh_view), 100, 350);
        waitUntil(() -> goods.size() == 8);
    }

    @Test
    public void homeGoodsRowOpensLoginSheetThenDetailsOnceLoggedIn() throws Exception {
        MainActivity main = open(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.allrecyclerView);
        waitUntil(() -> grid.getAdapter().getItemCount() == 9);
        // Logged out, a goods row opens the login popup and starts nothing.
        row(grid, 3, R.id.rl_all).performClick();
        assertTrue(popup(main) instanceof LoginBottomDialog && popup(main).isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        popup(main).dismiss();
        login(PHONE);
        // After login the same row opens details for goods "3".
        row(grid, 3, R.id.rl_all).performClick();
        assertEquals("3", next(main, DetailsActivity.class).getStringExtra("goodsId"));
    }

    // ---- flash sale card ----

    @Test
    public void flashSaleRunningShowsSoldCountAndOpensGoodsInFlashMode() throws Exception {
        login(PHONE);
        MainActivity main = open(MainActivity.class);
        View card = main.findViewById(R.id.rl_spike);
        // Running sale: the card shows 60 sold, the buy status and a progress of 60.
        waitUntil(() -> text(card).contains("已抢60件"));
        assertEquals("抢购", shown(main.findViewById(R.id.status)));
        assertEquals(60, ((ProgressBar) main.findViewById(R.id.my_progress)).getProgress());
        main.findViewById(R.id.rl_buy).performClick();
        Intent flash = next(main, DetailsActivity.class);
        assertEquals("8", flash.getStringExtra("goodsId"));
        // m_code true tells details to open in flash-sale mode.
        assertTrue(flash.getBooleanExtra("m_code", false));

        // With no units left, the polling card shows 100 sold, and the button is disabled with the
        // nomoney background.
        setFlashSaleLeft(0);
        waitUntil(() -> text(card).contains("已抢100件"));
        assertFalse(main.findViewById(R.id.rl_buy).isEnabled());
        assertEquals(R.mipmap.nomoney_icon, shadowOf(main.findViewById(R.id.rl_buy).getBackground()).getCreatedFromResId());
    }

    @Test
    public void flashSaleNotStartedSetsReminderOnceAndEndedShowsOver() throws Exception {
        // These offsets leave the card on ended, which the wait below confirms.
        server.moveFlashSale(-3600, -60);
        MainActivity main = open(MainActivity.class);
        TextView status = main.findViewById(R.id.status);
        waitUntil(() -> "已结束".equals(status.getText().toString()));
        // A new period after the ended one: the button sets reminders again.
        server.moveFlashSale(600, 3600);
        waitUntil(() -> "提醒".equals(status.getText().toString()));
        assertTrue(main.findViewById(R.id.rl_buy).isEnabled());
        assertEquals(R.mipmap.money_icon, shadowOf(main.findViewById(R.id.rl_buy).getBackground()).getCreatedFromResId());
        // Two views together show the start as date and time, yyyy-MM-dd HH:mm.
        String start = shown(main.findViewById(R.id.data2)) + " " + shown(main.findViewById(R.id.rt1));
        assertTrue(start, start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_snapup).getVisibility());

        // Logged out, the button only toasts a request to log in.
        main.findViewById(R.id.rl_buy).performClick();
        waitUntil(() -> "请先登录".equals(toast()));
        login(PHONE);
        main.findViewById(R.id.rl_buy).performClick();
        // Once logged in, the first tap sets the reminder; the button stays enabled until the
        // second tap.
        waitUntil(() -> "已开启".equals(status.getText().toString()));
        assertTrue(main.findViewById(R.id.rl_buy).isEnabled());
        main.findViewById(R.id.rl_buy).performClick();
        // The second tap disables the button and leaves the status unchanged, so a reminder is set
        // only once.
        waitUntil(() -> !main.findViewById(R.id.rl_buy).isEnabled());
        assertEquals("已开启", status.getText().toString());

        // Moving the period back to ended disables the button again.
        server.moveFlashSale(-3600, -60);
        waitUntil(() -> "已结束".equals(status.getText().toString()));
        assertFalse(main.findViewById(R.id.rl_buy).isEnabled());
    }

    // ---- hot-list page ----

    @Test
    public void hotListPageOpensDetailsAndSpecSheets() throws Exception {
        login(PHONE);
        HomeburstActivity page = open(HomeburstActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // Row 1 is goods "7": the row opens details, and its two buttons open the spec sheet.
        row(list, 1, R.id.rl_goods).performClick();
        assertEquals("7", next(page, DetailsActivity.class).getStringExtra("goodsId"));

        row(list, 1, R.id.shoppingcart).performClick();
        CartBottomDialog cart = sheet(false);
        cart.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> "成功加入购物车!".equals(toast()));

        row(list, 1, R.id.btnBuy).performClick();
        CartBottomDialog buy = sheet(false);
        // One tap on plus takes the count from 1 to 2; getIntExtra defaults to 1, so a 2 proves
        // the tap reached the intent.
        buy.findViewById(R.id.tv_add).performClick();
        buy.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent order = next(page, ConfirmorderActivity.class);
        assertEquals("7", order.getStringExtra("goodsId"));
        assertEquals(2, order.getIntExtra("number", 1));
    }

    // ---- category tab ----

    @Test
    public void categoryTabListsFirstCategoryThenTheTappedOne() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The category views are created only after the tab is shown, so the wait lasts until
        // rv_sort can be found.
        main.findViewById(R.id.tab_sort).performClick();
        waitUntil(() -> main.findViewById(R.id.rv_sort) != null);
        RecyclerView sorts = main.findViewById(R.id.rv_sort);
        RecyclerView goods = main.findViewById(R.id.rv_goods);
        // Four categories are listed, and the first one's goods are shown without a tap.
        waitUntil(() -> sorts.getAdapter().getItemCount() == 4 && text(goods).contains("红富士苹果"));
        assertTrue(text(goods).contains("赣南脐橙"));

        // Tapping the third category replaces the goods list and colours only that category red.
        row(sorts, 2, R.id.tv_sort).performClick();
        waitUntil(() -> text(goods).contains("不锈钢保温杯"));
        assertFalse(text(goods).contains("红富士苹果"));
        assertEquals(0xFFE02E24, ((TextView) row(sorts, 2, R.id.tv_sort)).getCurrentTextColor());
        assertEquals(0xFF666666, ((TextView) row(sorts, 0, R.id.tv_sort)).getCurrentTextColor());

        // Logged out, the cart button opens the login popup instead of the sheet.
        row(goods, 0, R.id.shoppingcart).performClick();
        assertTrue(popup(main) instanceof LoginBottomDialog && popup(main).isShowing());
        popup(main).dismiss();
        login(PHONE);
        row(goods, 0, R.id.rl_sortgoods).performClick();
        // Logged in, row 0 opens goods "5", and its cart button lists SKUs that include 350ml.
        assertEquals("5", next(main, DetailsActivity.class).getStringExtra("goodsId"));
        row(goods, 0, R.id.shoppingcart).performClick();
        assertTrue(text(sheet(true).findViewById(R.id.scroll_sku_list)).contains("350ml"));
    }

    // ---- search ----

    @Test
    public void searchFromHistoryTagAndQueriesOpenDetailsOrSheet() throws Exception {
        login(PHONE);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.search).performClick();
        // Opening with the intent the home screen started runs search as the app would.
        SearchActivity search = open(SearchActivity.class, next(main, SearchActivity.class));
        View tags = search.findViewById(R.id.flow_layout);
        waitUntil(() -> text(tags).contains("苹果"));
        RecyclerView results = search.findViewById(R.id.searrecycler);
        // Tapping a history tag runs that query.
        StartApp.findText(tags, "苹果").performClick();
        waitUntil(() -> text(results).contains("红富士苹果"));

        EditText box = search.findViewById(R.id.search);
        box.setText("");
        search.findViewById(R.id.search_icon).performClick();
        // An empty query toasts at once, without waiting on any request.
        assertEquals("请输入搜索物品名称", toast());
        box.setText("不存在的东西");
        search.findViewById(R.id.search_icon).performClick();
        // A query with no match shows the empty view and hides the result list.
        waitUntil(() -> search.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
        box.setText("保温");
        search.findViewById(R.id.search_icon).performClick();
        // A matching query brings the list back and hides the empty view.
        waitUntil(() -> results.getVisibility() == View.VISIBLE && text(results).contains("不锈钢保温杯"));
        assertEquals(View.GONE, search.findViewById(R.id.tv_empty).getVisibility());

        row(results, 0, R.id.btnBuy).performClick();
        assertTrue(text(sheet(true).findViewById(R.id.scroll_sku_list)).contains("500ml"));
        row(results, 0, R.id.rl_goods).performClick();
        // A result row opens details and finishes search.
        assertEquals("5", next(search, DetailsActivity.class).getStringExtra("goodsId"));
        assertTrue(search.isFinishing());

        // The queries went into the history, newest first.
        SearchActivity again = open(SearchActivity.class);
        // A new search screen lists the three queries above, newest first.
        waitUntil(() -> text(again.findViewById(R.id.flow_layout)).startsWith("保温\n不存在的东西\n苹果"));
    }

    @Test
    public void clearingSearchHistoryAsksFirst() throws Exception {
        login(PHONE);
        SearchActivity search = open(SearchActivity.class);
        View tags = search.findViewById(R.id.flow_layout);
        waitUntil(() -> text(tags).contains("苹果"));
        search.findViewById(R.id.iv_clear).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the server's history intact.
        ask.findViewById(R.id.rt_cancle).performClick();
        assertFalse(ask.isShowing());
        StartApp.run(1);
        assertTrue(post("indexY/searchHistory").contains("苹果"));

        search.findViewById(R.id.iv_clear).performClick();
        // Confirming clears the history on the server and hides the tag layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.rt_quit).performClick();
        waitUntil(() -> tags.getVisibility() == View.GONE);
        assertTrue(post("indexY/searchHistory").contains("暂无搜索记录"));
    }

    // ---- goods details ----

    @Test
    public void detailsShowGoodsPhotosRecommendAndToggleCollect() throws Exception {
        login(PHONE);
        DetailsActivity d = details("3");
        assertEquals("纯棉短袖T恤", shown(d.findViewById(R.id.introduction)));
        assertEquals("¥59.00", shown(d.findViewById(R.id.money)));
        assertEquals("432", shown(d.findViewById(R.id.sale)));
        assertEquals("浙江杭州", shown(d.findViewById(R.id.pro_origin)));
        assertEquals("袋装", shown(d.findViewById(R.id.pro_wrap)));
        int[] slots = {R.id.commessage, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        // Goods "3" fills the first three slots; goods "4", checked below, fills none.
        for (int i = 0; i < 6; i++) assertEquals(i < 3 ? View.VISIBLE : View.GONE, d.findViewById(slots[i]).getVisibility());
        RecyclerView recommend = d.findViewById(R.id.recyclerView);
        waitUntil(() -> recommend.getAdapter().getItemCount() == 4);

        TextView collect = d.findViewById(R.id.t_collect);
        // Goods "3" starts out in the user's collection; each tap flips it, and the server's
        // collection list follows.
        assertEquals("已收藏", collect.getText().toString());
        d.findViewById(R.id.lin_collect).performClick();
        waitUntil(() -> "收藏".equals(collect.getText().toString()));
        assertFalse(post("user/collectionIndex").contains("纯棉短袖T恤"));
        d.findViewById(R.id.lin_collect).performClick();
        waitUntil(() -> "已收藏".equals(collect.getText().toString()));
        assertTrue(post("user/collectionIndex").contains("纯棉短袖T恤"));

        d.findViewById(R.id.more).performClick();
        next(d, DetailsmoreActivity.class);
        // Share needs the WeChat API object set; the tap then starts no activity and leaves
        // details open.
        MyApplication.api = WXAPIFactory.createWXAPI(d, "YOUR_WECHAT_APP_ID", true); // as the app's start registers it
        d.findViewById(R.id.lin_share).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
        assertFalse(d.isFinishing());

        DetailsActivity none = details("4");
        for (int slot : slots) assertEquals(View.GONE, none.findViewById(slot).getVisibility());
    }

    @Test
    public void buyAndAddToCartWaitForTheGoodsAnswer() throws Exception {
        login(PHONE);
        DetailsActivity d = open(DetailsActivity.class, new Intent().putExtra("goodsId", "99"));
        answered(); // the stand-in has no goods 99
        // With no goods answer, neither buy nor add-to-cart starts anything.
        d.findViewById(R.id.btn_buy).performClick();
        d.findViewById(R.id.btn_shopcare).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void flashSaleDetailsReadAlreadyBoughtFromTheStandIn() throws Exception {
        login(PHONE);
        Intent flash = new Intent().putExtra("goodsId", "8").putExtra("m_code", true);
        DetailsActivity d = details(flash);
        TextView buy = d.findViewById(R.id.miao_buy);
        // Flash mode shows the flash buy button in place of the normal buy row.
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.lin_buy).getVisibility());
        assertTrue(buy.isEnabled());

        // One flash order placed directly on the server makes a new details screen read already
        // bought and disable the button.
        post("IndexY/miaoAddOrder", "address_id", "1", "product_arr", "[{\"product_id\":\"8\",\"buy_num\":1}]");
        TextView bought = open(DetailsActivity.class, flash).findViewById(R.id.miao_buy);
        waitUntil(() -> "已抢过".equals(bought.getText().toString()));
        assertFalse(bought.isEnabled());
    }

    @Test
    public void sharedLinkShowsDiscountAndCarriesUidToTheOrder() throws Exception {
        login(PHONE);
        // The link carries goods id 1, source=share and u_id 7.
        Uri link = Uri.parse("https://m.shop.example/detail?id=1&source=share&u_id=7");
        DetailsActivity d = open(DetailsActivity.class, new Intent(Intent.ACTION_VIEW, link));
        // The link opens a discount dialog, which must show the share price and the amount saved.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DiscountsDialog);
        Dialog discount = ShadowDialog.getLatestDialog();
        assertTrue(text(discount.getWindow().getDecorView()).contains("24.90\n立省 ¥\n5.00"));
        discount.findViewById(R.id.rt_quit).performClick();
        // After the dialog, details show the share price row instead of the normal one and hide
        // the share button.
        assertEquals(View.VISIBLE, d.findViewById(R.id.linprice1).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.linprice).getVisibility());
        assertEquals("¥24.90", shown(d.findViewById(R.id.money1)));
        assertEquals(View.GONE, d.findViewById(R.id.lin_share).getVisibility());

        d.findViewById(R.id.btn_buy).performClick();
        CartBottomDialog sheet = sheet(true);
        // The sheet shows the share price, the original price and the cut of 5.0.
        assertTrue(text(sheet.getWindow().getDecorView()).contains("¥ 24.90\n原价 ¥ 29.90\n礼金优惠直降5.0元"));
        sheet.findViewById(R.id.tv_add).performClick();
        sheet.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent order = next(d, ConfirmorderActivity.class);
        // The order intent carries fromOut, the link's u_id as uId and its id as goodsId.
        assertTrue(order.getBooleanExtra("fromOut", false));
        assertEquals("7", order.getStringExtra("uId"));
        assertEquals("1", order.getStringExtra("goodsId"));

        // Two units at the share price: the order created costs what confirm order shows.
        ConfirmorderActivity confirm = open(ConfirmorderActivity.class, order);
        TextView pay = confirm.findViewById(R.id.tv_paymoney);
        waitUntil(() -> text(confirm).contains("张小明"));
        // Waits for the address to load, shown by the receiver's name. Two units at 24.90 each
        // make 49.80.
        assertEquals("¥ 49.80", pay.getText().toString());
        confirm.findViewById(R.id.rb_alipaypay).performClick();
        String id = submit(confirm).getStringExtra("order_id");
        // The order created on the server has the same actual price that confirm order showed.
        assertTrue(post("order/orderDetail", "order_id", id).contains("\"shi_price\":\"49.80\""));
    }

    // ---- the spec sheet ----

    @Test
    public void specSheetPicksInStockSkuAndAddsItToTheCart() throws Exception {
        login(PHONE);
        DetailsActivity d = details("3");
        d.findViewById(R.id.btn_shopcare).performClick();
        CartBottomDialog sheet = sheet(true);
        String groups = text(sheet.findViewById(R.id.scroll_sku_list));
        // Two groups with their options, in server order; the flat spec list is hidden.
        assertEquals("颜色\n白色\n黑色\n尺码\nM\nL\nXL\n", groups);
        assertEquals(View.GONE, sheet.findViewById(R.id.rv_spec).getVisibility());
        option(sheet, "黑色").performClick();
        // After choosing black, size L is disabled, and tapping it does not select it.
        assertFalse(option(sheet, "L").isEnabled());
        option(sheet, "L").performClick();
        assertFalse(option(sheet, "L").isSelected());
        option(sheet, "XL").performClick();
        // Black XL prices at 62.00.
        assertEquals("¥ 62.00", shown(sheet.findViewById(R.id.money)));

        sheet.findViewById(R.id.tv_add).performClick();
        sheet.findViewById(R.id.tv_add).performClick();
        sheet.findViewById(R.id.tv_subtract).performClick();
        // Plus, plus, minus takes the count 1, 2, 3, 2.
        assertEquals("2", shown(sheet.findViewById(R.id.tv_num)));
        sheet.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> "成功加入购物车!".equals(toast()));
        assertFalse(sheet.isShowing());
        String cart = post("shopping/shoppingShow");
        // The server's cart holds 2 units of black XL.
        assertTrue(cart, cart.contains("\"pro_num\":2") && cart.contains("黑色") && cart.contains("\"XL\""));
    }

    @Test
    public void specSheetBuyNeedsEveryGroupThenOpensConfirmOrder() throws Exception {
        login(PHONE);
        DetailsActivity d = details("3");
        d.findViewById(R.id.btn_buy).performClick();
        CartBottomDialog sheet = sheet(true);
        // The first SKU's options come preselected; tapping white deselects it, so the colour
        // group is empty.
        assertTrue(option(sheet, "白色").isSelected());
        option(sheet, "白色").performClick();
        sheet.findViewById(R.id.btn_sure).performClick();
        // Confirming with a group empty toasts the colour prompt and starts nothing.
        assertEquals("请选择颜色", toast());
        assertNull(shadowOf(d).getNextStartedActivity());

        option(sheet, "黑色").performClick();
        sheet.findViewById(R.id.tv_add).performClick();
        sheet.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent order = next(d, ConfirmorderActivity.class);
        assertEquals("3", order.getStringExtra("goodsId"));
        // Black with the preselected M, count 2; specs maps each group title to its chosen option.
        assertEquals(2, order.getIntExtra("number", 0));
        Map<?, ?> specs = (Map<?, ?>) order.getSerializableExtra("specs");
        assertEquals("黑色", specs.get("颜色"));
        assertEquals("M", specs.get("尺码"));
    }

    @Test
    public void specSheetWithoutInStockFirstSkuNamesTheFirstGroup() throws Exception {
        login(PHONE);
        // This order of 30 white M is placed first so the test then sees nothing preselected.
        post("order/addOrder", "address_id", "1", "product_arr", "[{\"product_id\":\"3\",\"buy_num\":30,"
                + "\"specs\":[{\"title\":\"颜色\",\"content\":\"白色\"},{\"title\":\"尺码\",\"content\":\"M\"}]}]");
        DetailsActivity d = details("3");
        d.findViewById(R.id.btn_buy).performClick();
        CartBottomDialog sheet = sheet(true);
        assertFalse(option(sheet, "白色").isSelected());
        // With nothing preselected, confirming names the first group, colour.
        sheet.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择颜色", toast());
    }

    @Test
    public void orderCheckRefusalsToastAndNoPhoneOpensBinding() throws Exception {
        login(PHONE);
        DetailsActivity d = details("4");
        d.findViewById(R.id.btn_buy).performClick();
        CartBottomDialog sheet = sheet(true);
        // Size 42 with three taps on plus asks for 4 units; the server refuses with the
        // stock-short toast, and the sheet stays open.
        option(sheet, "42").performClick();
        for (int i = 0; i < 3; i++) sheet.findViewById(R.id.tv_add).performClick();
        sheet.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> "库存不足".equals(toast()));
        assertTrue(sheet.isShowing());
        assertNull(shadowOf(d).getNextStartedActivity());

        // A user signed in without a phone number is sent to bind one.
        String body = post("Login/phoneOneClickLogin", "data", "carrier-token-1");
        String token = body.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        SPUtils.getInstance("user_table").put("token", token);
        RequestUtilByOk.token = token;
        ConfigValue.token = token;
        DetailsActivity other = details("2");
        other.findViewById(R.id.btn_buy).performClick();
        // This user's order attempt toasts the bind-phone prompt and opens BindphoneActivity.
        sheet(false).findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> "请先绑定手机号".equals(toast()));
        next(other, BindphoneActivity.class);
    }

    @Test
    public void flashSaleSheetRefusesCountPastThePerPersonLimit() throws Exception {
        login(PHONE);
        DetailsActivity d = details(new Intent().putExtra("goodsId", "8").putExtra("m_code", true));
        d.findViewById(R.id.miao_buy).performClick();
        CartBottomDialog sheet = sheet(false);
        // The first plus reaches 2 and shows no toast.
        sheet.findViewById(R.id.tv_add).performClick();
        StartApp.run(1);
        assertNull(toast());
        sheet.findViewById(R.id.tv_add).performClick();
        // The second plus is refused with the per-person limit toast, and the count stays at 2.
        waitUntil(() -> "每人限购2件".equals(toast()));
        assertEquals("2", shown(sheet.findViewById(R.id.tv_num)));
        sheet.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent order = next(d, ConfirmorderActivity.class);
        assertEquals(2, order.getIntExtra("number", 0));
        // The order intent keeps flash mode along with the count of 2.
        assertTrue(order.getBooleanExtra("m_code", false));
    }
}
