/*
 * Maps a player status to a text label.
 */
package com.pellarel.genifejden.util;

import com.pellarel.genifejden.core.types.PlayerStatusType;

public interface PlayerUtils {
	String getRoundStatusAsText(PlayerStatusType status);
}
