/*
 * Stand-in for Firebase Auth, which no registry here serves: a plain sign-in service with only the
 * members the app calls. Any well-formed email with a non-empty password signs in; nothing is
 * checked against an account. The signed-in user lasts for the process (under Robolectric, for
 * the test application).
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Application application;
    private FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application current = ActivityThread.currentApplication();
        // A new application starts signed out, unlike Firebase, which keeps the user across
        // restarts.
        if (instance == null || instance.application != current) {
            instance = new FirebaseAuth(current);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // Only the email's shape and a non-empty password are checked; Firebase checks the
        // account, asynchronously.
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The email address or the password is not valid."));
        }
        currentUser = new FirebaseUser(email);
        return Tasks.forResult(new AuthResult());
    }
}
