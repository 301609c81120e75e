/*
 * Resolves host names for OkHttp by querying a fixed list of DNS servers through a DnsManager
 * built once in the constructor. It falls back to Dns.SYSTEM.lookup when that manager is missing,
 * when it answers with no addresses, or when it throws an IOException.
 */
package com.lemon.faceu.common.http.dns;

import com.lemon.faceu.sdk.utils.Logger;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * Looks up hosts through the fixed DNS servers below, falling back to Dns.SYSTEM.lookup when that
 * path is unavailable, returns nothing or fails.
 */
public class HttpDns implements Dns {

    private static final String TAG = "HttpDns";
    /**
     * The entries are IP literals, so turning them into resolver addresses needs no lookup of its
     * own; the resolvers are handed to DnsManager in this order.
     */
    private String[] dnsServers = new String[]{
            "119.29.29.29",
            "8.8.8.8",
            "8.8.4.4",
    };
    private DnsManager dnsManager;

    public HttpDns() {
        IResolver[] resolvers = new IResolver[dnsServers.length];
        try {
            for (int i = 0; i < dnsServers.length; ++i) {
                resolvers[i] = new Resolver(InetAddress.getByName(dnsServers[i]));
            }
            dnsManager = new DnsManager(NetworkInfo.normal, resolvers);
        } catch (UnknownHostException e) {
            Logger.i(TAG, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    @Override
    public List<InetAddress> lookup(String s) throws UnknownHostException {

        // If creating any resolver address threw, the constructor left dnsManager null, so every
        // lookup goes straight to the system resolver.
        if (dnsManager == null) {
            return Dns.SYSTEM.lookup(s);
        }

        try {
            String[] ips = dnsManager.query(s);

            if (ips == null || ips.length == 0) {
                return Dns.SYSTEM.lookup(s);
            }

            List<InetAddress> ret = new ArrayList<>();

            for (String ip : ips) {
                Logger.i(TAG,"ip:" + ip + "\n");
                // Each answer is an IP string, and getAllByName converts a literal without another
                // query. If anything here throws, the partial list is discarded and the system
                // lookup below answers instead.
                ret.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
            }

            return ret;
        } catch (IOException e) {
            Logger.i(TAG, e.getLocalizedMessage());
        }

        return Dns.SYSTEM.lookup(s);
    }
}
