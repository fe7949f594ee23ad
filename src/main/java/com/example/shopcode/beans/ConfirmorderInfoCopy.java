/*
 * Confirmation reply: product lines in the loose-typed form, plus an address kept as an untyped
 * Object.
 */
package com.example.shopcode.beans;

import java.util.List;

public class ConfirmorderInfoCopy {
    private List<ConfirmorderInfoBeanCopy> product;
    /**
     * Its shape must be checked before use, since no structure is declared here.
     */
    private Object address;

    public List<ConfirmorderInfoBeanCopy> getProduct() {
        return product;
    }

    public Object getAddress() {
        return address;
    }
}
