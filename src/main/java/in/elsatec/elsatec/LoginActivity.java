/*
 * Checks that both fields are filled, then asks Firebase Auth to sign in with them. On success it
 * opens HomePageActivity in a fresh task and closes itself; on failure it shows a toast and stays.
 * No database is read here, and the auth instance fetched in onCreate is the one signIn uses.
 */
package in.elsatec.elsatec;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs in with email and password. A successful sign-in starts HomePageActivity afresh, so its
 * onCreate fills the drawer header and the user record.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText etEmail, etPassword;
    private Button bSignIn;
    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        auth = FirebaseAuth.getInstance();

        etEmail = findViewById(R.id.et_email_login);
        etPassword = findViewById(R.id.et_password_login);
        bSignIn = findViewById(R.id.b_sign_in_login);

        bSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields never reach Firebase Auth; only the toast is shown. A value of
                // spaces counts as text and passes this check.
                if (etEmail.getText().toString().isEmpty() || etPassword.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Email and Password", Toast.LENGTH_SHORT).show();
                } else {
                    signIn(etEmail.getText().toString(), etPassword.getText().toString());
                }
            }
        });
    }

    /**
     * Runs asynchronously, and the result arrives in the callback after onClick has already
     * returned.
     */
    private void signIn(String email, String password) {
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
                    // NEW_TASK with CLEAR_TASK drops LoginActivity and anything under it, so Back
                    // from the home screen cannot return to the sign-in form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // The cause in task.getException() is not shown, so a wrong password and a
                    // network error give the same toast.
                    Toast.makeText(getApplicationContext(), "Sign In Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
