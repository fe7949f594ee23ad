/*
 * Shows a static introduction layout with a back arrow that closes it. It also overrides
 * getResources so that this screen's text ignores the system font-size setting, by forcing the
 * font scale to 1.
 */
package com.example.shopcode.activity.my;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.shopcode.R;

public class IntroductionActivity extends AppCompatActivity {


    RelativeLayout conleftarrow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        conleftarrow= findViewById(R.id.conleftarrow);
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        // Every call checks the scale. The first call that finds a non-default value rewrites the
        // configuration in place and pushes it into the Resources with updateConfiguration. Later
        // calls find 1f and return unchanged.
        if (configuration.fontScale != 1f) {//非默认值
            configuration.fontScale = 1f;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }
}
