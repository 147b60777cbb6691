package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One card on the family screen: a product's logo, title, description, screenshots and the
 * market link that a tap opens.
 */
public class FamilyGuide {
    private String desc;
    private Drawable logo;
    private String title;
    private List<Drawable> images;
    private String url;

    public FamilyGuide(String desc, Drawable logo, String title, List<Drawable> images, String url) {
        this.desc = desc;
        this.logo = logo;
        this.title = title;
        this.images = images;
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public Drawable getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public List<Drawable> getImages() {
        return images;
    }

    public String getUrl() {
        return url;
    }
}
