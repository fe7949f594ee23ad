/*
 * Lets the user pick one of two radio options, preselected from the "status" extra. Checking an
 * option returns it at once as the "status" extra under result code 10000 and closes the screen.
 * The confirm button and the back arrow only close the screen and set no result. The change
 * listener is attached after the preselection, so restoring the saved choice does not itself
 * report a result and close.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.shopcode.R;

public class EditsexActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{


    RadioGroup rg_sex;
    RadioButton rb_man,rb_woman;
    Button btnsure;
    RelativeLayout conleftarrow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editsex);
        rg_sex = findViewById(R.id.rg_sex);
        rb_man = findViewById(R.id.rb_man);
        rb_woman = findViewById(R.id.rb_woman);
        btnsure= findViewById(R.id.btnsure);
        conleftarrow = findViewById(R.id.conleftarrow);
        getjump();
        initData();
    }

    private void initData() {
        // A status other than "man" or "woman", including a missing extra, leaves both buttons
        // unchecked.
        String status = getIntent().getStringExtra("status");
        if ("man".equals(status)) {
            rb_man.setChecked(true);
            rb_woman.setChecked(false);
        } else if ("woman".equals(status)) {
            rb_woman.setChecked(true);
            rb_man.setChecked(false);
        }

        // Attached last on purpose. If it were registered before the setChecked calls above,
        // opening the screen would immediately return the preselected value and finish.
        rg_sex.setOnCheckedChangeListener(this);
    }

    /*返回*/
    private void getjump(){
        conleftarrow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*确定修改*/
        btnsure.setOnClickListener(new View.OnClickListener() {
            // Despite being the confirm button, this does not call setResult. Only a change in the
            // radio group reports a choice.
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Intent data = new Intent();
        if(checkedId==R.id.rb_man){
            rb_man.setChecked(true);
            rb_woman.setChecked(false);
            data.putExtra("status", "man");
        }
        else if(checkedId==R.id.rb_woman){
            rb_woman.setChecked(true);
            rb_man.setChecked(false);
            data.putExtra("status", "woman");
        }
        // Callers must compare against 10000, not RESULT_OK. If checkedId matches neither button,
        // for example -1 after a cleared group, the intent carries no "status" extra.
        setResult(10000, data);
        finish();
    }

}
