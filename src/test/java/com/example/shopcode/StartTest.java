/*
 * Checks both launch paths through the welcome screen, using the inherited waitUntil and text
 * helpers and StartApp's findText. On a first launch, tapping "同意" must store first_open=false in
 * the app_table preferences and start MainActivity, whose screen must show the four tab labels.
 * With the flag already false, no dialog may appear and the welcome activity must finish on its
 * own.
 */
package com.example.shopcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.example.shopcode.activity.my.WelcomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchAsksPrivacyThenOpensMainWithFourTabs() {
        Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        StartApp.findText(privacy.getWindow().getDecorView(), "同意").performClick();
        // Peeking leaves the intent queued, so the following getNextStartedActivity still receives
        // it.
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SPUtils.getInstance("app_table").getBoolean("first_open", true));
        // Building MainActivity from the captured intent keeps any extras the welcome screen put
        // on it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String shown = text(main);
        for (String tab : new String[]{"首页", "分类", "购物车", "我的"}) assertTrue(shown, shown.contains(tab));
        assertNotNull(MyApplication.api);
    }

    @Test
    public void laterLaunchGoesStraightOn() {
        SPUtils.getInstance("app_table").put("first_open", false);
        Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(welcome.isFinishing());
    }
}
