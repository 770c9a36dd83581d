/*
 * Timer task whose every run clears both trading-month caches of the ContractsApi it was built
 * with; that api must not be null.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

class CacheCleanupTask extends ScheduledTask {
    final ContractsApi contractsApi;

    CacheCleanupTask(ContractsApi contractsApi) {
        super();
        Objects.requireNonNull(contractsApi);
        this.contractsApi = contractsApi;
    }

    @Override
    public void execute() {
        this.contractsApi.clearTradingMonthCache();
    }
}
