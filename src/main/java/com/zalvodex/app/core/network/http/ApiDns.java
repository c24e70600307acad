/*
 * Resolves hostnames for OkHttp through InetAddress, placing IPv4 addresses ahead of IPv6 ones and
 * caching each result per hostname in a static map shared by all instances. getInstance creates a
 * single instance lazily with double-checked locking on the volatile field. This class never
 * removes or refreshes cached entries.
 */
package com.zalvodex.app.core.network.http;

import com.zalvodex.app.core.util.ApiUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

public class ApiDns implements Dns {

    private static volatile ApiDns INSTANCE;
    private static final Dns SYSTEM = Dns.SYSTEM;

    private static Map<String, List<InetAddress>> addressesList
            = new ConcurrentHashMap<String, List<InetAddress>>();
    public static ApiDns getInstance() {
        if (INSTANCE == null) {
            synchronized (ApiDns.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiDns();
                }
            }
        }

        return INSTANCE;
    }
    /**
     * Returns the IP addresses of {@code hostname}, IPv4 addresses first.
     * Results are cached per hostname; non-domain hostnames yield an empty list.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        if (hostname == null) throw new UnknownHostException("hostname == null");

        try {
            //已缓存的解析结果
            if (addressesList.containsKey(hostname)){
                // Served straight from the cache, so a changed address for a hostname is not seen
                // after its first lookup.
                return addressesList.get(hostname);
            } else {
                List<InetAddress> inetAddresses = new ArrayList<>();
                // Hostnames rejected by ApiUtil.isDomain get an empty list, which is not cached.
                if(!ApiUtil.isDomain(hostname)){
                    return inetAddresses;
                }
                //根据域名获取IP地址
                for (InetAddress address : InetAddress.getAllByName(hostname)) {
                    if (address instanceof Inet4Address) {
                        // Each IPv4 address is inserted at index 0, so IPv4 comes first but in
                        // reverse order: resolver order A1, A2, B6 gives A2, A1, B6.
                        inetAddresses.add(0, address);
                    } else {
                        inetAddresses.add(address);
                    }
                }
                addressesList.put(hostname, inetAddresses);
                return inetAddresses;
            }
        } catch (NullPointerException e) {
            // A NullPointerException from resolution is rethrown as the UnknownHostException that
            // lookup declares, keeping the original as its cause.
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
