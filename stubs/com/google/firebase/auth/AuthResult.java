/*
 * Stand-in for Firebase Auth's AuthResult (see FirebaseAuth in this folder): the result of a
 * sign-in that succeeded. The app reads only whether the sign-in task succeeded.
 */
package com.google.firebase.auth;

/**
 * Carries nothing here; Firebase's AuthResult also gives the signed-in user.
 */
public class AuthResult {
    AuthResult() {
    }
}
