// Stand-in for RevenueCat's EntitlementInfo: active until its expiration date.
package com.revenuecat.purchases;

import java.util.Date;

public class EntitlementInfo {

    private final Date expirationDate;

    EntitlementInfo(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isActive() {
        return expirationDate.after(new Date());
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
