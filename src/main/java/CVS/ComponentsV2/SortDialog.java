/*
 * A sort popup offering up to three SortOrderPanel rows above an Ok/Clear/Cancel button pane.
 * Commands delivered to onCommand either record the choice and close, reset every row, or cancel
 * and close. Callers read isConfirmed, then each slot's column value and sort order through the
 * ColumnSlot accessors.
 */
package CVS.ComponentsV2;

import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.ComponentsV2.panes.YesNoCancelPane;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

class SortDialog
        extends PopupContent {
    /**
     * Starts false. Only "Yes" sets it to true, and "Cancel" sets it back to false.
     */
    private boolean confirmed = false;
    private SortOrderPanel primarySort;
    private SortOrderPanel secondarySort;
    private SortOrderPanel tertiarySort;
    private YesNoCancelPane buttons;

    public SortDialog(ObjectListView primary, ObjectListView secondary, int numSorts) {
        this.setTitle(Messages.getMessage("General", "Sort"));
        this.buildLayout(primary, secondary, numSorts);
    }

    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        this.buttons.destroy();
        super.destroy();
    }

    private void buildLayout(ObjectListView data, ObjectListView defaultData, int numSorts) {
        // All three rows are built whatever numSorts is, so reset and the slot accessors never
        // meet a null panel, even for rows that are not shown.
        this.primarySort = new SortOrderPanel(Messages.getMessage("General", "Sort by"), data, defaultData);
        this.secondarySort = new SortOrderPanel(Messages.getMessage("General", "Then by"), data, defaultData);
        this.tertiarySort = new SortOrderPanel(Messages.getMessage("General", "Then by"), data, defaultData);
        this.buttons = new YesNoCancelPane(BoxLayout.X_AXIS, 5, "Ok", "Clear", "Cancel");
        this.buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.buttons.addListener(this.getActionListener());
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // numSorts picks how many rows are added: 2 shows the first two, 0 or less shows none, and
        // anything above 3 shows all three.
        if (numSorts >= 1) {
            this.add(this.primarySort);
        }
        if (numSorts >= 2) {
            this.add(this.secondarySort);
        }
        if (numSorts >= 3) {
            this.add(this.tertiarySort);
        }
        // The button pane is added last, so it sits below whichever rows were shown.
        this.add(this.buttons);
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Yes")) {
            this.confirmed = true;
            this.requestClose();
        } else if (command.equals("No")) {
            // "No" resets all three rows, hidden ones included, and leaves the dialog open.
            this.primarySort.reset();
            this.secondarySort.reset();
            this.tertiarySort.reset();
        } else if (command.equals("Cancel")) {
            this.confirmed = false;
            this.requestClose();
        } else {
            // Any other command falls through to PopupContent's own handling.
            super.onCommand(command);
        }
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * Returns null for any slot other than the three, including a null index.
     */
    public String getSortValue(ColumnSlot index) {
        if (index == ColumnSlot.FIRST) {
            return this.primarySort.getValue();
        }
        if (index == ColumnSlot.SECOND) {
            return this.secondarySort.getValue();
        }
        if (index == ColumnSlot.THIRD) {
            return this.tertiarySort.getValue();
        }
        return null;
    }

    public void setSortValue(ColumnSlot index, String value) {
        // A null value is ignored, leaving the row's current value in place.
        if (value == null) {
            return;
        }
        if (index == ColumnSlot.FIRST) {
            this.primarySort.setValue(value);
        }
        if (index == ColumnSlot.SECOND) {
            this.secondarySort.setValue(value);
        }
        if (index == ColumnSlot.THIRD) {
            this.tertiarySort.setValue(value);
        }
    }

    public SortOrder3 getSortOrder(ColumnSlot index) {
        if (index == ColumnSlot.FIRST) {
            return this.primarySort.getSortOrder();
        }
        if (index == ColumnSlot.SECOND) {
            return this.secondarySort.getSortOrder();
        }
        if (index == ColumnSlot.THIRD) {
            return this.tertiarySort.getSortOrder();
        }
        // Unknown or null slots report UNSORTED, not null.
        return SortOrder3.UNSORTED;
    }

    public void setSortOrder(ColumnSlot index, SortOrder3 value) {
        if (index == ColumnSlot.FIRST) {
            this.primarySort.setSortOrder(value);
        }
        if (index == ColumnSlot.SECOND) {
            this.secondarySort.setSortOrder(value);
        }
        if (index == ColumnSlot.THIRD) {
            this.tertiarySort.setSortOrder(value);
        }
    }

    @Override
    protected void beforeShow() {
        // Focus is requested on the dialog itself before it is shown.
        this.requestFocusInWindow();
    }
}
