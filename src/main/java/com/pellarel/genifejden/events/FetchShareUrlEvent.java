/*
 * Request message carrying a list string, which is returned by getListType.
 */
package com.pellarel.genifejden.events;

public class FetchShareUrlEvent {
     public FetchShareUrlEvent(String list) {
         this.list = list;
    }

    private String list;

    public String getListType() {
        return list;
    }
}
