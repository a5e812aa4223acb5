package io.realm;

import java.util.AbstractList;

/** Stand-in for Realm's live results (see Realm): each access runs the query again. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.find().get(index);
    }

    @Override
    public int size() {
        return query.find().size();
    }

    public boolean deleteAllFromRealm() {
        return Realm.table(query.clazz).removeAll(query.find());
    }
}
