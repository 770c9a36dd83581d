/*
 * Background request that polls every 100 ms for the application's active window and then
 * subscribes the quote subscriber to it. The owner is taken from the first subscriber, which must
 * be non-null.
 */
package CVS.quotes;

import CVS.CVSApplication;

import java.util.Objects;

class StartupThread extends DataSourceRequest {
    StartupThread(Subscriber subscriber, Subscriber quoteSubscriber) {
        super(Objects.requireNonNull(subscriber).owner, quoteSubscriber);
    }

    @Override
    public void doWork() {
        CVSApplication app = CVSApplication.getInstance();
        // Wait until the application window is available; stop waiting if interrupted.
        while (app.getActiveWindow2() == null) {
            try {
                sleep(100);
            } catch (Throwable th) {
                break;
            }
        }

        Subscriber quoteSubscriber = getSubscriber();
        // If no quote subscriber was given, nothing is subscribed.
        if (quoteSubscriber == null) {
            return;
        }

        quoteSubscriber.subscribe(app.getActiveWindow2(), true);
    }
}
