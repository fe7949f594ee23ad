package com.example.shopcode.event;

/** Posted after an address was added or deleted. */
public class AddAddressInfoSuccessEvent {
}
