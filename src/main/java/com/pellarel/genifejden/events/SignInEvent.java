/*
 * Request message carrying the User whose details are used to sign in.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.User;

public class SignInEvent {
     public SignInEvent(User user) {
         this.user = user;
    }

    private User user;

    public User getUser() {
        return user;
    }
}
