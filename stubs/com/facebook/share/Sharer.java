// Stand-in for the Facebook SDK's Sharer, with Sharer.Result. Only the types are used.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private Result() {
        }
    }
}
