/*
 * Holds three string constants used as shared keys for push registration status and id.
 */
package com.pellarel.genifejden.core.messaging;

public class IntentPreferences  {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGID = "REGID";
}
