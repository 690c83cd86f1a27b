/*
 * Signal with no data, marking that a game was cancelled.
 */
package com.pellarel.genifejden.events;

public class GameCanceledEvent {
}
