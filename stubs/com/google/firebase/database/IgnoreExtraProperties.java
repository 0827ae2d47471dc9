// Stand-in for Firebase's annotation (the Firebase SDK is not served); DataSnapshot.getValue(Class) always skips extra keys.
package com.google.firebase.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreExtraProperties {
}
