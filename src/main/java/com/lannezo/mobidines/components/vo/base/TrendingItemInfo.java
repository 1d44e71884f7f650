/*
 * Holds one trending entry: its text, image URL, numeric id and active flag. All four are set by
 * the single constructor and stay mutable afterwards, because the fields are public and not final.
 */
package com.lannezo.mobidines.components.vo.base;

public class TrendingItemInfo {

    public String text;
    public String imageURL;
    public int id;
    public boolean active;

    public TrendingItemInfo(String text, String imageURL, int id, boolean active) {
        this.text = text;
        this.imageURL = imageURL;
        this.id = id;
        this.active = active;
    }
}
