// Stand-in for Firebase's GenericTypeIndicator (the Firebase SDK is not served): names the type of DataSnapshot.getValue.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
