package com.example.shopcode.beans;

/**
 * Has no fields, so an instance carries nothing beyond its type.
 */
public class LoginStateBean {
}
