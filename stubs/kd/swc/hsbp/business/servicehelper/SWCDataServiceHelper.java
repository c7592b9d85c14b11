package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Stand-in for the salary base library's data service: records kept in memory per entity. */
public class SWCDataServiceHelper {
    /**
     * Records live only in this static in-memory map, unlike the real helper, which persists them
     * to the database.
     */
    private static final Map<String, List<DynamicObject>> ENTITIES = new ConcurrentHashMap<>(16);

    private final List<DynamicObject> records;

    public SWCDataServiceHelper(String entityName) {
        records = ENTITIES.computeIfAbsent(entityName, name -> new CopyOnWriteArrayList<>());
    }

    public void save(List<DynamicObject> dynamicObjects) {
        records.addAll(dynamicObjects);
    }

    public int count(QFilter[] filters) {
        return (int) records.stream()
            .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record))).count();
    }

    public void deleteByFilter(QFilter[] filters) {
        records.removeIf(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)));
    }
}
