/*
 * Game lifecycle states, which Gson maps to and from the strings "0", "1" and "2".
 */
package com.pellarel.genifejden.core.types;

import com.google.gson.annotations.SerializedName;

public enum GameStateType {
    @SerializedName("0") PendingInvite,
    @SerializedName("1") Active,
    @SerializedName("2") Finished
}
