/*
 * Request message carrying the email address for a password reset.
 */
package com.pellarel.genifejden.events;

public class SendForgotPasswordEmailEvent {
     public SendForgotPasswordEmailEvent(String email) {
         this.email = email;
    }

    private String email;

    public String getEmail() {
        return email;
    }
}
