/*
 * One delivery address: id, name, tel, sheng, address, doorplate and the is_default flag, all
 * stored as strings.
 */
package com.example.shopcode.beans;

public class AddressBean {
    private String id;
    private String name;
    private String tel;
    private String sheng;
    private String address;
    private String doorplate;
    /**
     * is_default is a String rather than a boolean, and it is the only field here with a setter.
     */
    private String is_default;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getSheng() {
        return sheng;
    }

    public String getAddress() {
        return address;
    }

    public String getDoorplate() {
        return doorplate;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
