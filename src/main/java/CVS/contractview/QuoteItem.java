package CVS.contractview;

/**
 * A menu entry that selects a data view (a SelectionItem).
 */
class QuoteItem extends MenuNode {
    private final SelectionItem quote;

    QuoteItem(String name, SelectionItem quote) {
        super(name);
        this.quote = quote;
    }

    /** The view selected by this entry; null when its product is unknown. */
    public SelectionItem getQuote() {
        return quote;
    }
}
