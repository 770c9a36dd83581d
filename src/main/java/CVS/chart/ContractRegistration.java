/*
 * Keeps one contract registered with a controller's series style and listens to the quote model
 * that registration returns. The constructor registers at once. unregisterContract and
 * registerContract let the controller drop and restore the registration without replacing this
 * object, and release unregisters for good. A 'ctr' key in an update triggers the controller's
 * onContractChanged. The field insert, delete and replace callbacks are ignored.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ConsoleLogger;

import java.util.Objects;

class ContractRegistration extends LifecycleObject implements SyntheticQuoteListener {
    private Contract contract;
    /**
     * Quote model from the last successful register call. Null means not registered.
     */
    private QuoteModel dataSet;
    /**
     * Console logging of register and unregister is on only in GUI mode.
     */
    private boolean debugLogging = CVSApplication.isGuiMode();
    final AbstractChartController controller;

    public ContractRegistration(final AbstractChartController controller, Contract contract) {
        super();
        this.controller = Objects.requireNonNull(controller);
        this.contract = contract;
        registerContract();
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        unregisterContract();
        super.release();
    }

    public Contract getContract() {
        return contract;
    }

    /**
     * Does nothing while registered. If register returns null, nothing is listened to and the next
     * call tries again.
     */
    public void registerContract() {
        if (dataSet != null) return;
        if (debugLogging) {
            // The pooled builder is recycled after printing and must not be used after that.
            StringBuilder logger = CVS.util.StringBuilderPool.borrow();
            logger.append("[.]CHART-CM: registering contract: ").append(contract);
            ConsoleLogger.println(logger.toString());
            CVS.util.StringBuilderPool.recycle(logger);
        }
        dataSet = controller.getSeriesStyle().register(contract);
        if (dataSet != null) {
            dataSet.addListener(this);
        }
    }

    /**
     * Stops listening before unregistering, using the contract given at construction.
     */
    public void unregisterContract() {
        if (dataSet != null) {
            if (debugLogging) {
                StringBuilder logger = CVS.util.StringBuilderPool.borrow();
                logger.append("[.]CHART-CM: unregistering contract: ").append(dataSet.getUnderlying());
                ConsoleLogger.println(logger.toString());
                CVS.util.StringBuilderPool.recycle(logger);
            }
            dataSet.removeListener(this);
            dataSet = null;
            controller.getSeriesStyle().unregister(contract);
        }
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel source, ObjectListView updates) {
        if (updates.indexOf("ctr") >= 0) {
            controller.onContractChanged();
        }
    }

    @Override
    public void onFieldInserted(QuoteModel source, String updatedField, double newValue, long timestamp, int totalSampleCount) {
    }

    @Override
    public void onFieldDeleted(QuoteModel source, String updatedField, double oldValue, long timestamp, int totalSampleCount) {
    }

    @Override
    public void onFieldReplaced(QuoteModel source, String updatedField, double oldValue, double newValue, long timestamp, int totalSampleCount) {
    }
}
