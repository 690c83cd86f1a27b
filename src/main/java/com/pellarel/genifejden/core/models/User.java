/*
 * Account and device record that is sent to the user endpoints and returned from them. It holds
 * the id, name, avatar, email and password, the push token with the device type, the device name
 * and OS version, an auth key and a created value kept as a string. One constructor sets all
 * fields, and they are only read afterwards.
 */
package com.pellarel.genifejden.core.models;

import com.pellarel.genifejden.core.types.DeviceType;

public class User {
    private String userId;
    private String username;
    private Avatar avatar;
    /**
     * Push token for this device, which lets push messages be addressed to it.
     */
    private String devicePushToken;
    private  DeviceType deviceType;
    private String password;
    private String email;
    private String deviceName;
    private String osVersion;
    private String authKey;
    private String created;

    public User(String aUserId, String aUsername, Avatar anAvatar, String aDevicePushToken, DeviceType aDeviceType, String aPassword, String anEmail, String aDeviceName, String anOsVersion, String anAuthKey, String aCreatedDate) {
        userId = aUserId;
        username = aUsername;
        avatar = anAvatar;
        devicePushToken = aDevicePushToken;
        deviceType = aDeviceType;
        password = aPassword;
        email = anEmail;
        deviceName = aDeviceName;
        osVersion = anOsVersion;
        authKey = anAuthKey;
        created = aCreatedDate;
    }

    /**
     * Returns userId, in the same way Player.getId does.
     */
    public String getId() {
        return userId;
    }
    public String getUsername() {
        return username;
    }
    public String getEmail() {
        return email;
    }
    public String getPassword() {
        return password;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public String getAuthKey() {
        return authKey;
    }
    public Avatar getAvatar() {
        return avatar;
    }
    public String getDevicePushToken() {
        return devicePushToken;
    }
    public  DeviceType getDeviceType() {
        return deviceType;
    }
    public String getCreated() { return created; }
}
