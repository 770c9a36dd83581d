/*
 * Wraps one AccountDescription as a table row and maps a column identifier to a cell value.
 * Account gets the account's display name, and the four flag columns get ON or OFF strings; the
 * renderer, comparator and filter extractor all read cells through valueFor.
 */
package CVS.entitlements;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionLeg;

/**
 * Represents a row in the entitlements table.
 */
class EntitlementRow extends LifecycleObject {
    private AccountDescription entitlement;

    /**
     * Constructs a new EntitlementRow for the AccountDescription.
     */
    public EntitlementRow(AccountDescription entitlement) {
        this.entitlement = entitlement;
    }

    /**
     * Release this object.
     */
    @Override
    public void release() {
        if (isReleased())
            return;
        // Dropping the reference makes valueFor return null for every column after release.
        entitlement = null;
        super.release();
    }

    /**
     * Returns the value for the specified column identifier.
     */
    public Object valueFor(String columnIdentifier) {
        // Identifiers are compared by reference, so only the same string instances as these
        // literals match. An equal string built at run time falls through to null.
        AccountDescription entitlement = this.entitlement;
        if (entitlement == null)
            return null;
        else if (columnIdentifier == "Account")
            if (entitlement instanceof PositionLeg)
                return ((PositionLeg) entitlement).buildDisplayName();
            else
                return entitlement.toString();
        else if (columnIdentifier == "Trading")
            return entitlement.isTrading() ? "ON" : "OFF";
        else if (columnIdentifier == "EFP")
            return entitlement.isEfp() ? "ON" : "OFF";
        else if (columnIdentifier == "Risk")
            return entitlement.isRisk() ? "ON" : "OFF";
        else if (columnIdentifier == "Care")
            return entitlement.isCare() ? "ON" : "OFF";
        else
            return null;
    }
}
