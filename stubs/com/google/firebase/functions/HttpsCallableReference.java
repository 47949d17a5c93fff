// Stand-in for Cloud Functions for Firebase's HttpsCallableReference: a named callable function;
// there is no functions host here, so call() fails.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return Tasks.forException(new FirebaseException("No Cloud Functions host here to run " + name));
    }
}
