/*
 * Holds one feedback submission. The Builder fixes only its type, which cannot change afterwards,
 * and every other part is filled in through the setters once the object is built.
 */
package com.huawei.gateway.feedback.model;

import java.util.List;

/**
 * One feedback submission: its type (FeedbackConstants.TYPE_*), the text, the contact, the image
 * paths and, for a crash report, the log file to attach.
 */
public class FeedbackBaseInfo {
    private final int type;

    private String content;

    private String email;

    /**
     * The list is stored as given, without a copy, so later changes the caller makes to it also
     * show here.
     */
    private List<String> images;

    private boolean logcat;

    private String logFilePath;

    /**
     * Copies only the type from the builder, so content, email, images and log path stay null and
     * logcat stays false until their setters run.
     */
    private FeedbackBaseInfo(Builder builder) {
        this.type = builder.type;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public boolean isLogcat() {
        return logcat;
    }

    public void setLogcat(boolean logcat) {
        this.logcat = logcat;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    /**
     * Builds a FeedbackBaseInfo of one type.
     */
    public static class Builder {
        private final int type;

        public Builder(int type) {
            this.type = type;
        }

        /**
         * Each call makes a new instance with the builder's type and all other fields empty.
         */
        public FeedbackBaseInfo build() {
            return new FeedbackBaseInfo(this);
        }
    }
}
