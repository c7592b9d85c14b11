package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's data entity: named property values. */
public class DynamicObject {
    private final Map<String, Object> values = new HashMap<>(16);

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }
}
