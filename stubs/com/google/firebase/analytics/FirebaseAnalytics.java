// Stand-in for Firebase Analytics' FirebaseAnalytics: only the type, which the app names.
package com.google.firebase.analytics;

/**
 * There is no getInstance or logEvent here, unlike the library.
 */
public class FirebaseAnalytics {
}
