/*
 * A player's standing in a game, which Gson maps as "0", "1" and "2".
 */
package com.pellarel.genifejden.core.types;

import com.google.gson.annotations.SerializedName;

public enum PlayerStatusType {
    @SerializedName("0") Invited,
    @SerializedName("1") Playing,
    @SerializedName("2") GivenUp
}
