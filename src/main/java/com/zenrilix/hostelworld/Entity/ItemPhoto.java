/*
 * Firebase-mapped photo record holding a URL, a uid and a title-photo flag.
 */
package com.zenrilix.hostelworld.Entity;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ItemPhoto {
    public String url, uid;
    public boolean isTitle = false;
}
