// Stand-in for the Facebook SDK's CallbackManager under the obfuscated name the app calls;
// a_2.QE() is CallbackManager.Factory.create(). It holds nothing: no Facebook activity ever answers.
package com.facebook;

public final class g_2 {
    private g_2() {
    }

    public static final class a_2 {
        private a_2() {
        }

        public static g_2 QE() {
            return new g_2();
        }
    }
}
