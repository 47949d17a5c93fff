// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: marks a class whose unknown keys getValue(Class) skips (the stand-in skips unknown
// keys for every class; without this mark it logs them).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
