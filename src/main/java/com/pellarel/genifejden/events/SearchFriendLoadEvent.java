/*
 * Request message carrying the search query string for finding friends.
 */
package com.pellarel.genifejden.events;

public class SearchFriendLoadEvent {
    private String query;

    public SearchFriendLoadEvent(String query) {

        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
