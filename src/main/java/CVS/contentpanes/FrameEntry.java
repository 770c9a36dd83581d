/*
 * Pairs a frame type name with how many open frames share it; the manager argument is only checked
 * for null, never kept.
 */
package CVS.contentpanes;

import java.util.Objects;

public class FrameEntry {

    String name;
    int count;

    public FrameEntry(SubscriptionManager2 subscriptionManager, String name, int count) {
        super();
        Objects.requireNonNull(subscriptionManager);
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return this.name;
    }
    
}
