/*
 * Posted task that detaches and releases the price monitor's indicator when its context runs it.
 */
package CVS.quotes.monitor;

import CVS.util.RunnableTask;

class UnsubscribeTask extends RunnableTask {

    final PriceMonitor owner;

    UnsubscribeTask(PriceMonitor scopeParam_OuterClass) {
        super();

        owner = scopeParam_OuterClass;
    }

    @Override
    protected void execute() {
        owner.unsubscribe();
    }

}
