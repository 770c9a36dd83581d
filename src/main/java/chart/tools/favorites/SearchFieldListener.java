package chart.tools.favorites;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens for changes of the search text in the {@link ChartToolSearchDialog}
 * and lets the dialog refilter its tool list.
 */
class SearchFieldListener implements DocumentListener {

    /**
     * Parent dialog.
     */
    final ChartToolSearchDialog owner;

    /**
     * Initializes the reference to the dialog.
     *
     * @param owner Parent dialog.
     */
    SearchFieldListener(ChartToolSearchDialog owner) {
        super();
        // The owner is required. Each change refilters against this one dialog.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // Attribute changes also refilter. That is harmless because filterTools reads only the
        // current text.
        this.owner.filterTools();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Deletions can widen the result, so the filter always starts again from the full
        // inventory.
        this.owner.filterTools();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.owner.filterTools();
    }
}
