/*
 * Holds the user in a field set only by the constructor; with no setter, getUser returns that same
 * reference.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.User;

/**
 * Carries the created user object unchanged.
 */
public class UserCreatedEvent {
     public UserCreatedEvent(User user) {
         this.user = user;
    }

    private User user;

    public User getUser() {
        return user;
    }
}
