package CVS.orderentry2;

import java.util.Objects;

/**
 * A queued status update of one account. Two requests for the same account are equal, so the
 * account is queued once per batch (see ThrottledAccountStatus).
 */
class AccountUpdateRequest extends QuoteTask {
    private final AccountStatusManager manager;
    private final AccountDescription account;

    AccountUpdateRequest(AccountStatusManager manager, AccountDescription account) {
        super(manager);
        this.manager = manager;
        this.account = account;
    }

    @Override
    public void execute() {
        if (!manager.isReleased2()) {
            manager.updateAccount(account);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AccountUpdateRequest && Objects.equals(account, ((AccountUpdateRequest) other).account);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(account);
    }
}
