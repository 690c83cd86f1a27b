package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.User;

/**
 * Carries the user to sign up, as passed to the constructor.
 */
public class CreateUserEvent {
     public CreateUserEvent(User user) {
         this.user = user;
    }

    private User user;

    public User getUser() {
        return user;
    }
}
