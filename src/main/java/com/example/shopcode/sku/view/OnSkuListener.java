/*
 * Callbacks from SkuSelectScrollView: onSelect or onUnselected for each accepted option tap, then
 * onSkuSelected once every group has a choice and a matching in-stock SKU exists.
 */
package com.example.shopcode.sku.view;

import com.example.shopcode.beans.GoodsAttrIdBean;
import com.example.shopcode.beans.GoodsSkuDetailBean;

public interface OnSkuListener {
    /** An option was deselected. */
    void onUnselected(GoodsAttrIdBean attributeValue);

    /** An option was selected. */
    void onSelect(GoodsAttrIdBean attributeValue);

    /** Every group has a choice and this in-stock SKU matches them. */
    void onSkuSelected(GoodsSkuDetailBean skuDetail);
}
