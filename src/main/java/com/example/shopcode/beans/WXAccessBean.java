package com.example.shopcode.beans;

/** EventBus signal: the cart changed. */
public class WXAccessBean {
}
