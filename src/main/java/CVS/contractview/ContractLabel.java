/*
 * Display wrapper for an Entry shown by QuoteListPanel, with its label text built once in the
 * constructor.
 */
package CVS.contractview;

import java.util.Objects;

class ContractLabel {
    private String label;
    private Entry source;

    /**
     * The label is "name (symbol)". If building it throws, the label falls back to the entry
     * value's toString. The panel must be non-null but is not kept.
     */
    public ContractLabel(QuoteListPanel panel, Entry entry) {
        Objects.requireNonNull(panel);
        this.source = entry;

        StringBuilder builder = CVS.util.StringBuilderPool.borrow();
        try {
            builder.append(entry.getName());
            builder.append(' ');
            builder.append('(');
            builder.append(entry.getValue().getSymbol());
            builder.append(')');
            this.label = builder.toString();
        } catch (Throwable t) {
            this.label = entry.getValue().toString();
        }

        // The pooled builder is recycled whether the label came from the builder or from the
        // fallback.
        CVS.util.StringBuilderPool.recycle(builder);
    }

    @Override
    public String toString() {
        return label;
    }

    public Entry getSource() {
        return source;
    }

}
