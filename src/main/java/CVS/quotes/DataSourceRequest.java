/*
 * Base for background work items that carry either a subscriber or a provider, depending on which
 * constructor was used, and leave the other null. The owner must be non-null but is not stored.
 */
package CVS.quotes;

import java.util.Objects;

abstract class DataSourceRequest extends CVS.util.WorkerThread {
    private Subscriber subscriber;
    private Provider provider;

    public DataSourceRequest(Owner owner, Subscriber subscriber) {
        super();

        Objects.requireNonNull(owner);
        this.subscriber = subscriber;
    }

    public DataSourceRequest(Owner owner, Provider provider) {
        super();

        Objects.requireNonNull(owner);
        this.provider = provider;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public Provider getProvider() {
        return provider;
    }
}
