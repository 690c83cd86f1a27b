/*
 * Signal with no data, marking that a topic choice was completed.
 */
package com.pellarel.genifejden.events;

public class SelectedTopicEvent {
}
