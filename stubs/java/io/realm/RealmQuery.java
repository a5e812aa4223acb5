package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/** Stand-in for Realm's query (see Realm): field conditions and an ascending sort. */
public class RealmQuery<E extends RealmObject> {
    final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();
    private String sortField;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        sortField = fieldName;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Reads the store afresh, so results follow every change. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> find() {
        List<E> found = new ArrayList<>();
        for (Object object : Realm.table(clazz)) {
            boolean matches = true;
            for (Object[] condition : conditions) {
                matches &= Objects.equals(value(object, (String) condition[0]), condition[1]);
            }
            if (matches) {
                found.add((E) object);
            }
        }
        if (sortField != null) {
            found.sort(Comparator.comparing(object -> (Comparable) value(object, sortField),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return found;
    }

    private static Object value(Object object, String fieldName) {
        try {
            // Field names are checked only when an object is matched or sorted, so a wrong name on
            // an empty table gives no error here, unlike Realm, which throws
            // IllegalArgumentException as the query is built.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }
}
