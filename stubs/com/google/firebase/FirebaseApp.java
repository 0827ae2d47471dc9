// Stand-in for Firebase's app setup (the Firebase SDK is not served): nothing to configure here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
