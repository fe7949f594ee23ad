/*
 * Only inflates the location layout; it binds no views, sets no listeners and loads no data.
 */
package com.example.shopcode.activity.my;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.shopcode.R;

public class LocationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
    }
}
