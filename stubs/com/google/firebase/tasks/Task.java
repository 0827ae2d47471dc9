// Stand-in for Firebase's Task, the return type GeoFire links against; the database stand-in returns none.
package com.google.firebase.tasks;

public abstract class Task<T> {
}
