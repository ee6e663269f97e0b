/*
 * Carries out the last step of a Play billing purchase: a details query on the activity's billing
 * client, whose callback starts the purchase flow.
 */
package app.callforwarding

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.lannotix.callforwarding.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks billing for the subscription's details and launches its purchase flow on the main thread.
 */
suspend fun querySkuDetails(activity: MainActivity, params: SkuDetailsParams) = withContext(Dispatchers.Main) {
    // The query is started on the main thread. The function returns once the query is sent, before
    // its callback runs, and does nothing when there is no billing client.
    activity.billingClient?.querySkuDetailsAsync(params, SkuDetailsResponseListener { billingResult, skuDetailsList ->
        val skuDetails = skuDetailsList?.firstOrNull()
        // Only the first returned item is bought. A response other than OK, or an empty or null
        // list, ends without any message.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
            activity.billingClient?.launchBillingFlow(
                activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            )
        }
    })
}
