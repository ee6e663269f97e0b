/*
 * Access to the used-coupon table: list, insert and delete.
 */
package com.lannotix.callforwarding.saveusedcoupon.dao;

import com.lannotix.callforwarding.saveusedcoupon.model.Coupon;

import java.util.List;

public interface CouponDao {
    List<Coupon> getAll();

    void insertAll(Coupon coupon);

    void delete(Coupon coupon);
}
