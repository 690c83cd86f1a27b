/*
 * Result message holding the loaded friends as a User list, which is stored and returned by
 * reference rather than copied.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.User;

import java.util.ArrayList;

public class FriendsLoadedEvent {
     public FriendsLoadedEvent(ArrayList<User> users) {
         this.users = users;
    }

    private ArrayList<User> users;

    public ArrayList<User> getUsers() {
        return users;
    }
}
