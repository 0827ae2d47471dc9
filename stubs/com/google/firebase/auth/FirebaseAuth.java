// Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): it keeps no accounts, so
// signInWithEmailAndPassword signs that email in. State changes are posted to the main Looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser user;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public void signInWithEmailAndPassword(String email, String password) {
        changeUser(new FirebaseUser(email));
    }

    public void signOut() {
        changeUser(null);
    }

    /** Called once with the current state, then after each change. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    private void changeUser(FirebaseUser user) {
        this.user = user;
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }
}
