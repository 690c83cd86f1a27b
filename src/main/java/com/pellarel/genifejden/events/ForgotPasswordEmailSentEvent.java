/*
 * Result message carrying the User linked to a password-reset email that was sent.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.User;

public class ForgotPasswordEmailSentEvent {
    private User user;

    public ForgotPasswordEmailSentEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
