// Stand-in for OkHttp 3's OkHttpClient under the obfuscated name the app calls; hands on to
// okhttp3.OkHttpClient. bJT = newBuilder, d = newCall, bJP = dispatcher.
package k;

import okhttp3.OkHttpClient;

public final class z {
    final OkHttpClient client;

    public z() {
        this(new OkHttpClient());
    }

    z(OkHttpClient client) {
        this.client = client;
    }

    public a_2 bJT() {
        return new a_2(client.newBuilder());
    }

    public e_2 d(ac request) {
        return new e_2(client.newCall(request.request));
    }

    public p bJP() {
        return new p(client.dispatcher());
    }

    // Stand-in for OkHttpClient.Builder; hands on to okhttp3.OkHttpClient.Builder.
    public static final class a_2 {
        private final OkHttpClient.Builder builder;

        public a_2() {
            this(new OkHttpClient.Builder());
        }

        a_2(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** dispatcher */
        public a_2 a(p dispatcher) {
            builder.dispatcher(dispatcher.dispatcher);
            return this;
        }

        /** addInterceptor: the app's interceptor sees the request and response as ac and ae. */
        public a_2 a(final w interceptor) {
            builder.addInterceptor(new okhttp3.Interceptor() {
                @Override
                public okhttp3.Response intercept(final Chain chain) throws java.io.IOException {
                    return interceptor.a(new w.a_2() {
                        @Override
                        public ac bHY() {
                            return new ac(chain.request());
                        }

                        @Override
                        public ae e(ac request) throws java.io.IOException {
                            return new ae(chain.proceed(request.request));
                        }
                    }).response;
                }
            });
            return this;
        }

        /** connectTimeout */
        public a_2 ad(long timeout, java.util.concurrent.TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 ae(long timeout, java.util.concurrent.TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 af(long timeout, java.util.concurrent.TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** retryOnConnectionFailure */
        public a_2 jE(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        /** build */
        public z bJU() {
            return new z(builder.build());
        }
    }
}
