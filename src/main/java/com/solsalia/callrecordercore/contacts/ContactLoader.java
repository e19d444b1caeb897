/*
 * Only a callback contract: the screen supplies the ContactLookup to query and receives the
 * ContactInfo it finds.
 */
package com.solsalia.callrecordercore.contacts;

/**
 * The screen side of a spam-list lookup: it supplies the lookup and takes the result (null when
 * the number is not listed).
 */
public class ContactLoader {

    public interface ContactEventListener {
        ContactLookup getContactLookup();

        void onContactLoaded(ContactInfo info);
    }
}
