/*
 * Binds each order to an item_order row, choosing the status text, the label before the amount and
 * the visible action buttons from the order's status code. Each bind first hides every action
 * view, then shows only those the status allows, so a reused row never keeps buttons from an
 * earlier order. The allPayment flag, set through setAllPayment, changes the wording of
 * pending-payment rows and decides whether the remaining-time line shows. Photo, name, price,
 * specs, quantity and paid amount are filled the same way for every status.
 */
package com.example.shopcode.adapter;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.shopcode.R;
import com.example.shopcode.beans.OrderInfoBean;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderInfoBean.OrderInfo, BaseViewHolder> {

    /**
     * Read on every bind, so a new value only reaches rows that are bound again after it is set.
     */
    private boolean allPayment = false;

    /**
     * BaseQuickAdapter inflates item_order for each row of this list; a null list is accepted.
     */
    public OrderAdapter(@Nullable List<OrderInfoBean.OrderInfo> data) {
        super(R.layout.item_order, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, OrderInfoBean.OrderInfo orderInfo) {

        // 退款成功
        baseViewHolder.setGone(R.id.refundsuccess, true);

        // This run of setGone calls resets the row, because BaseQuickAdapter reuses holders and
        // visibility left by the previous order would otherwise carry over.
        baseViewHolder.setGone(R.id.refundmoney, true);

        baseViewHolder.setGone(R.id.delete, true);

        baseViewHolder.setGone(R.id.confirmgoods, true);

        baseViewHolder.setGone(R.id.check, true);

        baseViewHolder.setGone(R.id.buyagain, true);

        baseViewHolder.setGone(R.id.cancelorder, true);

        baseViewHolder.setGone(R.id.request, true);

        baseViewHolder.setGone(R.id.gopay, true);

        baseViewHolder.setGone(R.id.customer, true);

        baseViewHolder.setGone(R.id.shop_cart, true);

        baseViewHolder.setGone(R.id.checkLogistics, true);

        baseViewHolder.setGone(R.id.rush, true);

        // The allPayment block at the end of this method sets the time view's visibility last, so
        // it wins over this line and over the switch.
        baseViewHolder.setGone(R.id.time, true);

        // Status -2 shows its state through paymenttime instead of tv_status, which is not
        // written in this branch.
        if (orderInfo.getOrder_status() == -2) {
            baseViewHolder.setGone(R.id.tv_status, true);
            baseViewHolder.setText(R.id.tv1, "需付款");

            // With allPayment on, a getTime() of "23:59" gives "剩余付款时间 23:59"; otherwise the line
            // shows a fixed pending text.
            baseViewHolder.setGone(R.id.paymenttime, false);
            if (allPayment) {
                baseViewHolder.setText(R.id.paymenttime, "剩余付款时间 " + orderInfo.getTime());
            }else {
                baseViewHolder.setText(R.id.paymenttime, "待付款");
            }

            // Status -2 offers pay and cancel, the same pair that status 2 shows.
            baseViewHolder.setGone(R.id.gopay, false);

            baseViewHolder.setGone(R.id.cancelorder, false);
        } else {
            baseViewHolder.setGone(R.id.tv_status, false);

            // Outside status -2, the status shows in tv_status and the paymenttime line stays
            // hidden.
            baseViewHolder.setGone(R.id.paymenttime, true);

            // Both strings are written to the row after the switch, so an unlisted status also
            // clears text a reused row still held.
            String statusText = "";
            String amountLabel = "";
            // Each status sets the status text, the label in front of the amount and its
            // own set of actions. An unlisted status leaves both texts empty and every action
            // hidden.
            switch (orderInfo.getOrder_status()) {

                case 0:
                    statusText = "交易取消";
                    amountLabel = "应付款";
                    // Only cancelled orders get grey; every other listed status sets red, and an
                    // unlisted status leaves whatever colour the reused row last had.
                    baseViewHolder.setTextColor(R.id.tv_status, Color.parseColor("#999999"));

                    baseViewHolder.setGone(R.id.buyagain, false);

                    baseViewHolder.setGone(R.id.delete, false);
                    break;

                case 1:
                    statusText = "待发货";
                    amountLabel = "实付款";
                    baseViewHolder.setTextColor(R.id.tv_status, Color.parseColor("#E02E24"));

                    baseViewHolder.setGone(R.id.shop_cart, false);

                    baseViewHolder.setGone(R.id.rush, false);
                    break;

                case 2:
                    // allPayment changes only the status wording here; the amount label stays the
                    // same.
                    if (allPayment) {
                        statusText = "等待买家付款";
                    }else {
                        statusText = "待付款";
                    }
                    amountLabel = "需付款";
                    baseViewHolder.setTextColor(R.id.tv_status, Color.parseColor("#E02E24"));

                    baseViewHolder.setGone(R.id.gopay, false);

                    baseViewHolder.setGone(R.id.cancelorder, false);

                    // The allPayment block after the switch hides this again when allPayment is
                    // false, so for status 2 the time shows only with allPayment on.
                    baseViewHolder.setGone(R.id.time, false);
                    break;

                // 待收货
                case 3:
                    statusText = "待收货";
                    amountLabel = "实付款";
                    baseViewHolder.setTextColor(R.id.tv_status, Color.parseColor("#E02E24"));

                    baseViewHolder.setGone(R.id.confirmgoods, false);

                    baseViewHolder.setGone(R.id.request, false);

                    baseViewHolder.setGone(R.id.checkLogistics, false);

                    break;

                // 已收货
                case 4:
                    statusText = "已收货";
                    amountLabel = "实付款";
                    baseViewHolder.setTextColor(R.id.tv_status, Color.parseColor("#E02E24"));
                    
                    baseViewHolder.setGone(R.id.delete, false);

                    baseViewHolder.setGone(R.id.request, false);

                    baseViewHolder.setGone(R.id.buyagain, false);
                    break;

                // 退款申请中
                case 5:
                    statusText = "退款申请中";
                    amountLabel = "退款金额";
                    baseViewHolder.setTextColor(R.id.tv_status, Color.parseColor("#E02E24"));

                    baseViewHolder.setGone(R.id.check, false);

                    break;

                // 已退款
                case 6:
                    statusText = "已退款";
                    amountLabel = "退款金额";
                    baseViewHolder.setTextColor(R.id.tv_status, Color.parseColor("#E02E24"));

                    baseViewHolder.setGone(R.id.check, false);

                    baseViewHolder.setGone(R.id.buyagain, false);

                    baseViewHolder.setGone(R.id.delete, false);
                    break;

                // 拒绝退款
                case 7:
                    statusText = "拒绝退款";
                    amountLabel = "退款金额";
                    baseViewHolder.setTextColor(R.id.tv_status, Color.parseColor("#E02E24"));

                    baseViewHolder.setGone(R.id.check, false);

                    baseViewHolder.setGone(R.id.confirmgoods, false);
                    
                    baseViewHolder.setGone(R.id.delete, false);
                    break;

                default:
                    break;
            }
            // Set once after the switch, so each case only has to pick its two strings.
            baseViewHolder.setText(R.id.tv_status, statusText);
            baseViewHolder.setText(R.id.tv1, amountLabel);
        }

        // Glide loads the product photo into the row's ImageFilterView using the adapter's
        // context.
        ImageFilterView imageFilterView = baseViewHolder.getView(R.id.commodityicon);
        Glide.with(getContext())
                .load(orderInfo.getPhoto_x())
                .into(imageFilterView);

        baseViewHolder.setText(R.id.commodityname, orderInfo.getPro_name());

        // money shows getPrice while realpay shows getShi_price with a space after the sign; a
        // price of 59.9 gives "¥59.9".
        baseViewHolder.setText(R.id.money, "¥" + orderInfo.getPrice());

        baseViewHolder.setText(R.id.format, orderInfo.getSpecs());

        // A buy_num of 2 shows as "x2".
        baseViewHolder.setText(R.id.quantity, "x" + orderInfo.getBuy_num());

        baseViewHolder.setText(R.id.realpay, "¥ " + orderInfo.getShi_price());

        baseViewHolder.setText(R.id.refundmoney, "退款成功 ¥" + orderInfo.getPrice());

        // Runs last for every status, so with allPayment on each row shows the remaining payment
        // time, and with it off the time line is hidden.
        if (allPayment) {
            baseViewHolder.setGone(R.id.time, false);
            baseViewHolder.setText(R.id.time, "剩余付款时间：" + orderInfo.getTime());
        } else {
            baseViewHolder.setGone(R.id.time, true);
        }
    }

    /**
     * Only stores the flag; rows already on screen keep their old text until the adapter is
     * refreshed.
     */
    public void setAllPayment(boolean allPayment) {
        this.allPayment = allPayment;
    }
}
