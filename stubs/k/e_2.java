// Stand-in for OkHttp 3's Call under the obfuscated name the app calls; wraps okhttp3.Call.
// a = enqueue, bHZ = execute.
package k;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class e_2 {
    private final Call call;

    e_2(Call call) {
        this.call = call;
    }

    public void a(final f_2 callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.a(e_2.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.a(e_2.this, new ae(response));
            }
        });
    }

    public ae bHZ() throws IOException {
        return new ae(call.execute());
    }

    public void cancel() {
        call.cancel();
    }
}
