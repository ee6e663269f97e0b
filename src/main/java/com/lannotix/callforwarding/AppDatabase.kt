/*
 * The Room database that gives access to the subscription and used-coupon tables through their
 * DAOs. Applciation builds it.
 */
package com.lannotix.callforwarding

import androidx.room.RoomDatabase
import com.lannotix.callforwarding.saveusedcoupon.dao.CouponDao
import com.lannotix.callforwarding.usersubscription.dao.SubscriptionDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun subscriptionDao(): SubscriptionDao

    abstract fun couponDao(): CouponDao
}
