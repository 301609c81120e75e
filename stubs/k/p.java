// Stand-in for OkHttp 3's Dispatcher under the obfuscated name the app calls; hands on to
// okhttp3.Dispatcher.
package k;

import java.util.concurrent.ExecutorService;

import okhttp3.Dispatcher;

public final class p {
    final Dispatcher dispatcher;

    public p(ExecutorService executorService) {
        this(new Dispatcher(executorService));
    }

    p(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void cancelAll() {
        dispatcher.cancelAll();
    }
}
