/*
 * Result message carrying the fetched share link as a string.
 */
package com.pellarel.genifejden.events;

public class ShareUrlFetchedEvent {
     public ShareUrlFetchedEvent(String url) {
         this.shareUrl = url;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }
}
