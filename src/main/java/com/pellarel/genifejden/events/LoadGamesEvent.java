/*
 * Request message with no fields, asking for all games to be loaded.
 */
package com.pellarel.genifejden.events;

public class LoadGamesEvent {
}
