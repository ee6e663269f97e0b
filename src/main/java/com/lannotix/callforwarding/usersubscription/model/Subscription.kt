/*
 * One subscription period, with its dates held as formatted strings.
 */
package com.lannotix.callforwarding.usersubscription.model

data class Subscription(
    var uid: Long = 0,
    var startDate: String? = null,
    var endDate: String? = null
)
