package com.quamevex.zhadui.host;

import java.net.InetAddress;
import java.net.UnknownHostException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's numeric address check (libcore InetAddressUtils, behind
 * InetAddresses.isNumericAddress) under Robolectric, whose own shadow resolves the name and so takes
 * "localhost" for an IP address; the OSS SDK picks its URL style by this check.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class NumericAddress {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        try {
            return address.matches("[0-9.]+") || address.contains(":") ? InetAddress.getByName(address) : null;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
