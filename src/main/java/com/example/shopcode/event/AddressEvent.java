/*
 * Event object whose address string is set only in the constructor and then only read.
 */
package com.example.shopcode.event;

/** Address text picked on the map screen. */
public class AddressEvent {
    private String address;

    public AddressEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
