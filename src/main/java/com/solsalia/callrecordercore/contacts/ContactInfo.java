/*
 * Immutable value for one row of the spam list. ContactLookup.getContact builds it from the
 * number, status and name columns, and deleteContact uses only its number.
 */
package com.solsalia.callrecordercore.contacts;

/**
 * A number on the spam list (ContactLookup). status 1 means the stored name is shown for it.
 */
public class ContactInfo {
    private final String phoneNumber;
    private final int status;
    private final String name;

    public ContactInfo(String phoneNumber, int status, String name) {
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
