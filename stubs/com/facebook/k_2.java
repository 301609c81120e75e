// Stand-in for the Facebook SDK's FacebookCallback under the obfuscated name the app implements
// (b = onError).
package com.facebook;

public interface k_2<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void b(o error);
}
