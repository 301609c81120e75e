// Stand-in for the Facebook SDK's CallbackManager, with its Factory.create(). It holds nothing: no
// Facebook activity ever answers.
package com.facebook;

public final class CallbackManager {
    private CallbackManager() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
