/*
 * Starts each activity once through Robolectric, after logging in, with the intent extras its
 * callers supply, and checks that a window comes up. Each row of the table is an activity class
 * followed by key/value pairs. The loop turns those pairs into typed extras and drives the
 * activity through setup. It then lets pending work run before the assertion, so errors from that
 * work are charged to the screen that caused them.
 */
package com.example.shopcode;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.activities.DetailsmoreActivity;
import com.example.shopcode.activities.HomeburstActivity;
import com.example.shopcode.activities.SearchActivity;
import com.example.shopcode.activities.WebActivity;
import com.example.shopcode.activity.my.*;
import com.example.shopcode.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import static org.junit.Assert.assertNotNull;

/** Every activity in the manifest, opened with the extras its callers give, comes up against the stand-in. */
public class ActivitiesTest extends AppTest {

    @Test
    public void everyActivityComesUpWithItsCallersExtras() throws Exception {
        login(PHONE);
        HashMap<String, String> specs = new HashMap<>();
        specs.put("规格", "2.5kg");
        // Each row is the class followed by alternating key and value. The value's Java type picks
        // the putExtra overload, so the MyorderActivity type 0 is sent as an int extra, not a
        // String.
        Object[][] screens = {
                {MainActivity.class}, {LoginActivity.class}, {LogisticsActivity.class, "order_id", "1003"},
                {DetailsActivity.class, "goodsId", "1"}, {DetailsmoreActivity.class}, {HomeburstActivity.class},
                {SearchActivity.class}, {WebActivity.class, "path", server.baseUrl() + "/img/g1.png"},
                {AboutweActivity.class}, {AddaddressActivity.class}, {AftersalesActivity.class, "order_id", "1005"},
                {ApplirefundActivity.class, "order_id", "1003", "status", "1"}, {BindphoneActivity.class},
                {BrowseActivity.class}, {EditaddressActivity.class, "addressId", "1"},
                {EditdataActivity.class, "name", "小明"}, {EditnameActivity.class, "name", "小明"},
                {EditsexActivity.class, "status", "1"}, {IntroductionActivity.class}, {LocationActivity.class},
                {MapActivity.class}, {MyaddressActivity.class}, {MycollectActivity.class},
                {MyorderActivity.class, "type", 0}, {MysetupActivity.class},
                {OrderdetailsActivity.class, "order_id", "1003"}, {PayActivity.class, "order_id", "1002", "singleGoods", true},
                {PolicytextActivity.class}, {ProtocoltextActivity.class}, {RecordActivity.class},
                {RefunddetailsActivity.class, "order_id", "1006", "specs", "规格:2.5kg"}, {WXPayEntryActivity.class},
                {ConfirmorderActivity.class, "type", 1, "goodsId", "1", "number", 1, "specs", specs},
        };
        for (Object[] screen : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]);
            // Steps by two from index 1, so a row must have odd length. For example, the
            // ApplirefundActivity row has five elements and yields two extras, order_id and
            // status.
            for (int i = 1; i < screen.length; i += 2) {
                Object value = screen[i + 1];
                if (value instanceof String) intent.putExtra((String) screen[i], (String) value);
                else if (value instanceof Integer) intent.putExtra((String) screen[i], (int) (Integer) value);
                else if (value instanceof Boolean) intent.putExtra((String) screen[i], (boolean) (Boolean) value);
                else intent.putExtra((String) screen[i], (HashMap<String, String>) value);
            }
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], intent).setup().get();
            // Runs before the assertion so that work queued while this screen came up happens
            // while it is still the one under test.
            settle();
            // The class name is the failure message, so it shows which row broke the loop.
            assertNotNull(screen[0].toString(), activity.getWindow().getDecorView());
        }
    }
}
