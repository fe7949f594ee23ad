/*
 * Splash screen that gates the app on a first-run privacy prompt. A boolean first_open in the
 * app_table preferences chooses the path. On first run a PrivacyDialog is shown, and agreeing runs
 * the shared init callback, stores false and plays a one-second fade. On later runs the fade lasts
 * two seconds. When the fade ends MainActivity starts and the splash finishes, while disagreeing
 * only finishes it.
 */
package com.example.shopcode.activity.my;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.example.shopcode.MainActivity;
import com.example.shopcode.R;
import com.example.shopcode.utils.CreateInitHelper;
import com.example.shopcode.views.PrivacyDialog;

public class WelcomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom);
        //全屏显示，隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView imageView = findViewById(R.id.welcome_img);
        // Fades the image from 70 percent to full opacity; each branch below sets its own
        // duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0.7f, 1.0f);
        SPUtils spUtils = SPUtils.getInstance("app_table");
        // Defaults to true, so an install with no stored value takes the dialog path.
        boolean isFirst = spUtils.getBoolean("first_open", true);
        if (isFirst) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.setCallback(new PrivacyDialog.ReadCallback() {
                @Override
                public void agree() {
                    // The deferred initialization runs only after agreement; storing false
                    // afterwards makes later launches skip the dialog.
                    CreateInitHelper.getInstance().getCallback().init();
                    spUtils.put("first_open", false);
                    animator.setDuration(1000);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            startActivity(new Intent(WelcomActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                }

                @Override
                public void disagree() {
                    finish();
                }
            });
            privacyDialog.show();
        } else {
            animator.setDuration(2000);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    startActivity(new Intent(WelcomActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Resets fontScale to 1 whenever the system value differs, so text in this activity
        // ignores the user's font-size setting; a scale of 1.3 becomes 1.0 before the resources
        // are returned.
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            DisplayMetrics dm = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, dm);
        }
        return resources;
    }
}
