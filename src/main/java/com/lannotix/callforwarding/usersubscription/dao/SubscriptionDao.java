/*
 * Access to the stored subscription rows. updateEndDate changes the end date of the row with the
 * given uid, as the tests do for the trial.
 */
package com.lannotix.callforwarding.usersubscription.dao;

import com.lannotix.callforwarding.usersubscription.model.Subscription;

import java.util.List;

public interface SubscriptionDao {
    List<Subscription> getAll();

    void insertAll(Subscription... subscriptions);

    void updateEndDate(String endDate, long uid);

    void delete(Subscription subscription);
}
