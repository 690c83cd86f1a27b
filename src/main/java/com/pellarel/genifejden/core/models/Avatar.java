/*
 * Describes an avatar as a full-size image URL and a small image URL plus numeric color and face
 * ids, all fixed at construction.
 */
package com.pellarel.genifejden.core.models;

public class Avatar {
    private String url;
    private int colorId;
    private int faceId;
    private String smallImageUrl;

    public Avatar(String aUrl, int aColorId, int aFaceId, String aSmallImageUrl) {
        url = aUrl;
        colorId = aColorId;
        faceId = aFaceId;
        smallImageUrl = aSmallImageUrl;
    }
    public String getUrl() {
        return url;
    }
    public String getSmallImageUrl() {
        return smallImageUrl;
    }
    public int getColorId() {
        return colorId;
    }
    public int getFaceId() { return faceId; }
}
