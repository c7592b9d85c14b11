package kd.bos.orm.query;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's query filter: a property compared by "<" or "=", never when empty. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject dynamicObject) {
        Comparable<Object> actual = (Comparable<Object>) dynamicObject.get(property);
        if (actual == null) {
            return false;
        }
        if ("<".equals(cp)) {
            return actual.compareTo(value) < 0;
        }
        // Every operator but "<" tests equality here, unlike the platform's fuller QFilter.
        return actual.compareTo(value) == 0;
    }
}
