/*
 * Device kinds, which Gson maps to and from the strings "0", "1" and "2".
 */
package com.pellarel.genifejden.core.types;

import com.google.gson.annotations.SerializedName;

public enum DeviceType {
    @SerializedName("0") Undefined,
    @SerializedName("1") Android,
    @SerializedName("2") iOS
}
