/*
 * Buffers FIX responses for a book and handles them later. start records the consumer and enqueues
 * each response into a MessageFlusher, which is scheduled in the "Order Entry" timer group.
 * drainMessages takes a queue of such messages under the book's lock, parses each one into a
 * contract and asks the consumer to check that contract's status. It then notifies listeners once
 * for each non-empty batch. release stops the flusher and clears the consumer, after which
 * draining stops at the first message.
 */
package CVS.marketdata.cache;

import CVS.collections.Queue2;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.contract.Contract;
import CVS.quotes.DataSource2;
import CVS.dom.DomBook2;
import CVS.dom.DomQuoteMode;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

class DataSubscription extends DomBook2 {
    private SecurityStatusManager consumer;
    private MessageFlusher flusher;

    public DataSubscription(DomQuoteMode mode, Contract contract) {
        super(mode, contract, DataSource2.OPTIONS);
        this.initFlusher();
    }

    /**
     * Creates its own flusher, then takes the source book's contents, depth mode and count, so the
     * copy shares no flusher with the original.
     */
    public DataSubscription(DataSubscription book) {
        super(book.mode(), book.getContract(), book.getSource());
        this.initFlusher();
        this.copyFrom(book);
        this.setMode(book.depth());
        this.setSize(book.getCount());
    }

    private void initFlusher() {
        this.flusher = new MessageFlusher(this);
        // Scheduled with 10 as both the initial and the repeating value; release stops it before
        // tearing the book down.
        TimerRegistry.getInstance().getGroup("Order Entry").schedule(this.flusher, 10L, 10L);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }

        this.flusher.stop();
        synchronized (this) {
            // Cleared under the same lock that drainMessages holds, so a drain already in progress
            // finishes before the consumer goes away, and later drains return at once.
            this.consumer = null;
        }
        super.release();
    }

    public void subscribe(FixResponse data, SecurityStatusManager consumer) {
        this.start(data, consumer);
    }

    public void start(FixResponse data, SecurityStatusManager consumer) {
        this.consumer = consumer;
        this.flusher.enqueue(data);
    }

    synchronized void drainMessages(Queue2 messages) {
        boolean processed = false;

        FixResponse data;
        while ((data = (FixResponse) messages.pop()) != null) {
            processed = true;

            try {
                // With no consumer, the drain returns at once: the message just popped is dropped
                // and listeners are not notified for this batch.
                if (this.consumer == null) {
                    return;
                }

                this.handleMessage(data);
            } catch (Throwable t) {
                // A failure on one message is reported and the loop moves on to the next message.
                ErrorReporter.report(t, this.getClass());
            }
        }

        // Listeners are notified once per batch, and only if at least one message was taken off
        // the queue.
        if (processed) {
            this.notifyListeners();
            this.resetLogs();
        }

    }

    private void handleMessage(FixResponse data) {
        String keyPrefix = "-";
        String key = "";
        int modifyCalendar = 0;
        String symbol = data.getString(FixTag.TAG_SYMBOL);
        String securityType = data.getString(FixTag.TAG_SECURITY_TYPE);
        Contract contract = TTSecurityUtils.parseContract(data);
        this.consumer.hasValidStatus(contract);
        System.err.println(contract + " --> " + data);
    }
}
