package CVS.quotes;

/**
 * The quote store: the XML document that the quote server keeps for the client, such as the
 * tick size records that TickSizeTable reads.
 */
public class QuoteDocumentStore {

    private QuoteDocument document;

    public QuoteDocumentStore(QuoteDocument document) {
        this.document = document;
    }

    public QuoteDocument getDocument() {
        return document;
    }
}
