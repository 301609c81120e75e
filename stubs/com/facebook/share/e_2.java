// Stand-in for the Facebook SDK's Sharer under the obfuscated name the app names; a_2 is
// Sharer.Result. Only the type is used.
package com.facebook.share;

public interface e_2 {
    final class a_2 {
        private a_2() {
        }
    }
}
