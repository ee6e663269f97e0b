/*
 * One used coupon as stored: its duration, issuer and name, keyed by uid.
 */
package com.lannotix.callforwarding.saveusedcoupon.model

data class Coupon(
    var uid: Long = 0,
    var duration: Int = 0,
    var provider: String? = null,
    var name: String? = null
)
