// Stand-in for the method marker g.a.a_2 of an unknown (obfuscated) library; marks only.
package g.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface a_2 {
}
