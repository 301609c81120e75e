// Stand-in for Glide 4's Transition under the obfuscated name the app names in
// l_2.a(resource, transition); this loader plays no transitions and passes null.
package com.b.a.h.b;

public interface f_2<R> {
}
