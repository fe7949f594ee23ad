/*
 * Runs the about screen. It shows the cache size, opens the introduction screen, and opens the
 * user agreement and privacy pages in WebActivity by passing each address in the path extra.
 * Clearing the cache asks for confirmation first. A background thread then clears it and, if the
 * new size reads as zero, sends a message to the handler, so the toast and the refreshed size are
 * shown on the main thread.
 */
package com.example.shopcode.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.shopcode.R;
import com.example.shopcode.activities.WebActivity;
import com.example.shopcode.utils.CacheDataManager;

public class AboutweActivity extends AppCompatActivity {
    /**
     * Shows the size text from CacheDataManager, set once on create and again after a successful
     * clear.
     */
    TextView cachenum;
    RelativeLayout rl_clearcache,rl_introduction,rl_protocol,rl_policy;
    RelativeLayout conleftarrow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutwe);
        cachenum = findViewById(R.id.cachenum);
        rl_clearcache=findViewById(R.id.rl_clearcache);
        rl_introduction=findViewById(R.id.rl_introduction);
        rl_protocol=findViewById(R.id.rl_protocol);
        rl_policy=findViewById(R.id.rl_policy);
        conleftarrow = findViewById(R.id.conleftarrow);
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AboutweActivity.this,IntroductionActivity.class);
                startActivity(intent);
            }
        });
        rl_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AboutweActivity.this,WebActivity.class);
                intent.putExtra("path","http://shop.mall.example/#/pages/userdeal/index");
                startActivity(intent);
            }
        });
        rl_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1=new Intent(AboutweActivity.this,WebActivity.class);
                intent1.putExtra("path","https://shop.mall.example/#/pages/privacydeal/index");
                startActivity(intent1);
            }
        });

        // Reading the size can throw; the error is only printed, and the label keeps its layout
        // text.
        try {
            cachenum.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setClear();
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper and may touch views; the worker thread reaches the UI only
     * through message 0.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                Toast.makeText(AboutweActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
                try {
                    cachenum.setText(CacheDataManager.getTotalCacheSize(AboutweActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void setClear() {
        rl_clearcache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rl_clearcache) {
                    new AlertDialog.Builder(AboutweActivity.this)
                            .setTitle("清空缓存")
                            .setMessage("确定清空缓存吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The clearing runs off the main thread so that file deletion
                                    // does not block the screen.
                                    new Thread(new clearCache()).start();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Clears all cache, waits one second, then reads the size again. Only a size text starting
     * with "0" sends message 0; otherwise, or if anything throws, nothing is shown and the error
     * is dropped.
     */
    class clearCache implements Runnable{

        @Override
        public void run() {
            try {
                CacheDataManager.clearAllCache(AboutweActivity.this);
                Thread.sleep(1000);
                if(CacheDataManager.getTotalCacheSize(AboutweActivity.this).startsWith("0")){
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
            }
        }

    }
}
