/*
 * Request message for ranking data, carrying a list name and a value string that are both passed
 * through untouched.
 */
package com.pellarel.genifejden.events;

public class FetchRankingDataEvent {
    private String list;
    private String value;

    public FetchRankingDataEvent(String list, String value) {
        this.list = list;
        this.value = value;
    }

    public String getList() {
        return list;
    }

    public String getValue() {
        return value;
    }
}
