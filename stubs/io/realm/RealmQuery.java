// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Conditions on the fields of one model class, read by field name. Conditions are joined with
 * AND; the query stays usable after a find, and results keep the conditions they were found with.
 */
public class RealmQuery<E extends RealmModel> {

    /** One condition on a stored object. */
    interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value, Number.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value, Number.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value, Boolean.class);
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        // Any numeric field passes the kind check, including a float or double one, which is then
        // compared as a double. Realm's lessThan with a long accepts integer fields only and
        // throws for any other type.
        final Field field = field(fieldName, Number.class);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object v = RealmStore.read(field, object);
                return v != null && compare((Number) v, value) < 0;
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, conditions, null, null);
    }

    public E findFirst() {
        List<E> rows = run(realm, clazz, conditions, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAllSorted(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Give as many sort orders as field names, at least one");
        }
        for (String name : fieldNames) {
            RealmStore.field(clazz, name);
        }
        return new RealmResults<>(realm, clazz, conditions, fieldNames, sortOrders);
    }

    public long count() {
        return run(realm, clazz, conditions, null, null).size();
    }

    /** The largest value of a numeric field (Long for whole numbers, else Double); null without rows. */
    public Number max(String fieldName) {
        Field field = field(fieldName, Number.class);
        Number max = null;
        for (E row : run(realm, clazz, conditions, null, null)) {
            Number v = (Number) RealmStore.read(field, row);
            if (v != null && (max == null || compare(v, max) > 0)) {
                max = v;
            }
        }
        if (max == null) {
            return null;
        }
        return isWhole(max) ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    private RealmQuery<E> equal(String fieldName, final Object value, Class<?> kind) {
        final Field field = field(fieldName, kind);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object v = RealmStore.read(field, object);
                if (v instanceof Number && value instanceof Number) {
                    return compare((Number) v, (Number) value) == 0;
                }
                return v == null ? value == null : v.equals(value);
            }
        });
        return this;
    }

    /** The field of this name, which must hold values of the given kind (String, Number or Boolean). */
    private Field field(String fieldName, Class<?> kind) {
        // checkOpen only tests whether the instance is closed. Realm also throws when an instance
        // is used from a thread other than the one that opened it, and this stub never checks
        // that.
        realm.checkOpen();
        // Only a plain field of the class is found here, so a dotted name gives the does-not-exist
        // error. Realm reads a dotted name as a path through linked objects.
        Field field = RealmStore.field(clazz, fieldName);
        if (kind(field.getType()) != kind) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName()
                    + " is a " + field.getType().getSimpleName() + ", not a " + kind.getSimpleName());
        }
        return field;
    }

    private static Class<?> kind(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.class;
        }
        if ((type.isPrimitive() && type != char.class) || Number.class.isAssignableFrom(type)) {
            return Number.class;
        }
        return type;
    }

    private static boolean isWhole(Number n) {
        return !(n instanceof Float || n instanceof Double);
    }

    private static int compare(Number a, Number b) {
        if (isWhole(a) && isWhole(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    /** The stored objects of the class that meet every condition, sorted if fields are given. */
    @SuppressWarnings("unchecked")
    static <E> List<E> run(Realm realm, Class<E> clazz, List<Condition> conditions,
                           String[] sortFields, final Sort[] sortOrders) {
        realm.checkOpen();
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.store.rows(clazz)) {
            boolean matches = true;
            for (Condition condition : conditions) {
                matches = matches && condition.matches(object);
            }
            if (matches) {
                object.realm = realm;
                rows.add((E) object);
            }
        }
        if (sortFields != null) {
            final Field[] fields = new Field[sortFields.length];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = RealmStore.field(clazz, sortFields[i]);
            }
            Collections.sort(rows, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    for (int i = 0; i < fields.length; i++) {
                        Comparable<Object> x = (Comparable<Object>) RealmStore.read(fields[i], a);
                        Object y = RealmStore.read(fields[i], b);
                        // nulls first when ascending
                        int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                        if (c != 0) {
                            return sortOrders[i] == Sort.DESCENDING ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        return rows;
    }
}
