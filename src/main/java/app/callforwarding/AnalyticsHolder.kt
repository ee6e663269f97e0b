package app.callforwarding

import com.google.firebase.analytics.FirebaseAnalytics

// Shared Firebase Analytics instance.
object AnalyticsHolder {
    /**
     * Null until assigned, so callers must handle the unset case.
     */
    var analytics: FirebaseAnalytics? = null
}
