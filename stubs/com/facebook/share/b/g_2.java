// Stand-in for the Facebook SDK's ShareContent under the obfuscated name the app names; the base
// of the share contents y, ab and i_2.
package com.facebook.share.b;

public abstract class g_2 {
}
