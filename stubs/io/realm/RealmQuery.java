/* Stand-in for realm-android's RealmQuery: filters and sorts a snapshot of a table by the models' field values. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> rows = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RealmQuery(List<RealmObject> table) {
        for (RealmObject row : table) rows.add((E) row);
    }

    private static Object value(Object row, String fieldName) {
        try {
            Field field = row.getClass().getField(fieldName);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no field " + fieldName, e);
        }
    }

    private RealmQuery<E> keep(String fieldName, Object wanted) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object v = value(rows.get(i), fieldName);
            boolean same = v instanceof Number && wanted instanceof Number
                    ? ((Number) v).doubleValue() == ((Number) wanted).doubleValue()
                    : Objects.equals(v, wanted);
            if (!same) rows.remove(i);
        }
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keep(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return keep(fieldName, value);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<E> findAllSorted(final String fieldName) {
        Collections.sort(rows, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                return ((Comparable) value(a, fieldName)).compareTo(value(b, fieldName));
            }
        });
        return rows;
    }
}
