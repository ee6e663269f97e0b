/*
 * Keeps a foreground service running so that phone events are handled while no screen is open.
 * onCreate sets up its notification, the two receivers and the phone listener, and onDestroy
 * removes all three. The listener copies the network's forwarding indicator into HAS_REDIRECTED.
 * For each ringing call with a known number, it first shows the stored memo for that caller and
 * then sends busy-mode SMS. Memos, recipients and the SMS text all come from shared preferences,
 * stored by the main screen's listeners as Gson JSON lists.
 */
package com.lannotix.callforwarding

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import android.telephony.PhoneStateListener
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import app.callforwarding.AppPreferences
import app.callforwarding.BatteryLevelReceiver
import app.callforwarding.Memo
import app.callforwarding.MemoListTypeToken
import app.callforwarding.MemoView
import app.callforwarding.PermissionChecker
import app.callforwarding.StringListTypeToken
import app.callforwarding.WifiConnectionReceiver
import com.google.gson.Gson

/**
 * Foreground service started once the phone permissions are granted. It registers the battery and
 * Wi-Fi receivers and listens to the phone: the network's call-forwarding indicator, and incoming
 * calls (memo shown over other apps, busy-mode SMS).
 */
class AllTaskService : Service() {

    /**
     * The receivers are held as fields so that onDestroy can unregister the very instances
     * registered in onCreate.
     */
    private val batteryLevelReceiver = BatteryLevelReceiver()
    private val wifiConnectionReceiver = WifiConnectionReceiver()

    private val phoneStateListener = object : PhoneStateListener() {
        // The indicator reports what the network says, so HAS_REDIRECTED follows forwarding
        // whichever way it was set.
        override fun onCallForwardingIndicatorChanged(cfi: Boolean) {
            AppPreferences.sharedPreferences.edit().putBoolean(AppPreferences.HAS_REDIRECTED, cfi).apply()
        }

        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            // Only the ringing state counts. A withheld number, null or empty, gets neither a memo
            // nor an SMS.
            if (state == TelephonyManager.CALL_STATE_RINGING && !phoneNumber.isNullOrEmpty()) {
                showMemo(phoneNumber)
                sendBusySms(phoneNumber)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from Android O on; older versions use the builder
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setSmallIcon(R.drawable.ic_launcher)
            .build()
        // A service started in the foreground must call startForeground promptly, so this comes
        // before the receivers are registered.
        startForeground(NOTIFICATION_ID, notification)

        registerReceiver(batteryLevelReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val wifiFilter = IntentFilter()
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        registerReceiver(wifiConnectionReceiver, wifiFilter)
        (getSystemService(TELEPHONY_SERVICE) as TelephonyManager).listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR or PhoneStateListener.LISTEN_CALL_STATE
        )
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * and its registrations again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * The service is only started, never bound, so binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        (getSystemService(TELEPHONY_SERVICE) as TelephonyManager).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        unregisterReceiver(batteryLevelReceiver)
        unregisterReceiver(wifiConnectionReceiver)
        super.onDestroy()
    }

    private fun showMemo(caller: String) {
        // With no saved memos there is nothing to show.
        val memosString = AppPreferences.sharedPreferences.getString("ALL_MEMOS", null) ?: return
        val memos: ArrayList<Memo> = Gson().fromJson(memosString, MemoListTypeToken().type)
        // PhoneNumberUtils.compare matches numbers loosely, ignoring formatting, and the first
        // matching memo wins. A caller without a memo sees nothing.
        val memo = memos.firstOrNull { PhoneNumberUtils.compare(it.number, caller) } ?: return
        // Without the draw-over-other-apps permission the overlay can't be added, so the memo is
        // skipped without any message.
        if (!Settings.canDrawOverlays(this)) {
            return
        }
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val memoView = MemoView(this)
        memoView.setDefaultValue(memo.message ?: "")
        // The view removes itself from the window manager when its listener fires.
        memoView.setListner { windowManager.removeView(memoView) }
        windowManager.addView(
            memoView,
            WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        )
    }

    private fun sendBusySms(caller: String) {
        val pref = AppPreferences.sharedPreferences
        val text = pref.getString(BUSY_SMS_CONTENT, null)
        // Sends only when busy mode is on, a non-empty text is saved and SMS permission is held.
        if (!pref.getBoolean("BUSY_MODE_ACTIVATED", false) || text.isNullOrEmpty() ||
            !PermissionChecker().hasSmsPermissions(this)
        ) {
            return
        }
        // A missing recipient list starts empty, so only the caller can then be messaged.
        val numbers: ArrayList<String> = pref.getString("BUSY_SMS_LIST", null)
            ?.let { Gson().fromJson(it, StringListTypeToken().type) } ?: arrayListOf()
        // The caller is added at most once. For example, with the list [A] and the option on,
        // caller B makes messages go to A and B, while caller A gets just one.
        if (pref.getBoolean("SEND_BUSY_SMS_TO_CALLER", false) && !numbers.contains(caller)) {
            numbers.add(caller)
        }
        @Suppress("DEPRECATION")
        val smsManager = SmsManager.getDefault()
        // No sent or delivery intents are passed, so the outcome of each message is not tracked.
        numbers.forEach { smsManager.sendTextMessage(it, null, text, null, null) }
    }

    companion object {
        /**
         * Public so that SmsContentTextWatcher writes the same key this service reads.
         */
        const val BUSY_SMS_CONTENT = "BUSY_SMS_CONTENT"
        private const val CHANNEL_ID = "all_tasks"
        private const val NOTIFICATION_ID = 1
    }
}
