package CVS.ComponentsV2;

import java.util.Objects;

/**
 * Filters the searchable combo's items again when the items of its model change, and marks the
 * selection as changed when the model takes over a new one.
 */
class SearchModelListener implements FilterListener {
    final SearchableComboBox combo;

    SearchModelListener(final SearchableComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);
    }

    @Override
    public void onFilteringChanged(final boolean selectionRemoved) {
        this.combo.filterAfterModelChange(false);
    }

    @Override
    public void onFilterReset() {
        this.combo.onSelectionChanged();
    }
}
