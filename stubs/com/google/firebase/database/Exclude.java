// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: a getter or field marked so is neither written by setValue nor filled by getValue.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
