package com.zaldefen.lan.contact;

/**
 * Device types a LAN search asks for; any other value is one device type, such as "GD845H".
 */
public class DevType {
    public static final String ALL = "ALL";
}
