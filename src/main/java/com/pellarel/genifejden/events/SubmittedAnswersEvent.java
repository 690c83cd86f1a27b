/*
 * Signal with no data, marking that a set of answers was submitted.
 */
package com.pellarel.genifejden.events;

public class SubmittedAnswersEvent {
}
