/*
 * A quantity stepper: it inflates view_cart_num, routes the subtract and add labels to one click
 * handler, and keeps the count in num, starting at 1. Taps change num, redraw the middle label and
 * report to the NumChangeListener given through setListener. setNum changes only num and the label
 * and notifies no listener.
 */
package com.example.shopcode.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.shopcode.R;

public class CartNumView extends FrameLayout implements View.OnClickListener {



    TextView tvSubtract;
    TextView tvNum;

    /**
     * onClick calls actionAdd or actionSubtract first, then numberChanged with the new count.
     */
    public interface NumChangeListener {

        void actionAdd();

        void actionSubtract();

        void numberChanged(int num);
    }

    public CartNumView(Context context) {
        this(context, null);
    }

    /**
     * Inflating into this view has to come before the findViewById calls, or they find nothing and
     * return null.
     */
    public CartNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_cart_num,this);
        tvSubtract = findViewById(R.id.tv_subtract);
        tvNum = findViewById(R.id.tv_num);
        tvadd = findViewById(R.id.tv_add);
        tvSubtract.setOnClickListener(this);
        tvadd.setOnClickListener(this);
    }

    NumChangeListener changeListener;

    TextView tvadd;


    public void setListener(NumChangeListener changeListener) {
        this.changeListener = changeListener;
    }
    int num=1;
    public void setNum(int cartNum) {
        setNum(String.valueOf(cartNum));
    }
    /**
     * Text that is not a number throws NumberFormatException before the label changes.
     */
    public void setNum(String cartNum) {
        num = Integer.parseInt(cartNum);
        tvNum.setText(cartNum);
    }

    public Integer getNum() {
        return num;
    }

    @Override
    public void onClick(View v) {
        // A disabled view ignores taps completely: no count change and no callback.
        if (!isEnabled()) return;
        switch (v.getId()) {


            case R.id.tv_subtract:
              // The count never drops below 1. At 1, a subtract tap skips actionSubtract but still
              // reaches the redraw and numberChanged(1) below.
              if(num>1){
                  num--;
                  if (changeListener != null) {
                      changeListener.actionSubtract();
                  }
              }

                break;
            case R.id.tv_add:
               num++;
                if (changeListener != null) {
                    changeListener.actionAdd();
                }
                break;
        }
        tvNum.setText(String.valueOf(num));
        if (changeListener != null) {
            changeListener.numberChanged(num);
        }
    }

}
