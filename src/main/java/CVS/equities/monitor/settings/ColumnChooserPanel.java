/*
 * Shows the column chooser tab. It is a dual list of shown and hidden columns built from a
 * ColumnSettings, with the pinned columns registered as required and drawn in the accent color.
 * Edits stay in the list until handleAction writes them back into that same ColumnSettings, which
 * SettingsPanel reaches through its own settings copy.
 */
package CVS.equities.monitor.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.i18n.Messages;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;

class ColumnChooserPanel extends ComponentPanel {
    private static final Color accentColor = new Color(26, 35, 126);

    private final ColumnSettings columnSettings;
    private final DualListPanel columnList;

    public ColumnChooserPanel(ColumnSettings columnSettings) {
        this.columnSettings = columnSettings;

        Vector columns = columnSettings.getColumns();
        // The list width follows the font size through linearScale, so a larger font gives wider
        // lists; the height stays fixed at 350.
        int width = (int) SwingUtils2.linearScale(150.0, 440.0, getFont().getSize());
        columnList = new ColumnList(columns, columnSettings.getInvisibleColumns(), width, 350);

        String itemName = Messages.getMessage("Properties", "if_column_cannot_remove");
        String message = Messages.getMessage("MenuItems", "Quote Monitor");
        // Registers the pinned columns as required items and passes the two localized texts shown
        // for them.
        columnList.requireItems(ColumnSettings.pinnedColumns, itemName, message);

        // The renderer shares the static pinnedColumns vector, so it highlights exactly the
        // columns registered as required above.
        HighlightCellRenderer renderer = new HighlightCellRenderer(ColumnSettings.pinnedColumns, accentColor);
        columnList.setDisplayedRenderer(renderer);

        layoutComponents();
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        columnList.destroy();
        super.destroy();
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(columnList, BorderLayout.CENTER);
    }

    void handleAction(String command) {
        if (command == null) return;
        
        if ("Apply".equals(command) || "Apply to All".equals(command) || "Default for New".equals(command)) {
            
            // pinned columns are always shown and are not stored with the visible ones
            Vector displayed = (Vector) columnList.getDisplayedItems().stream()
                .filter(it -> !ColumnSettings.pinnedColumns.contains(it))
                .collect(Collectors.toCollection(Vector::new));
            
            columnSettings.setVisibleColumns(displayed);
            columnSettings.setInvisibleColumns(columnList.getAvailableItems());
        }
    }
}
