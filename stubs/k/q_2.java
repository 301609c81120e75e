// Stand-in for OkHttp 3's Dns under the obfuscated name the app implements; kb = lookup and
// inm = Dns.SYSTEM, which hands on to okhttp3.Dns.SYSTEM.
package k;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public interface q_2 {
    q_2 inm = new q_2() {
        @Override
        public List<InetAddress> kb(String hostname) throws UnknownHostException {
            return Dns.SYSTEM.lookup(hostname);
        }
    };

    List<InetAddress> kb(String hostname) throws UnknownHostException;
}
