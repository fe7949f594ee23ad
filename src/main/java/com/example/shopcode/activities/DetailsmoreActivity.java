/*
 * Shows a static details screen whose only behaviour is closing itself when the back arrow is
 * tapped, which returns the user to the previous screen.
 */
package com.example.shopcode.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.shopcode.R;

public class DetailsmoreActivity extends AppCompatActivity {

    RelativeLayout conleftarrow;//返回按钮以及相关的点击事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsmore);
        conleftarrow = findViewById(R.id.conleftarrow);

        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
