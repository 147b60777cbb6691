package com.pelvorix.vbox.main.home.models;

/**
 * One feedback subject: a title and, for some subjects, a second line that explains it.
 */
public class FeedbackItem {
    private String title;
    private String detail;

    public FeedbackItem(String title) {
        this(title, null);
    }

    public FeedbackItem(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
