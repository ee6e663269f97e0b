/*
 * Drives the main call-forwarding screen. It fills the views from values kept in AppPreferences
 * and writes user edits back there, either as plain values or as Gson JSON lists. The lists of
 * schedules, Wi-Fi names, busy-mode SMS numbers and memos are rebuilt from that stored JSON.
 * Turning the main switch dials forwarding on or off through ForwardingDialer, and a handler task
 * keeps the switch in step with the saved HAS_REDIRECTED flag. Subscription state comes from the
 * Play Billing client and a Parse cloud function, and a non-cancelable payment dialog is shown
 * near the end date, deferred while paused. onCreate must run first, because it creates
 * mainHandler and registers the scan receiver that onDestroy later removes.
 */
package com.lannotix.callforwarding

import android.Manifest
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.parse.ParseCloud
import com.parse.ParseObject
import app.callforwarding.AppPreferences
import app.callforwarding.DateHelper
import app.callforwarding.ForwardingDialer
import app.callforwarding.LambdaFunctionCallback
import app.callforwarding.Memo
import app.callforwarding.NoOpParseObjectCallback
import app.callforwarding.NoOpStringHandler
import app.callforwarding.MemoListTypeToken
import app.callforwarding.PermissionChecker
import app.callforwarding.Provider
import app.callforwarding.ScheduleListTypeToken
import app.callforwarding.SavedStringListTypeToken
import app.callforwarding.Schedule
import app.callforwarding.ScanLevelComparator
import app.callforwarding.ScanResultsReceiver
import app.callforwarding.SelectPaymentSystemFragment
import app.callforwarding.StringListTypeToken
import app.callforwarding.WeeklyAlarmScheduler
import app.callforwarding.DismissClickListener
import app.callforwarding.WifiSelectListener
import app.callforwarding.RetrieveContactCoroutine
import app.callforwarding.updateSubscriptionVisibility
import app.ui.showMessage
import app.ui.showStatusMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.text.SimpleDateFormat

class MainActivity : AppCompatActivity() {

    /**
     * True between onPause and onResumeFragments. showSubscriptionDialog reads it so it never
     * commits the payment fragment while the activity state may already be saved.
     */
    var isPaused: Boolean = false
    /**
     * Set when showSubscriptionDialog is called while paused. onResumeFragments clears it and then
     * shows the dialog exactly once.
     */
    var resumeDialogPending: Boolean = false

    var scanResults: HashMap<String, ScanResult>? = null
    var scanEnabled: Boolean = false
    lateinit var wifiManager: WifiManager
    lateinit var mainHandler: Handler

