/*
 * Builds the welcome activity through its full lifecycle and taps the view reading "同意" if a
 * dialog is showing. It then steps the main looper in short slices so that delayed work and
 * network replies can land. If the welcome screen started any activity, a fresh MainActivity is
 * built, given three more seconds, and its text printed.
 */
package com.example.shopcode;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.shopcode.activity.my.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * The app's start under Robolectric, its host, as a phone's launcher would do it: launches the manifest's
 * launcher activity, lets it run, and prints what the screen shows; on a first launch it agrees to the
 * privacy dialog. Run alone: mvn -q test -Dtest=StartApp [-Dshop.api=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        print("Welcome screen", welcome.getWindow().getDecorView());
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            View root = privacy.getWindow().getDecorView();
            print("Privacy dialog", root);
            View agree = findText(root, "同意");
            if (agree != null) agree.performClick();
        }
        run(3);
        // getNextStartedActivity takes the intent off the queue, and only whether one was there is
        // checked. MainActivity is built without that intent, whatever activity was actually
        // started.
        Activity main = Shadows.shadowOf(welcome).getNextStartedActivity() == null ? null
                : Robolectric.buildActivity(MainActivity.class).setup().get();
        if (main != null) {
            run(3);
            print("Main screen", main.getWindow().getDecorView());
        }
    }

    /** Lets the main looper run for the given seconds of app time, with real time for the network. */
    static void run(int seconds) {
        // Each step advances the looper clock by 100 ms and sleeps 20 ms of real time. So run(3)
        // makes 30 steps: three seconds of app time in about 0.6 s of wall time, plus the time the
        // handlers take.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Searches depth-first in child order and returns the first TextView, buttons included, whose
     * text has exactly these characters. Returns null when nothing matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void print(String title, View root) {
        System.out.println("== " + title + " ==\n" + AppTest.text(root));
    }
}
