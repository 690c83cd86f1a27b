/*
 * Request message with no fields, asking for the friends list to be loaded.
 */
package com.pellarel.genifejden.events;

public class FriendsLoadEvent {
}
