package CVS.quoteboard;

import CVS.quotes.QuoteModel;

import java.util.Objects;

/**
 * What the controller knows of one contract: how many cells show it and its quote.
 */
class ContractEntry {

    final ContractsController owner;

    private int cells;
    private QuoteModel quote;

    ContractEntry(ContractsController owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /** One more cell shows the contract. */
    void subscribe() {
        cells++;
    }

    /** One cell less shows the contract. */
    void markRemoving() {
        if (cells > 0) {
            cells--;
        }
    }

    /** Whether any cell still shows the contract. */
    boolean isSubscribed() {
        return cells > 0;
    }

    /** No cell shows the contract any more. */
    void unsubscribe() {
        cells = 0;
    }

    QuoteModel getQuote() {
        return quote;
    }

    void setQuote(QuoteModel quote) {
        this.quote = quote;
    }
}
