// Stand-in for Firebase Authentication (a sign-in service, not served by Maven Central): accounts kept in memory.
// An account exists only once created with createUserWithEmailAndPassword, as the service's console would do;
// a wrong password or an unknown email fails the task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app.auth == null) {
            app.auth = new FirebaseAuth();
        }
        return (FirebaseAuth) app.auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            return new Task<AuthResult>(new Exception("The email address is already in use by another account."));
        }
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28)));
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email)) {
            return new Task<AuthResult>(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!passwords.get(email).equals(password)) {
            return new Task<AuthResult>(new Exception("The password is invalid or the user does not have a password."));
        }
        // The user is signed in before the call returns. Firebase does so only when the task
        // completes.
        currentUser = users.get(email);
        return new Task<>(null);
    }

    public void signOut() {
        currentUser = null;
    }
}
