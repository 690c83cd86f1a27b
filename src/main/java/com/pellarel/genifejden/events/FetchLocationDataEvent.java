/*
 * Request message with no data, asking for location data to be fetched.
 */
package com.pellarel.genifejden.events;

public class FetchLocationDataEvent {
     public FetchLocationDataEvent() {
    }
}
