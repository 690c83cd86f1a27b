/*
 * Result message carrying the users matched by a friend search, as the caller's own list
 * reference.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.User;

import java.util.ArrayList;

public class SearchFriendLoadedEvent {
     public SearchFriendLoadedEvent(ArrayList<User> users) {
         this.users = users;
    }

    private ArrayList<User> users;

    public ArrayList<User> getUsers() {
        return users;
    }
}
