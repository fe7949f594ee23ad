/*
 * The two payment methods a caller can choose between: WX_PAY and ALI_PAY.
 */
package com.example.shopcode.interfaces;

public enum PayType {
    WX_PAY, ALI_PAY
}
