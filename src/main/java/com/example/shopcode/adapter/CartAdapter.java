/*
 * Binds cart entries to item_cart rows and reports row changes back through a CheckGoodsListener
 * given at construction. Each row shows the name, price and image, a quantity stepper, and the
 * spec contents joined with commas. The stepper's number change, add and subtract events and the
 * check box toggle are forwarded together with the row's current adapter position. setShowDelete
 * rebinds the list so every bound row picks up the new delete visibility.
 */
package com.example.shopcode.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.CartInfoBean;
import com.example.shopcode.beans.SpecCheckedBean;
import com.example.shopcode.views.CartNumView;

import java.util.List;

public class CartAdapter extends BaseQuickAdapter<CartInfoBean, BaseViewHolder> {

    /**
     * May be null; each of the four callbacks checks for null before calling it, so a null
     * listener simply drops the events.
     */
    CheckGoodsListener checkGoodsListener;


    /**
     * 是否显示底部删除状态
     */
    private boolean showDelete = false;

    public CartAdapter(List<CartInfoBean> data, CheckGoodsListener checkGoodsListener) {
        super(R.layout.item_cart, data);
        this.checkGoodsListener = checkGoodsListener;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, CartInfoBean item) {
        helper.setText(R.id.tv_name, item.getPro_name());
        helper.setText(R.id.money, "¥" + item.getPrice());
        // setGone hides the delete view when showDelete is false and shows it when showDelete is
        // true.
        helper.setGone(R.id.delete, !showDelete);

        String url = item.getPhoto_x();
        ImageFilterView imageView = helper.getView(R.id.iv_icon);
        Glide.with(getContext()).load(url).into(imageView);

        CartNumView cartNumView = helper.getView(R.id.num_view);
        cartNumView.setNum(item.getPro_num());
        cartNumView.setListener(new CartNumView.NumChangeListener() {
            @Override
            public void numberChanged(int num) {
                if (checkGoodsListener != null) {
                    // getAdapterPosition is read when the event fires, not at bind time, so the
                    // reported position follows the row if the list has shifted since it was
                    // bound.
                    checkGoodsListener.changed(num, helper.getAdapterPosition());
                }
            }

            @Override
            public void actionAdd() {
                //通知activity修改购物车商品数量
                if (checkGoodsListener != null) {
                    checkGoodsListener.actionAdd(helper.getAdapterPosition());
                }
            }

            @Override
            public void actionSubtract() {
                if (checkGoodsListener != null) {
                    checkGoodsListener.actionSubtract(helper.getAdapterPosition());
                }
            }
        });
        if (item.getSpecs() == null || item.getSpecs().size() == 0) {
            helper.setText(R.id.content, "");
        } else {
            // Each spec content is followed by a comma and the last character is then cut off. For
            // example, Red and XL build "Red,XL," and the row shows "Red,XL".
            StringBuffer stringBuffer = new StringBuffer();
            for (SpecCheckedBean specCheckedBean : item.getSpecs()) {
                stringBuffer.append(specCheckedBean.getContent());
                stringBuffer.append(",");
            }
            helper.setText(R.id.content, stringBuffer.substring(0,stringBuffer.length() - 1));
        }

        CheckBox checkBox = helper.getView(R.id.cb);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkGoodsListener != null) {
                    checkGoodsListener.checked(isChecked, helper.getAdapterPosition());
                }
            }
        });

    }

    /**
     * Every callback receives the adapter position of the row whose control fired.
     */
    public interface CheckGoodsListener {
        void checked(boolean isChecked, int position);

        void changed(int num, int position);

        void actionAdd(int position);

        void actionSubtract(int position);
    }
}
