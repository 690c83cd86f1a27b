/*
 * Turns a player status into a display label.
 */
package com.pellarel.genifejden.util;

import com.pellarel.genifejden.core.types.PlayerStatusType;

public class DefaultPlayerUtils implements PlayerUtils {
	@Override
	public String getRoundStatusAsText(PlayerStatusType status){
		// Any status other than Invited or Playing is shown as "Given up".
		return status.equals(PlayerStatusType.Invited)?"Invited":(status.equals(PlayerStatusType.Playing)?"Playing":"Given up");
	}		
}
