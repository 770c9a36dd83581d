/*
 * Carries one deferred registerContracts call: execute passes the entry list, the contract list
 * and the stored mode to the owner, then releases both lists. The task therefore owns the lists,
 * and they must not be shared with another task.
 */
package CVS.quotes.ui;

import CVS.quotes.BidAskMode;
import CVS.util.RunnableTask;
import CVS.collections.ObjectList;

import java.util.Objects;

class RegisterContractsTask extends RunnableTask {

	final FrontQuoteProvider owner;

    private ObjectList frontContracts;
    private ObjectList backContracts;
    private BidAskMode quoteMode;

    public RegisterContractsTask(FrontQuoteProvider owner, ObjectList frontContracts, ObjectList backContracts, BidAskMode quoteMode) {
    	this.owner = Objects.requireNonNull(owner);

        this.frontContracts = frontContracts;
        this.backContracts = backContracts;
        this.quoteMode = quoteMode;
    }


    /**
     * Perform the task.
     */
    @Override
    public void execute() {
        owner.registerContracts(frontContracts.getView(), backContracts.getView(), quoteMode);
        backContracts.release();
        frontContracts.release();
    }
}
