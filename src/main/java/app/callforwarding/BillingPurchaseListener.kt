/*
 * Reacts to the billing client finishing its connection by asking for details of one subscription
 * product. Only an OK response code builds the query, for the "premium_subscription" SKU of type
 * "subs". Other codes and a disconnect do nothing.
 */
package app.callforwarding

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import com.lannotix.callforwarding.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingPurchaseListener(private val activity: MainActivity) : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val response = billingResult.responseCode
        if (response == BillingClient.BillingResponseCode.OK) {
            val skuType = "subs"
            val skus = ArrayList<String>()
            skus.add("premium_subscription")
            val request = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build()
            // The query goes to querySkuDetails with the activity on an IO coroutine, off the
            // billing callback thread.
            CoroutineScope(Dispatchers.IO).launch {
                querySkuDetails(activity, request)
            }
        }
    }
}
