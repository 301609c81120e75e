// Stand-in for ParamBuilder of an unknown library: builds a map of report parameters. of(n)
// sizes it for n entries, put adds one, build hands back the map.
package data.params;

import java.util.HashMap;
import java.util.Map;

public final class ParamBuilder {
    private final Map<String, String> params;

    private ParamBuilder(int size) {
        params = new HashMap<String, String>(size);
    }

    public static ParamBuilder of(int size) {
        return new ParamBuilder(size);
    }

    public ParamBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return params;
    }
}
