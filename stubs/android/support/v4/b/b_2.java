// Stand-in for the support library's ContextCompat under the obfuscated name the app calls;
// hands on to android.support.v4.content.ContextCompat.
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

public final class b_2 {
    private b_2() {
    }

    public static void startActivity(Context context, Intent intent, Bundle options) {
        ContextCompat.startActivity(context, intent, options);
    }
}
