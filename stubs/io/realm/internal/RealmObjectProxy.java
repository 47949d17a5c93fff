// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm.internal;

/** The generated proxy type of real Realm; the stand-in keeps models as they are and makes no proxies. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
