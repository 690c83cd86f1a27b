/*
 * Round states, which Gson maps to and from the strings "0", "1" and "2".
 */
package com.pellarel.genifejden.core.types;

import com.google.gson.annotations.SerializedName;

public enum RoundStateType {
    @SerializedName("0") NotStarted,
    @SerializedName("1") Open,
    @SerializedName("2") Closed
}
