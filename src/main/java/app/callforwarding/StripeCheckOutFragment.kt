/*
 * Presents a bottom-sheet checkout where a seek bar picks a subscription length and the price is
 * recomputed at 1.19 per month. onCreate builds a chain that fetches a payment client secret and
 * publishes it through the shared SecretStore. View creation and release of the seek bar push the
 * month count into SecretStore.network and start a fetch, whose result StateObserver applies by
 * storing clientSecret and enabling the pay button. When Stripe returns a payment result, a
 * successful intent records the subscription through a Parse cloud function and updates the host
 * activity.
 */
package app.callforwarding

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import app.network.base.NetworkConfig
import app.secret.fetch.FetchSecretInteractor
import app.secret.gateway.SecretGateway
import app.secret.remote.binding.SecretNetworkWrapper
import app.ui.showMessage
import app.secret.remote.SecretNetworkCall
import app.secret.remote.api.SecretApi
import app.secret.di.SecretStore
import app.secret.repository.SecretRepository
import app.secret.strings.StringResourceProvider
import app.secret.viewmodel.SecretViewModel
import com.lannotix.callforwarding.Applciation
import com.lannotix.callforwarding.MainActivity
import com.lannotix.callforwarding.R
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.CardInputWidget
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.parse.ParseCloud
import com.parse.ParseObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.ref.WeakReference

class StripeCheckOutFragment : BottomSheetDialogFragment(), SeekBar.OnSeekBarChangeListener {

    /**
     * Created on first access by calling SecretViewModel() directly, so each fragment instance
     * owns its own model rather than one held by a ViewModelStore; onCreate is the first to touch
     * it.
     */
    private val viewModel: SecretViewModel by lazy(ViewModelFactory)

    /**
     * Null until StateObserver applies a SecretState, then replaced on every later fetch.
     */
    var clientSecret: String? = null

    lateinit var stripe: Stripe

    /**
     * Kept equal to the seek bar's progress; 12 matches the starting amount below.
     */
    var months: Int = 12

    /**
     * Price at 1.19 per month: 12 × 1.19 = 14.28.
     */
    var amount: Double = 14.28


    fun updateAmount() {
        //12 months is 14,28 euro;
        //calculate subscription cost based to one months cost (1.19€)

        amount = (months * 1.19)


        //write progress to the label;
        val subTitle = requireView().findViewById<TextView>(
            R.id.subscriptions_months
        )
        // Example: 6 months gives 7.14, and the label gets "6" and "7.14 €". String.format uses
        // the default locale, so the decimal separator may be a comma; 0 months shows "0.00 €".
        subTitle.text = getString(
            R.string.subscriptions_months_amount,
            months.toString(),
            String.format("%.2f", amount).plus(" €")
        )

    }


    /**
     * Passes the result to Stripe, which reports back through the callback below. stripe must
     * already be assigned, since reading an unset lateinit property throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The success work below resumes after dismiss() has detached this fragment.
        val activityReference = WeakReference(activity)

        // Handle the result of stripe.confirmPayment
        stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {

                //get payment status;
                val paymentIntent = result.intent
                val status = paymentIntent.status
                if (status == StripeIntent.Status.Succeeded) {
                    // The launched block is dispatched after the current main-thread work, so the
                    // hideProgress and dismiss below run before it. The block therefore reaches
                    // the activity only through activityReference.
                    CoroutineScope(Dispatchers.Main).launch {

                        // Success! Your customer's payment succeeded
                        if (AppPreferences.sharedPreferences.getString("USER_MAIL", null) != null) {

                            val phoneNumber =
                                AppPreferences.sharedPreferences.getString("USER_MAIL", null)!!

                            // Called only when a USER_MAIL preference exists. Its value is sent as
                            // phoneNumber, amount goes as text such as "14.28" and months as an
                            // integer. Both handlers are no-ops, so the outcome is not reported.
                            ParseCloud.callFunctionInBackground(
                                "AddSubscription",
                                hashMapOf<String, Any>(
                                    "token" to "",
                                    "amount" to amount.toString(),
                                    "months" to months,
                                    "provider" to "stripe",
                                    "phoneNumber" to phoneNumber
                                ), LambdaFunctionCallback<ParseObject>(
                                    onSuccess = SubscriptionSuccessHandler,
                                    onError = SubscriptionErrorHandler
                                )
                            )

                        }

                        Applciation.getInstance()
                        DateHelper.queryEndDate(months)
                        // Assumes the host is a MainActivity, and the cast throws otherwise. Both
                        // activity calls are skipped if the reference has been cleared.
                        activityReference.get()?.let { (it as MainActivity).refreshSubscriptionDaysLeft() }

                        activityReference.get()?.let {
                            it.showMessage(
                                message = it.getString(
                                    R.string.months_added, months.toString(),
                                    it.getString(R.string.credit_card_payment)
                                ), shortToast = false
                            )
                        }


                    }

                    // Runs synchronously inside onSuccess, while the fragment is still attached
                    // and its view still exists.
                    hideProgress()
                    dismiss()

                } else {
                    // Any status other than Succeeded ends here. The progress indicator stays
                    // visible and the sheet stays open.
                    Toast.makeText(
                        activity,
                        "Payment failed",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // Errors raised while processing the result get the same toast as a failed status.
            override fun onError(e: Exception) {
                Toast.makeText(
                    activity,
                    "Payment failed",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Needs a live view, because requireView throws once the view has been destroyed.
     */
    fun hideProgress() {
        val progress = requireView().findViewById<ProgressBar>(R.id.progressv)
        progress.isVisible = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            R.style.BottomSheetDialogThemeComponent
        )

