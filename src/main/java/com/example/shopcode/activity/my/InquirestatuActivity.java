/*
 * Hands the URI from the "pay" extra to whatever app handles ACTION_VIEW, attaching the parsed Uri
 * as "data", and finishes at once so it does not stay on the back stack.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.shopcode.R;

public class InquirestatuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquirestatu);

        String  str = getIntent().getStringExtra("pay");
        // Uri.parse throws on a null string, so the "pay" extra is required.
        Uri uri = Uri.parse(str);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("data", uri);

        startActivity(intent);

        finish();

    }
}
