package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Realm's list field type (see Realm): a plain list. */
public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    RealmList(Collection<? extends E> items) {
        super(items);
    }
}
