// Stand-in for the Facebook SDK's FacebookException under the obfuscated name the app names.
package com.facebook;

public class o extends RuntimeException {
    public o(String message) {
        super(message);
    }
}
