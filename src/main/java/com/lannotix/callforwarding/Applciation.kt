/*
 * Sets up the shared state before any screen opens: the static instance, the preferences file
 * behind AppPreferences, the Parse client and the Room database.
 */
package com.lannotix.callforwarding

import android.app.Application
import android.content.Context
import androidx.room.Room
import app.callforwarding.AppPreferences
import app.callforwarding.DateHelper
import com.parse.Parse
import kotlinx.coroutines.runBlocking

class Applciation : Application() {

    /**
     * Stays null until initialize builds it.
     */
    private var database: AppDatabase? = null

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because initialize and every static getter go through app.
        app = this
        AppPreferences.sharedPreferences = getSharedPreferences("callforwarding", Context.MODE_PRIVATE)
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build()
        )
        // The database must exist before the trial step below, which works on the saved
        // subscription.
        initialize()
        // Starts the 72-hour trial on first run; an existing end date is kept as it is.
        runBlocking { DateHelper.updateSubscriptionEndDate("") }
    }

    companion object {
        private lateinit var app: Applciation

        @JvmStatic
        fun instance(): Applciation = app

        @JvmStatic
        fun getInstance(): Applciation = app

        @JvmStatic
        fun getAppContext(): Context = app.applicationContext

        @JvmStatic
        @Synchronized
        fun initialize() {
            if (app.database == null) {
                app.database = Room.databaseBuilder(app, AppDatabase::class.java, "callforwarding.db").build()
            }
        }

        @JvmStatic
        fun getDatabase(): AppDatabase {
            initialize()
            // Never null here, because the initialize call just above builds the database on its
            // first run.
            return app.database!!
        }
    }
}
