/*
 * Process-wide holder for a single entitlement object, filled by the PRO mode check and read back
 * later. Access goes through getInstance and synchronized accessors, so threads see the latest
 * value.
 */
package com.aldavio.clientstartup.factset;

public class FactSetEntitlementManager {

    private FactSetEntitlement fsEntitlement;

    private static FactSetEntitlementManager instance = new FactSetEntitlementManager();

    private FactSetEntitlementManager() {
    }

    public synchronized void setFactSetEntitlement(FactSetEntitlement fsEntitlement) {
        this.fsEntitlement = fsEntitlement;
    }

    public static FactSetEntitlementManager getInstance() {
        return instance;
    }

    public synchronized FactSetEntitlement getFactSetEntitlement() {
        return instance.fsEntitlement;
    }
}
