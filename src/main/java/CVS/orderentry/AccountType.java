/*
 * Maps each account type to an account scope and back. REGULAR has no scope, so its prefix and
 * code come from passing null to the helpers. fromString falls back to REGULAR for a null string
 * or for a scope that no constant holds.
 */
package CVS.orderentry;

import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.AccountScope;

public enum AccountType {
    REGULAR(null),
    SALES(AccountScope.SALES),
    OFFICE(AccountScope.OFFICE),
    FIRM(AccountScope.FIRM),
    RISK(AccountScope.RISK),
    CUSTOM(AccountScope.CUSTOM),
    ENTIRE_BOOK(AccountScope.ENTIRE),
    TEMP(AccountScope.TEMP);

    private AccountScope accountOrigin;

    private AccountType(AccountScope origin) {
        this.accountOrigin = origin;
    }

    public String getPrefix() {
        return OrderEntryUtilities.getAccountPrefix(this.accountOrigin);
    }

    public String getCode() {
        return OeDefaults.BuySellCodec.toCode(this.accountOrigin);
    }

    public static AccountType fromString(String str) {
        if (str == null) {
            return REGULAR;
        }
        // The scopes are compared by reference, and the first match in declaration order wins. If
        // the codec returns null, REGULAR matches first because its scope is null.
        AccountScope origin = OeDefaults.BuySellCodec.toScope(str);
        AccountType[] accountTypeArr = values();
        for (AccountType account : accountTypeArr) {
            if (account.accountOrigin == origin) {
                return account;
            }
        }
        return REGULAR;
    }
}