        // Build the client secret chain: remote API -> repository -> gateway -> interactor -> view model
        val appContext = Applciation.getInstance()
        // The HTTP client and Gson instance come from the shared NetworkConfig, and the base URL
        // comes from a string resource.
        val client = NetworkConfig.clientBuilder.build()
        val retrofit = Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.secret_server_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(NetworkConfig.gson))
            .build()
        val endPoint = retrofit.create(SecretApi::class.java)

        // Starts with a month count of 1; onViewCreated sets the chosen count before the first
        // fetch.
        val network = SecretNetworkCall(endPoint, 1, StringResourceProvider(appContext))
        // SecretStore holds these globally so the seek bar callbacks can reach the network call
        // and gateway. Every new fragment overwrites them.
        SecretStore.network = network
        SecretStore.networkWrapper = SecretNetworkWrapper(network)
        val repository = SecretRepository(SecretStore.networkWrapper)
        val interactor = FetchSecretInteractor(viewModel, viewModel, repository)
        SecretStore.gateway = SecretGateway(interactor)


    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(
            R.layout.fragment_stripe_check_out, container, false
        )


    override fun onDestroyView() {
        super.onDestroyView()


    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Runs on every dismissal, including the close button and the dismiss after a successful
        // payment.
        hideProgress()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        val progressDouble = (progress * 1.0)

        // Multiplying by 1.0 and converting back leaves the value unchanged, so months equals the
        // bar's progress exactly.
        months = progressDouble.toInt()

        updateAmount()

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * A new client secret is fetched only when the user releases the bar, not at every
     * intermediate step. The month count is set first so the request carries it.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        SecretStore.network?.setMonths(months)
        SecretStore.gateway?.let { it.fetchSecret.fetch() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Observe ViewModel state
        viewModel.state.observe(viewLifecycleOwner, StateObserver(this))


        // The observer is registered before this first fetch so its resulting state is delivered.
        // Both calls are skipped if SecretStore has not been filled.
        SecretStore.network?.setMonths(months)
        SecretStore.gateway?.let { it.fetchSecret.fetch() }

        val widget = requireView().findViewById<CardInputWidget>(R.id.cardInputWidget)
        widget.setPostalCodeEnabled(false)

        val close = requireView().findViewById<ImageView>(R.id.close)
        close.setOnClickListener { dismiss() }


        val seekbar = requireView().findViewById<SeekBar>(R.id.seekBar)

        // The listener is attached before the progress is set, so a change of value reaches
        // onProgressChanged. If the layout's max is below 12, the bar clamps the value and months
        // takes the clamped number.
        seekbar.setOnSeekBarChangeListener(this)

        // Fills the label for the initial 12 months even when setting the progress fires no
        // callback because the bar already holds that value.
        updateAmount()

        seekbar.progress = months

    }
}
