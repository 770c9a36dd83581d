package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.StrategyParams;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Tells the strategy that its trading account is no longer available.
 */
class AccountUpdateTask extends Operation {
    private AccountDescription account;
    final OrderManager strategy;

    public AccountUpdateTask(OrderManager strategy, StrategyParams params, AccountDescription account) {
        super(params, TaskPhase.ACCOUNT_UNAVAILABLE);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
        this.account = account;
    }

    @Override
	public void perform() {
        strategy.handleAccountUnavailable(account);
    }
}
