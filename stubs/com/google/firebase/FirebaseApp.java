// Stand-in for Firebase's FirebaseApp (not served by Maven Central): the default app of this process,
// holding its database and sign-in objects, so that each start of the application begins with fresh ones.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    /**
     * This exists before any initializeApp. Firebase's getInstance throws until one has run.
     */
    private static FirebaseApp defaultApp = new FirebaseApp();
    public Object database;
    public Object auth;

    public static FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp();
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        return defaultApp;
    }
}
