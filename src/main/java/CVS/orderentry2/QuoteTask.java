/*
 * Abstract task run through execute; its constructor requires a non-null manager but keeps none.
 */
package CVS.orderentry2;

import java.util.Objects;

abstract class QuoteTask {
    public abstract void execute();

    QuoteTask(AccountStatusManager accountManager) {
        Objects.requireNonNull(accountManager);
    }
}
