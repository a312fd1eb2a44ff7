// Stand-in for Firebase (app): the app's options; the project id is the system property "firebase.projectId",
// "demo-project" when unset.
package com.google.firebase;

public class FirebaseOptions {
    FirebaseOptions() {
    }

    public String getProjectId() {
        return System.getProperty("firebase.projectId", "demo-project");
    }
}
