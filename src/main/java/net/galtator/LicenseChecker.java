package net.galtator;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * This device's own address on the local network: the first address of an interface that is up
 * and not the loopback, or "" when there is none.
 */
public class LicenseChecker {

    /**
     * useIPv4 asks for an IPv4 address ("192.168.1.20"); otherwise the first address of any kind
     * is given.
     */
    public String getLocalAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!useIPv4 || address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public String getLicenseKey(boolean useIPv4) {
        return getLocalAddress(useIPv4);
    }
}
