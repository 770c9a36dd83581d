package CVS.contractview;

import java.util.Objects;

import CVS.quotes.BookMode;

class AggregationItem {

    private String label;

    private BookMode aggregation;

    public AggregationItem(AggregationPanel parent, BookMode agg, String value) {
        super();
        // The parent is required but not stored.
        Objects.requireNonNull(parent);
        this.aggregation = agg;
        this.label = value;
    }
    
    /**
     * returns the text to map for display
     */
    @Override
    public String toString() {
        // The combo box shows this label.
        return label;
    }

    /**
     * returns the aggregation of this item
     */
    public BookMode getAggregation() {
        return aggregation;
    }
}
