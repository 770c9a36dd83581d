package CVS.contractview;

import java.util.Objects;

/**
 * The current category and item of a data descriptor menu; a new choice is passed on to the
 * panel's menu listeners.
 */
class SelectionState implements ItemSelector {
    private MenuCategory category;
    private QuoteItem quote;
    final DataDescriptorPanel owner;

    SelectionState(DataDescriptorPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void select(MenuCategory category, QuoteItem item, boolean append) {
        synchronized (this) {
            this.category = category;
            this.quote = item;
        }
        owner.selectItem(item == null ? null : item.getQuote(), append);
    }

    @Override
    public synchronized boolean isSelected(QuoteItem item) {
        return item != null && item == quote;
    }

    @Override
    public void openLink(ProductLink link) {
        owner.refreshItems(link);
    }

    public synchronized MenuCategory getCategory() {
        return category;
    }

    public synchronized QuoteItem getQuote() {
        return quote;
    }

    public synchronized void release() {
        category = null;
        quote = null;
    }
}
