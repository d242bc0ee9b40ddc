/*
 * Stand-in for Firebase Auth's FirebaseUser (see FirebaseAuth in this folder). The same email
 * always gets the same uid; the display name is the part of the email before "@"; the photo is an
 * image of the Android framework, on this machine.
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        byte[] name = email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        // The uid is derived from the email here; Firebase assigns uids itself.
        return UUID.nameUUIDFromBytes(name).toString().replace("-", "");
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        // Firebase gives null here unless a display name was set.
        return email.substring(0, email.indexOf('@'));
    }

    public Uri getPhotoUrl() {
        return Uri.parse("android.resource://android/drawable/sym_def_app_icon");
    }

    /** An email sign-in has no phone number. */
    public String getPhoneNumber() {
        return null;
    }
}
