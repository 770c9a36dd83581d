/*
 * Pairs an account description with the checked state shown by the list renderer. Its text is the
 * account's own text, or an empty string once release has cleared the account.
 */
package CVS.accounts.combo;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;

class AccountItem extends LifecycleObject {

    boolean selected;

    AccountDescription account;

    AccountItem(AccountsList accountsList, AccountDescription account, boolean selected) {
        super();
        this.account = account;
        this.selected = selected;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        account = null;
    }

    @Override
    public String toString() {
        if (account == null) return "";
        return account.toString();
    }

}
