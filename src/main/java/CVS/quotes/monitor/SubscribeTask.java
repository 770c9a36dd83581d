/*
 * Posted task that creates the price monitor's indicator subscription when its context runs it.
 */
package CVS.quotes.monitor;

import CVS.util.RunnableTask;

class SubscribeTask extends RunnableTask {

    final PriceMonitor owner;

    SubscribeTask(PriceMonitor scopeParam_OuterClass) {
        super();

        owner = scopeParam_OuterClass;
    }

    @Override
    protected void execute() {
        owner.subscribe();
    }
}
