/*
 * Non-cancelable dialog that shows one product's discount. setGoodsDetailBean fills the image,
 * name, discounted price and price-difference views that the constructor looked up, and either
 * rt_quit or iv_close dismisses the dialog. The dialog keeps the last bean it was given.
 */
package com.example.shopcode.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.example.shopcode.R;
import com.example.shopcode.beans.GoodsDetailBean;
import com.ruffian.library.widget.RTextView;

public class DiscountsDialog extends Dialog implements View.OnClickListener{

    RTextView rt_quit;
    ImageView iv_close;
    Context context;

    ImageFilterView iv_icon;
    TextView tv_title;
    TextView money;
    TextView tv_hui;

    public DiscountsDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_discounts);
        this.context=context;

        iv_icon=findViewById(R.id.iv_icon);
        tv_title=findViewById(R.id.tv_title);
        money=findViewById(R.id.money);
        tv_hui=findViewById(R.id.tv_hui);

        rt_quit=findViewById(R.id.rt_quit);
        iv_close=findViewById(R.id.iv_close);
        rt_quit.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // With cancelable turned off, the back key and outside touches do not close the dialog,
        // which leaves only the two buttons.
        setCancelable(false);
    }

    public interface ClickCallback{
        void click();
    }

    ClickCallback callback;
    public void setCallback(ClickCallback callback){
        this.callback=callback;
    }

    GoodsDetailBean goodsDetailBean;

    /**
     * Call after construction with a non-null bean whose photo list has at least one entry. The
     * first photo is loaded into iv_icon through Glide using the stored context.
     */
    public void setGoodsDetailBean(GoodsDetailBean goodsDetailBean){
        this.goodsDetailBean = goodsDetailBean;
        Glide.with(context).load(goodsDetailBean.getPhoto_str().get(0)).into(iv_icon);
        tv_title.setText(goodsDetailBean.getPro_name());
        money.setText(goodsDetailBean.getPro_price_hui());
        tv_hui.setText(goodsDetailBean.getPrice_cha());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rt_quit:
                dismiss();
                break;

            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
