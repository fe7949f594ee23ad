/*
 * A single-method interface, so a lambda can implement it.
 */
package com.example.shopcode.interfaces;

import com.example.shopcode.beans.GoodsDetailBean;

/** Called with the goods (pro_num set) once the cart sheet's order check succeeds. */
public interface SpecClickListener {
    void onClick(GoodsDetailBean bean);
}
