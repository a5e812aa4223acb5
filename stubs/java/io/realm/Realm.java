package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Realm database, whose native core does not load on this JVM: an in-memory
 * object store with only the members the app calls. Realm.init picks the store of the app's
 * files folder (where Realm keeps its default file), so a new app data folder starts empty.
 * Stored objects are the ones queries hand back, so setters called on them persist.
 */
public class Realm {
    private static final Map<File, Map<Class<?>, List<Object>>> STORES = new HashMap<>();
    private static File defaultFolder;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        defaultFolder = context.getFilesDir();
        STORES.computeIfAbsent(defaultFolder, folder -> new HashMap<>());
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultFolder == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    /** The objects of one class in the store of the folder last given to init. */
    static synchronized List<Object> table(Class<?> clazz) {
        return STORES.get(defaultFolder).computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Nothing to free: the store outlives its instances. */
    public void close() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /**
     * Stores a copy of an unmanaged object and returns it; an object already stored comes back as
     * it is. A second object with a stored @PrimaryKey value throws RealmException.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        List<Object> table = table(object.getClass());
        for (Object stored : table) {
            if (stored == object) {
                return object;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().getConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    for (Object stored : table) {
                        if (value != null && value.equals(field.get(stored))) {
                            throw new RealmException("Primary key value already exists: " + value);
                        }
                    }
                }
                field.set(copy, value instanceof RealmList ? new RealmList<>((RealmList<?>) value) : value);
            }
            table.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new RealmException(e.toString());
        }
    }
}