    // Registered at create; it unregisters itself on its first scan result, or at destroy.
    private lateinit var scanResultsReceiver: ScanResultsReceiver
    /**
     * Play Billing callback for purchase updates. Only an OK response with a non-null list is
     * handled; cancelled or failed responses leave USER_IS_SUBSCRIBED as it was. Each purchase
     * overwrites the flag with its own purchase.a(), so the last purchase wins: with two purchases
     * where the first gives true and the second gives false, the flag ends false.
     */
    val purchaseListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                AppPreferences.sharedPreferences.edit()
                    .putBoolean("USER_IS_SUBSCRIBED", purchase.a()).apply()
                // Only for a purchase where a() is true, and only when USER_MAIL is stored, the
                // AddSubscription cloud function is called in the background. The stored USER_MAIL
                // value is sent under "phoneNumber", next to fixed token, amount, months and
                // provider fields. Both callbacks are no-ops, so neither success nor failure
                // reaches the UI.
                if (purchase.a()) {
                    if (AppPreferences.sharedPreferences
                            .getString("USER_MAIL", null) != null
                    ) {
                        val accountTel = AppPreferences.sharedPreferences
                            .getString("USER_MAIL", null)!!
                        ParseCloud.callFunctionInBackground(
                            "AddSubscription",
                            hashMapOf<String, Any>(
                                "token" to "",
                                "amount" to "0",
                                "months" to 0,
                                "provider" to "google play subscription",
                                "phoneNumber" to accountTel,
                            ),
                            LambdaFunctionCallback<ParseObject>(
                                NoOpParseObjectCallback, NoOpStringHandler
                            )
                        )
                    }


                }
            }
        }

    }
    /**
     * Built while the activity object is constructed, before onCreate, from
     * Applciation.instance(). onCreate queries it synchronously with queryPurchases, and its
     * listener is purchaseListener above.
     */
    var billingClient: BillingClient? =
        BillingClient.newBuilder(Applciation.instance()).enablePendingPurchases()
            .setListener(purchaseListener).build()

    /**
     * Shared by onCreate and the switch listener. Both check the phone permissions with it before
     * starting the service or dialing.
     */
    val permissionChecker: PermissionChecker = PermissionChecker()

    // Refreshes the forwarding switch from the saved state every 10 seconds
    val switchPollTask = object : Runnable {
        // Runs on mainHandler, which uses the main looper, so touching the switch is allowed. Each
        // run reposts itself 10 000 ms later, so once onCreate posts it, it keeps going until
        // onDestroy calls removeCallbacks, which drops every pending post, including the extra
        // 45-second posts made by the switch listener.
        override fun run() {

            findViewById<SwitchCompat>(R.id.on_off).isChecked =
                AppPreferences.sharedPreferences
                    .getBoolean("HAS_REDIRECTED", false)

            mainHandler.postDelayed(this, 10000)
        }
    }

    /**
     * Zero-pads values below 10 for the clock labels in refreshScheduleList. For example, 7 gives
     * "07" and 42 gives "42".
     */
    fun padTwoDigits(value: Int): String {
        return if (value < 10) "0$value" else value.toString()
    }

    /**
     * Refreshes the FCM token on every call. While paused, the dialog is only marked pending and
     * is shown later from onResumeFragments, because committing a fragment after the state is
     * saved throws. Otherwise the payment fragment is shown as non-cancelable, so back presses and
     * outside taps cannot close it.
     */
    fun showSubscriptionDialog() {

        fetchFcmToken()

        if (isPaused) {
            resumeDialogPending = true
        } else {
            SelectPaymentSystemFragment().apply {
                isCancelable = false
                show(supportFragmentManager, tag)
            }
        }
    }

    /**
     * Stores the Google account mail first. Then, on the main thread, it reads the subscription
     * end from DateHelper.getEndDate2 in the "yyyy-MM-dd HH:mm" format and counts the whole days
     * left. With 7 days or fewer left and USER_IS_SUBSCRIBED false, the payment dialog is
     * requested. A null end date shows nothing.
     */
    fun refreshSubscriptionDaysLeft() {

        saveGoogleAccountEmail()

        // Dispatchers.Main posts the launch to the main looper instead of running it inline. When
        // called from onCreate, the body therefore runs after onCreate has written
        // USER_IS_SUBSCRIBED from the billing query.
        CoroutineScope(Dispatchers.Main).launch {

            DateHelper.getEndDate2()?.let { endDateString ->
                val endCalendar = Calendar.getInstance().apply {
                    time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(endDateString)
                }
                val currentCalendar = Calendar.getInstance()

                // Ensure you use .timeInMillis to get the time value in milliseconds
                val daysLeft = (endCalendar.timeInMillis - currentCalendar.timeInMillis) / (1000 * 60 * 60 * 24)

                // The clamp to 0 only changes the value being compared, so an expired end also
                // passes the 7-day test and can trigger the dialog.
                if ((if (daysLeft < 0) 0L else daysLeft) <= 7) {

                    if (!AppPreferences.sharedPreferences.getBoolean("USER_IS_SUBSCRIBED", false))
                        showSubscriptionDialog()

                }

            }
        }

    }

    /**
     * The call is asynchronous and only success is listened for: FcmTokenSuccessListener receives
     * the token, and a failure is ignored here.
     */
    fun fetchFcmToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener(FcmTokenSuccessListener)
    }

    /**
     * Opens a chooser over apps that handle a mailto address, with the app name as the subject.
     * Any exception while building or starting it is caught and shown as the generic error
     * message, so the activity does not crash.
     */
    fun sendFeedbackMail() {
        try {
            val intent = Intent(
                Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@mail.example", null
                )
            )
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

            // A null chooser title lets the system use its default title.
            startActivity(Intent.createChooser(intent, null))
        } catch (ex: Exception) {
            showMessage(getString(R.string.http_generic_technique_error))
        }
    }

    /**
     * Takes the first "com.google" account that AccountManager returns, stores its name as
     * USER_MAIL, then refreshes the FCM token. With no such account nothing is written and no
     * token is fetched, so any earlier USER_MAIL stays. Called from onCreate, from
     * refreshSubscriptionDaysLeft and after the permissions are granted.
     */
    fun saveGoogleAccountEmail() {
        val manager = AccountManager.get(this)
        val accounts = manager.getAccountsByType("com.google")
        if (accounts.isNotEmpty()) {
            val account = accounts[0]
            AppPreferences.sharedPreferences.edit().putString("USER_MAIL", account.name)
                .apply()
            fetchFcmToken()
        }
    }

    /**
     * Opens the add-or-edit memo dialog. A null item gives empty fields; otherwise the item's
     * number and message are prefilled. On validate, the stored ALL_MEMOS list is read, every memo
     * whose number equals the entered one is dropped, and the new memo is appended, so numbers
     * stay unique. For example, stored [A, B] with an edited A becomes [B, A].
     */
    fun showMemoDialog(context: Context, item: Memo?) {
        val builder =
            AlertDialog.Builder(context, R.style.myFullscreenAlertDialogStyle)
        val d = LayoutInflater.from(this).inflate(
            R.layout.add_memo_layout, null, false
        )
        (item?.let {
            (d.findViewById(R.id.memo_val) as EditText).setText(it.number)
            (d.findViewById(R.id.memo_content) as EditText).setText(it.message)
        })
        builder.setView(d)

        builder.setPositiveButton(this.getString(R.string.validate),
            DialogInterface.OnClickListener { di, i ->

                val list = mutableListOf<Memo>()
                val memosString =
                    AppPreferences.sharedPreferences.getString("ALL_MEMOS", null)
                // A missing key means no memos have been saved yet, so an empty list is used.
                var memos: MutableList<Memo> = if (memosString != null) {
                    val type = MemoListTypeToken().type
                    Gson().fromJson(memosString, type)
                } else {
                    mutableListOf<Memo>()
                }
                // Numbers are compared as exact text, so the same number typed with different
                // spacing is kept as a separate entry.
                memos.forEach { memo ->
                    if (memo.number != (d.findViewById(R.id.memo_val) as EditText).text.toString()) {
                        list.add(memo)
                    }
                }
                list.add(
                    Memo(
                        (d.findViewById(R.id.memo_val) as EditText).text.toString(),
                        (d.findViewById(R.id.memo_content) as EditText).text.toString()
                    ))
                val jSON = Gson().toJson(list)
                AppPreferences.sharedPreferences.edit().putString("ALL_MEMOS", jSON)
                    .apply()
                // apply() updates the in-memory preferences at once, so this rebuild already reads
                // the list written just above.
                refreshMemoList()
                di.dismiss()
            })


        // Close only dismisses the dialog; nothing is saved.
        builder.setNegativeButton(
            this.getString(R.string.close),
            DismissClickListener
        )
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Handles a picked contact. Any OK result that carries a data URI is processed, whatever its
     * requestCode, and that code is passed on to RetrieveContactCoroutine. The queries run on the
     * IO dispatcher because they go to the contacts provider.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick, or one without a URI, is ignored.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {

            CoroutineScope(Dispatchers.IO).launch {

                val uri: Uri = data.getData()!!

                try {

                    val cr: ContentResolver = getContentResolver()
                    // The first row of the picked contact gives its _ID. That id then selects all
                    // phone rows belonging to the contact.
                    val cursor: Cursor? = cr.query(uri, null, null, null, null)
                    if (cursor != null) cursor.use {

                        cursor.moveToFirst()
                        val contactId: String =
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                        val cursorPhone: Cursor? = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(contactId),
                            null
                        )
                        var phone = ""

                        if (cursorPhone != null) cursorPhone.use {
                            // Each phone row starts its own main-thread coroutine. A contact with
                            // two numbers therefore gives two RetrieveContactCoroutine runs, each
                            // with its own number and the same requestCode.
                            while (cursorPhone.moveToNext()) {
                                phone = cursorPhone.getString(
                                    cursorPhone.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER
                                    )
                                )
                                // RetrieveContactCoroutine is built and run on the main thread. It
                                // receives the number, both cursors, the resolver and the original
                                // requestCode.
                                CoroutineScope(Dispatchers.Main).launch {
                                    RetrieveContactCoroutine(phone, cursorPhone, this@MainActivity, cursor, cr, requestCode).run()
                                }

                            }

                        }
                    }
                } catch (e: Exception) {
                    // Any failure, such as a missing column, is only logged; the user sees
                    // nothing.
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Wires every control on the screen. The order matters: the switch state is restored before
     * its listener is attached, mainHandler is created before the poll task is posted, and the
     * subscription flag is reset and re-read before the queued checks run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The theme-aware getColor overload exists only from API 23, so older versions use the
        // plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else {
            window.statusBarColor = resources.getColor(R.color.black)
        }
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // providers.json in the assets is read whole and parsed into Provider entries. The picker
        // lists their names in the same order, so the dialog's index which selects the matching
        // entry. A malformed file throws here and stops onCreate.
        val providerString = application.getAssets().open("providers.json").bufferedReader().use {
            it.readText()
        }

        val origListData: MutableList<Provider> = Gson().fromJson(
            providerString,
            ProviderCatalogTypeToken().type
        )

        val listData: MutableList<CharSequence> = mutableListOf()
        origListData.forEach { listData.add(it.name) }
        findViewById<TextView>(R.id.select_provider)
            .setOnClickListener {
                val builder =
                    AlertDialog.Builder(
                        this,
                        R.style.myFullscreenAlertDialogStyle
                    )
                builder.setItems(listData.toTypedArray(),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Choosing a provider fills the three code fields and stores the whole
                            // entry as JSON under PROVIDER. The switch listener and selectSlot
                            // read it back from there.
                            val newProvider = origListData[which]
                            findViewById<TextView>(R.id.select_provider)
                                .text = newProvider.name
                            findViewById<EditText>(R.id.enable_prefix_edt)
                                .setText(newProvider.enable_prefix)

                            findViewById<EditText>(R.id.enable_suffix_edt)
                                .setText(newProvider.enable_sufix)

                            findViewById<EditText>(R.id.desable_pefix_edt)
                                .setText(newProvider.desable)

                            val newProviderString = Gson().toJson(newProvider)
                            AppPreferences.sharedPreferences.edit().putString(
                                "PROVIDER", newProviderString
                            ).apply()
                            // The dialog closes itself after a choice, so the picker returns
                            // straight to the screen.
                            dialog!!.dismiss()

                        }
                    })

                builder.setNegativeButton(
                    this.getString(R.string.close),
                    DismissClickListener
                )
                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            }
        // AllTaskService is started here only when the phone permissions are already held.
        // Otherwise it is started from onRequestPermissionsResult after they are granted. From API
        // 26 it must be started as a foreground service.
        if (permissionChecker.hasPhonePermissions(
                applicationContext
            )
        ) {

            val callIntent = Intent(applicationContext, AllTaskService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(callIntent)
            } else {
                startService(callIntent)
            }
        }
        // ActionClickListener and CompoundCheckListener each receive an integer code and this
        // activity. Every view wired below gets its own code.
        findViewById<ImageView>(R.id.add_controller).setOnClickListener(
            ActionClickListener(
                10,
                this
            )
        )
        (findViewById(R.id.controllers_val) as EditText).addTextChangedListener(
            ControllersTextWatcher()
        )
        // Restores the saved forwarding number into the field, if one exists.
        AppPreferences.getRedirectNumber()?.let {
            (findViewById(R.id.controllers_val) as EditText).setText(
                it
            )
        }
        // Restores the saved provider into the four provider views. The switch is then set before
        // its listener is attached, so restoring it does not dial anything.
        val provider = AppPreferences.getProvider()
        (findViewById(R.id.select_provider) as TextView).text = provider.name
        (findViewById(R.id.enable_prefix_edt) as EditText).setText(provider.enable_prefix)
        (findViewById(R.id.enable_suffix_edt) as EditText).setText(provider.enable_sufix)
        (findViewById(R.id.desable_pefix_edt) as EditText).setText(provider.desable)
        (findViewById(R.id.on_off) as SwitchCompat).isChecked =
            AppPreferences.hasRedirected()
        (findViewById(R.id.on_off) as SwitchCompat).setOnCheckedChangeListener { swtch, isChecked ->
            if (permissionChecker.hasPhonePermissions(
                    applicationContext
                )
            ) {
                // Turning the switch on needs REDIRECT_NUMBER; without it, a message is shown and
                // the switch goes back off. With a number, DateHelper.isPremium decides on the
                // main thread whether activateForwarding runs or the premium-only message is
                // shown.
                if (isChecked) {
                    val providerString =
                        AppPreferences.sharedPreferences.getString("PROVIDER", null)

                    // Falls back to a built-in "Default" provider when none has been chosen. The
                    // same fallback appears in the off branch and in selectSlot.
                    val provider: Provider = if (providerString != null) {
                        val type = AppPreferences.ProviderTypeToken().type
                        Gson().fromJson(providerString, type)
                    } else {
                        Provider("Default", "**21*", "#", "##21#")
                    }

                    val number = AppPreferences.sharedPreferences
                        .getString("REDIRECT_NUMBER", null)

                    if (number != null) {
                        CoroutineScope(Dispatchers.Main).launch {


                            if (DateHelper.isPremium(this@MainActivity.applicationContext)) {


                                ForwardingDialer.activateForwarding(this@MainActivity.applicationContext)
                            } else {
                                this@MainActivity.showMessage(
                                    getString(R.string.premium_users_only)
                                )


                            }


                        }
                        // Posts an extra switch refresh 45 000 ms later, on top of the 10 000 ms
                        // cycle. This lets the switch show whether the dial actually changed
                        // HAS_REDIRECTED.
                        mainHandler.postDelayed(switchPollTask, 45000)
                    } else {
                        showMessage(
                            getString(R.string.phone_provider_mandatory)
                        )

                        swtch.isChecked = false
                    }

                } else {
                    // Turning the switch off mirrors the on branch. With a number, it deactivates
                    // at once, without a premium check, and polls after 45 seconds. Without a
                    // number, a message is shown and the switch goes back on.
                    val providerString = AppPreferences.sharedPreferences
                        .getString("PROVIDER", null)

                    val provider: Provider = if (providerString != null) {
                        val type = AppPreferences.ProviderTypeToken().type
                        Gson().fromJson(providerString, type)
                    } else {
                        Provider("Default", "**21*", "#", "##21#")
                    }

                    val number = AppPreferences.sharedPreferences
                        .getString("REDIRECT_NUMBER", null)
                    if (number != null) {
                        ForwardingDialer.deactivateForwarding(this)
                        mainHandler.postDelayed(switchPollTask, 45000)
                    } else {
                        showMessage(
                            getString(R.string.phone_provider_mandatory)
                        )
                        swtch.isChecked = true
                    }


                }
            } else {
                // Without the permissions, the toggle is undone and CALL_PHONE, READ_CONTACTS and
                // READ_PHONE_STATE are requested under code 1002, which onRequestPermissionsResult
                // handles.
                swtch.isChecked = !swtch.isChecked

                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE
                    ), 1002
                )


            }
        }
        (findViewById(R.id.seek_txt) as CheckBox).setOnCheckedChangeListener(
            CompoundCheckListener(
                2,
                this
            )
        )

        (findViewById(R.id.seek_txt) as CheckBox).isChecked =
            AppPreferences.shouldForwardOnShutdown()
        (findViewById(R.id.battery_seek) as SeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Saves every change and shows the value with a percent sign; for example, 35 gives
            // "35%". This includes the programmatic change when onCreate sets progress from the
            // stored level below. SeekBar calls this only when progress actually changes, so a
            // stored level equal to the current progress writes nothing.
            override fun onProgressChanged(seekBar: SeekBar?, level: Int, fromUser: Boolean) {
                AppPreferences.sharedPreferences.edit().putInt(
                    "DEVICE_BATTERY_LEVEL_TO_STARRT_FORWARDING", level
                ).apply()
                (findViewById(R.id.battery_seek_val) as TextView).text = level.toString() + "%"

            }

            // Touch tracking needs no action, because each change is saved as it happens.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        (findViewById(R.id.battery_seek_val) as TextView).text =
            AppPreferences.getStartForwardingBatteryLevel().toString() + "%"
        (findViewById(R.id.battery_seek) as SeekBar).progress =
            AppPreferences.getStartForwardingBatteryLevel()
        // The handler must exist before anything posts switchPollTask. The first run is posted now
        // and starts the 10-second cycle.
        mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(switchPollTask)
        // The status banner stays open while forwarding is recorded as active, and closes itself
        // otherwise.
        if (AppPreferences.hasRedirected()) {
            showStatusMessage(
                getString(R.string.forwarding_success),
                shouldAutoClose = false
            )
        } else {
            showStatusMessage(
                getString(R.string.forwarding_error),
                shouldAutoClose = true
            )
        }
        // Draws the schedule rows and highlights the weekdays that have at least one slot.
        refreshScheduleList()
        (findViewById(R.id.subscription) as ImageView).setOnClickListener(
            ActionClickListener(
                0, this
            )
        )
        (findViewById(R.id.addwifi) as ImageView).setOnClickListener(
            ActionClickListener(
                1, this
            )
        )
        // Its check is queued on the main looper, so it runs after the billing flag below is
        // stored.
        refreshSubscriptionDaysLeft()

        // The flag is reset before the query, so a subscription that is no longer listed ends as
        // false.
        AppPreferences.sharedPreferences.edit()
            .putBoolean("USER_IS_SUBSCRIBED", false).apply()

        // Synchronous query of subscription purchases. A null purchasesList leaves the flag false.
        val result = billingClient!!.queryPurchases("subs")

        result.purchasesList?.let {

            for (purchase in it) {
                // Only the product id "premium_subscription" sets the flag, from purchase.a();
                // other subscriptions are ignored.
                if (purchase.c.optString("productId") == "premium_subscription") {
                    AppPreferences.sharedPreferences.edit().putBoolean(
                        "USER_IS_SUBSCRIBED", purchase.a()
                    ).apply()
                }
            }
        }
        // Also queued on the main looper, so it sees the flag written above.
        CoroutineScope(Dispatchers.Main).launch { updateSubscriptionVisibility() }
        saveGoogleAccountEmail()
        // add wifi list management
        if (!wifiManager.isWifiEnabled()) {
            // Wi-Fi is switched on so that scan results can reach the receiver registered next.
            wifiManager.setWifiEnabled(true)
        }
        scanResultsReceiver = ScanResultsReceiver(this, this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // Listens only for SCAN_RESULTS_AVAILABLE_ACTION. The guarded unregister in onDestroy
        // matches this registration.
        registerReceiver(scanResultsReceiver, intentFilter)
        // The Wi-Fi and busy-SMS lists are drawn from their saved JSON before their controls are
        // wired.
        refreshWifiList()
        refreshBusySmsList()
        findViewById<ImageView>(R.id.add_more_sms_receiver).setOnClickListener(
            ActionClickListener(2, this)
        )

        ((findViewById(R.id.on_off_sms_busy)) as SwitchCompat).isChecked = AppPreferences
            .sharedPreferences.getBoolean(
                "BUSY_MODE_ACTIVATED", false
            )
        ((findViewById(R.id.on_off_sms_busy)) as SwitchCompat).setOnCheckedChangeListener(
            CompoundCheckListener(
                0,
                this
            )
        )
        ((findViewById(R.id.send_to_caller)) as CheckBox).isChecked =
            AppPreferences.sharedPreferences.getBoolean(
                "SEND_BUSY_SMS_TO_CALLER",
                false
            )
        ((findViewById(R.id.send_to_caller)) as CheckBox).setOnCheckedChangeListener(
            CompoundCheckListener(
                1,
                this
            )
        )
        findViewById<ImageView>(R.id.add_more_memo).setOnClickListener(
            ActionClickListener(
                3,
                this
            )
        )
        // Draws the memo rows from ALL_MEMOS. showMemoDialog calls it again after each save.
        refreshMemoList()
        (findViewById(R.id.sms_content) as EditText).addTextChangedListener(
            SmsContentTextWatcher()
        )


        (findViewById(R.id.hide_notifications) as TextView).setOnClickListener(
            ActionClickListener(4, this)
        )


        (findViewById(R.id.contact_us_whatsapp) as TextView).setOnClickListener(
            ActionClickListener(5, this)
        )

        (findViewById(R.id.contact_us_mail) as TextView).setOnClickListener(
            ActionClickListener(6, this)
        )

        (findViewById(R.id.rate_app) as TextView).setOnClickListener(
            ActionClickListener(7, this)
        )


        (findViewById(R.id.subsb) as TextView).setOnClickListener(
            ActionClickListener(8, this)
        )

        (findViewById(R.id.setting) as TextView).setOnClickListener(
            ActionClickListener(9, this)
        )

    }

    /**
     * Only request 1002 is handled. Fewer results than requested permissions, or any denial, shows
     * a warning. When all are granted, the account mail is stored and AllTaskService is started
     * the same way as in onCreate.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1002 -> {
                if (grantResults.size < permissions.size || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    showMessage(getString(R.string.permission_warning))

                } else {
                    saveGoogleAccountEmail()
                    val callIntent = Intent(applicationContext, AllTaskService::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(callIntent)
                    } else {
                        startService(callIntent)
                    }
                }
                return
            }
        }
    }

    /**
     * Marks the activity paused, so showSubscriptionDialog defers instead of committing the
     * fragment.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * Drops every pending post of switchPollTask, so it no longer touches the destroyed views. The
     * receiver may already have unregistered itself, in which case unregisterReceiver throws
     * IllegalArgumentException, which is caught below.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacks(switchPollTask)
        try {
            unregisterReceiver(scanResultsReceiver)
        } catch (e: IllegalArgumentException) {
            // already unregistered by its first scan result
        }
    }

    /**
     * Fragments are resumed at this point, so committing the deferred dialog is allowed. The
     * pending flag is cleared before showing, so the dialog appears only once.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        isPaused = false

        // Show the dialog if it was pending
        if (resumeDialogPending) {
            resumeDialogPending = false
            showSubscriptionDialog()
        }
    }

    /**
     * Handles a click on a weekday label and needs REDIRECT_NUMBER; without it, it shows a message
     * and returns. The view id picks the Calendar day constant and the dialog title. On validate,
     * WeeklyAlarmScheduler sets two weekly alarms, one at the end time with code 2 and one at the
     * start time with code 1. The slot is then appended to FORWARDING_SCHEDULES and the list is
     * redrawn.
     */
    fun selectSlot(view: View) {
        val providerString = AppPreferences.sharedPreferences
            .getString("PROVIDER", null)

        val provider: Provider = if (providerString != null) {
            val type = AppPreferences.ProviderTypeToken().type
            Gson().fromJson(providerString, type)
        } else {
            Provider("Default", "**21*", "#", "##21#")
        }

        val number = AppPreferences.sharedPreferences
            .getString("REDIRECT_NUMBER", null)

        if (number != null) {
            val builder = AlertDialog.Builder(
                this, R.style.myFullscreenAlertDialogStyle
            )
            // Get the layout inflater
            val d = this.getLayoutInflater().inflate(
                R.layout.time_slot_picker, null
            )
            val day: Int = when (view.id) {

                findViewById<TextView>(R.id.monday).id -> {
                    (d.findViewById(R.id.title) as TextView).text = getString(R.string.monday_full)
                    Calendar.MONDAY
                }

                findViewById<TextView>(R.id.tuesday).id -> {
                    (d.findViewById(R.id.title) as TextView).text = getString(R.string.tuesday_full)
                    Calendar.TUESDAY
                }

                findViewById<TextView>(R.id.wednesday).id -> {
                    (d.findViewById(R.id.title) as TextView).text = getString(R.string.wednesday_full)
                    Calendar.WEDNESDAY
                }

                findViewById<TextView>(R.id.thursday).id -> {
                    (d.findViewById(R.id.title) as TextView).text = getString(R.string.thursday_full)
                    Calendar.THURSDAY
                }

                findViewById<TextView>(R.id.friday).id -> {
                    (d.findViewById(R.id.title) as TextView).text = getString(R.string.friday_full)
                    Calendar.FRIDAY
                }

                findViewById<TextView>(R.id.saturday).id -> {
                    (d.findViewById(R.id.title) as TextView).text = getString(R.string.saturday_full)
                    Calendar.SATURDAY
                }

                findViewById<TextView>(R.id.sunday).id -> {
                    (d.findViewById(R.id.title) as TextView).text = getString(R.string.sunday_full)
                    Calendar.SUNDAY
                }

                // Unknown views keep Monday and the layout's own title
                else -> {
                    Calendar.MONDAY
                }
            }


            (d.findViewById(R.id.start) as TimePicker).setIs24HourView(true)
            (d.findViewById(R.id.end) as TimePicker).setIs24HourView(true)
            builder.setView(d)

            builder.setPositiveButton(this.getString(R.string.validate),
                DialogInterface.OnClickListener { dialog, id ->
                    val list: MutableList<Schedule>
                    val schedulesString =
                        AppPreferences.sharedPreferences.getString("FORWARDING_SCHEDULES", null)

                    // Existing slots are kept and the new one is appended, so adding the same slot
                    // twice stores it twice.
                    list = if (schedulesString != null) {
                        Gson().fromJson(
                            schedulesString,
                            ScheduleListTypeToken().type
                        )
                    } else {
                        mutableListOf()
                    }

                    // TimePicker.hour and minute exist from API 23. Older versions read the
                    // deprecated currentHour and currentMinute, which return the same values.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WeeklyAlarmScheduler.scheduleWeeklyAlarm(
                            this,
                            day,
                            (d.findViewById(R.id.end) as TimePicker).hour,
                            (d.findViewById(R.id.end) as TimePicker).minute, 2
                        );
                        WeeklyAlarmScheduler.scheduleWeeklyAlarm(
                            this,
                            day,
                            (d.findViewById(R.id.start) as TimePicker).hour,
                            (d.findViewById(R.id.start) as TimePicker).minute, 1
                        );
                        list.add(
                            Schedule(
                                day,
                                (d.findViewById(R.id.start) as TimePicker).hour,
                                (d.findViewById(R.id.start) as TimePicker).minute,
                                (d.findViewById(R.id.end) as TimePicker).hour,
                                (d.findViewById(R.id.end) as TimePicker).minute
                            )
                        )

                    } else {
                        @Suppress("DEPRECATION")
                        WeeklyAlarmScheduler.scheduleWeeklyAlarm(
                            this,
                            day,
                            (d.findViewById(R.id.end) as TimePicker).currentHour,
                            (d.findViewById(R.id.end) as TimePicker).currentMinute,
                            2
                        );
                        @Suppress("DEPRECATION")
                        WeeklyAlarmScheduler.scheduleWeeklyAlarm(
                            this,
                            day,
                            (d.findViewById(R.id.start) as TimePicker).currentHour,
                            (d.findViewById(R.id.start) as TimePicker).currentMinute,
                            1
                        );
                        @Suppress("DEPRECATION")
                        list.add(
                            Schedule(
                                day,
                                (d.findViewById(R.id.start) as TimePicker).currentHour,
                                (d.findViewById(R.id.start) as TimePicker).currentMinute,
                                (d.findViewById(R.id.end) as TimePicker).currentHour,
                                (d.findViewById(R.id.end) as TimePicker).currentMinute
                            )
                        )
                    }
                    // The whole list is written back as JSON, and refreshScheduleList redraws it
                    // from that value.
                    val jSON = Gson().toJson(list)
                    AppPreferences.sharedPreferences.edit()
                        .putString(
                            "FORWARDING_SCHEDULES", jSON
                        )
                        .apply()
                    refreshScheduleList()
                    dialog.dismiss()

                })


            builder.setNegativeButton(
                getString(R.string.fermer),
                DismissClickListener
            )
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        } else {
            showMessage(
                getString(R.string.phone_provider_mandatory)
            )

            return
        }


    }

    /**
     * GONE also frees the bar's layout space, unlike INVISIBLE.
     */
    fun hideProgressBar() {
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.GONE
    }

    /**
     * Rebuilds the busy-mode SMS rows from BUSY_SMS_LIST. The container is cleared first, so
     * repeated calls do not duplicate rows. Each stored number gets a row with its day label
     * hidden and a delete listener bound to that number.
     */
    fun refreshBusySmsList() {
        findViewById<LinearLayout>(R.id.busy_mode_sms_list).removeAllViews()
        val inflater = LayoutInflater.from(this)
        val phoneNumbersString =
            AppPreferences.sharedPreferences.getString("BUSY_SMS_LIST", null)

        var origData: MutableList<String> = if (phoneNumbersString != null) {
            val type = StringListTypeToken().type
            Gson().fromJson(phoneNumbersString, type)
        } else {
            mutableListOf<String>()
        }
        origData.forEach {
            val iv = inflater.inflate(R.layout.simple_item_with_trash, null, false)
            (iv.findViewById(R.id.title) as TextView).text = it
            (iv.findViewById(R.id.day) as TextView).visibility = View.GONE
            iv.findViewById<ImageView>(R.id.delete).setOnClickListener(
                BusySmsDeleteListener(
                    it,
                    this, inflater
                )
            );
            findViewById<LinearLayout>(R.id.busy_mode_sms_list).addView(iv)
        }
    }

    /**
     * Rebuilds the saved Wi-Fi rows from FORWARDING_WIFIS the same way. The container is cleared
     * first, and each name gets its own delete listener.
     */
    fun refreshWifiList() {
        findViewById<LinearLayout>(R.id.wifis).removeAllViews()
        val inflater = LayoutInflater.from(this)
        val wifisString =
            AppPreferences.sharedPreferences.getString("FORWARDING_WIFIS", null)

        var origData: MutableList<String> = if (wifisString != null) {
            val type = SavedStringListTypeToken().type
            Gson().fromJson(wifisString, type)
        } else {
            mutableListOf<String>()
        }

        origData.forEach {

            val iv = inflater.inflate(R.layout.simple_item_with_trash, null, false)
            (iv.findViewById(R.id.title) as TextView).text = it
            (iv.findViewById(R.id.day) as TextView).visibility = View.GONE
            iv.findViewById<ImageView>(R.id.delete).setOnClickListener(
                WifiDeleteListener(
                    it,
                    this, inflater
                )
            );
            findViewById<LinearLayout>(R.id.wifis).addView(iv)
        }
    }

    /**
     * Rebuilds the memo rows from ALL_MEMOS. Each row shows the memo's number and gets two
     * MemoClickListener instances bound to that memo: code 0 on the memo_day icon and code 1 on
     * the trash icon.
     */
    fun refreshMemoList() {
        findViewById<LinearLayout>(R.id.add_memo_ll).removeAllViews()
        val inflater = LayoutInflater.from(this)
        val memosString =
            AppPreferences.sharedPreferences.getString("ALL_MEMOS", null)

        var origData: MutableList<Memo> = if (memosString != null) {
            val type = MemoListTypeToken().type
            Gson().fromJson(memosString, type)
        } else {
            mutableListOf<Memo>()
        }

        origData.forEach {

            val iv = inflater.inflate(R.layout.memo_item_with_trash, null, false)
            (iv.findViewById(R.id.title) as TextView).text = it.number
            iv.findViewById<ImageView>(R.id.memo_day).setOnClickListener(
                MemoClickListener(
                    0,
                    it,
                    this, inflater
                )
            );
            iv.findViewById<ImageView>(R.id.delete).setOnClickListener(
                MemoClickListener(
                    1,
                    it,
                    this, inflater
                )
            );

            findViewById<LinearLayout>(R.id.add_memo_ll).addView(iv)
        }
    }

    /**
     * Resets all seven weekday labels to black, then draws one row per stored schedule. Rows are
     * sorted by ScheduleComparator on a copy, so the stored order is unchanged. Each row shows the
     * padded range, for example 9, 5, 17, 30 gives "09:05 - 17:30", plus the short day name, and
     * that day's label is highlighted.
     */
    fun refreshScheduleList() {
        findViewById<LinearLayout>(R.id.schedules).removeAllViews()
        findViewById<TextView>(R.id.monday).setBackgroundColor(resources.getColor(R.color.black))
        findViewById<TextView>(R.id.tuesday).setBackgroundColor(resources.getColor(R.color.black))
        findViewById<TextView>(R.id.wednesday).setBackgroundColor(resources.getColor(R.color.black))
        findViewById<TextView>(R.id.thursday).setBackgroundColor(resources.getColor(R.color.black))
        findViewById<TextView>(R.id.friday).setBackgroundColor(resources.getColor(R.color.black))
        findViewById<TextView>(R.id.saturday).setBackgroundColor(resources.getColor(R.color.black))
        findViewById<TextView>(R.id.sunday).setBackgroundColor(resources.getColor(R.color.black))
        val inflater = LayoutInflater.from(this)
        val schedulesString =
            AppPreferences.sharedPreferences.getString("FORWARDING_SCHEDULES", null)

        val origListData: MutableList<Schedule> = if (schedulesString != null) {
            val type = ScheduleListTypeToken().type
            Gson().fromJson(schedulesString, type)
        } else {
            mutableListOf<Schedule>()
        }
        origListData.sortedWith(ScheduleComparator()).forEach {

            val iv = inflater.inflate(R.layout.simple_item_with_trash, null, false)
            (iv.findViewById(R.id.title) as TextView).text = padTwoDigits(it.startHour) + ":" +
                    padTwoDigits(it.startMinute) + " - " + padTwoDigits(it.endHour) + ":" +
                    padTwoDigits(it.endMinute)
            // A day value outside Monday to Sunday gets no day name and no highlight.
            when (it.day) {
                Calendar.MONDAY -> {
                    (iv.findViewById(R.id.day) as TextView).text = getString(R.string.monday)
                    findViewById<TextView>(R.id.monday).setBackgroundColor(
                        resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.monday).setTextColor(
                        resources.getColor(
                            android.R.color.white
                        )
                    )
                }

                Calendar.TUESDAY -> {
                    (iv.findViewById(R.id.day) as TextView).text = getString(R.string.tuesday)
                    findViewById<TextView>(R.id.tuesday).setBackgroundColor(
                        resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.tuesday).setTextColor(
                        resources.getColor(
                            android.R.color.white
                        )
                    )
                }

                Calendar.WEDNESDAY -> {
                    (iv.findViewById(R.id.day) as TextView).text = getString(R.string.wednesday)
                    findViewById<TextView>(R.id.wednesday).setBackgroundColor(
                        resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.wednesday).setTextColor(
                        resources.getColor(
                            android.R.color.white
                        )
                    )
                }

                Calendar.THURSDAY -> {
                    (iv.findViewById(R.id.day) as TextView).text = getString(R.string.thursday)
                    findViewById<TextView>(R.id.thursday).setBackgroundColor(
                        resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.thursday).setTextColor(
                        resources.getColor(
                            android.R.color.white
                        )
                    )
                }

                Calendar.FRIDAY -> {
                    (iv.findViewById(R.id.day) as TextView).text = getString(R.string.friday)
                    findViewById<TextView>(R.id.friday).setBackgroundColor(
                        resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.friday).setTextColor(
                        resources.getColor(
                            android.R.color.white
                        )
                    )
                }

                Calendar.SATURDAY -> {
                    (iv.findViewById(R.id.day) as TextView).text = getString(R.string.saturday)
                    findViewById<TextView>(R.id.saturday).setBackgroundColor(
                        resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.saturday).setTextColor(
                        resources.getColor(
                            android.R.color.white
                        )
                    )
                }

                Calendar.SUNDAY -> {
                    (iv.findViewById(R.id.day) as TextView).text = getString(R.string.sunday)
                    findViewById<TextView>(R.id.sunday).setBackgroundColor(
                        resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.sunday).setTextColor(
                        resources.getColor(
                            android.R.color.white
                        )
                    )
                }
            }
            // The delete listener is bound to this schedule object together with the activity and
            // inflater.
            iv.findViewById<ImageView>(R.id.delete).setOnClickListener(
                ScheduleDeleteListener(
                    it,
                    this, inflater
                )
            );
            findViewById<LinearLayout>(R.id.schedules).addView(iv)
        }
    }

    companion object {

        const val READ_REQUEST_CODE = 0

        /**
         * Builds a Wi-Fi picker from scan results sorted by ScanLevelComparator. The SSID labels
         * and the list given to WifiSelectListener share that order, so the clicked index matches
         * its scan result. An empty map shows a dialog with only the close button.
         */
        @JvmStatic
        fun showWifiPickerDialog(
            mainActivity: MainActivity,
            context: Context,
            scanResults: HashMap<String, ScanResult>
        ) {

            val wifiScanList: List<ScanResult> = ArrayList(scanResults.values).sortedWith(
                ScanLevelComparator()
            )

            var listData: MutableList<CharSequence> = mutableListOf()
            // Each row shows its SSID exactly as the scan reported it.
            wifiScanList.forEach { listData.add(it.SSID) }
            val builder =
                AlertDialog.Builder(context, R.style.myFullscreenAlertDialogStyle)

            builder.setItems(listData.toTypedArray(),
                WifiSelectListener(
                    mainActivity,
                    wifiScanList
                )
            )

            builder.setNegativeButton(
                mainActivity.getString(R.string.close),
                DismissClickListener
            )
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        }
    }

}
