// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth), which the registry does not serve.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A signed-in account. Its uid is derived from the account's name, so the same account always
 * gets the same uid and sees the same data.
 */
public class FirebaseUser {

    private final FirebaseAuth mAuth;
    private final String mUid;

    FirebaseUser(FirebaseAuth auth, String account) {
        mAuth = auth;
        mUid = UUID.nameUUIDFromBytes(account.getBytes(Charset.forName("UTF-8"))).toString();
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Removes the account and signs it out. The account holds nothing but its name, so signing in
     * with it again makes it anew, with the same uid.
     */
    public Task<Void> delete() {
        mAuth.removeUser(this);
        return Tasks.forResult(null);
    }
}
