/*
 * Result message carrying the User after a successful sign-in.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.User;

public class SignedInEvent {
     public SignedInEvent(User user) {
         this.user = user;
    }

    private User user;

    public User getUser() {
        return user;
    }
}
