/*
 * JList subclass for the algo catalogue. It limits selection to a single item and routes font and
 * theme changes to its own ItemCellRenderer as well as to the list itself.
 */
package CVS.algo.install;

import CVS.ComponentsV2.ModelBackedList;
import CVS.q.G.lookSettings.LookSettings;

import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

public class AlgoList extends ModelBackedList {

    private boolean released;
    private final ItemCellRenderer cellRenderer;

    public AlgoList(DefaultListModel model) {
        super(model);
        // Single selection means getSelectedValue identifies the one algo that the panel's actions
        // operate on.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        cellRenderer = new ItemCellRenderer();
        setCellRenderer(cellRenderer);
    }

    public void release() {
        // Repeated calls do nothing; the flag is set only once.
        if (released) {
            return;
        }
        released = true;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // cellRenderer is still null if the superclass constructor calls setFont, so forwarding
        // waits until the renderer exists.
        if (cellRenderer == null) {
            return;
        }
        cellRenderer.setFont(font);
    }

    public void setTheme(LookSettings theme) {
        cellRenderer.applyTheme(theme);
        setBackground(theme.getColor("row background"));
    }
}
