/*
 * A bold combo box used as a table cell editor, with items drawn by DataSourceListRenderer.
 * setContracts rebuilds its items for each cell, and the model's first item is null, both after
 * construction and after every refill.
 */
package CVS.quotes;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.mdp.wizard.SourceUtils;

import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

class DataSourceComboBox extends JComboBox {

    private DefaultComboBoxModel model = new DefaultComboBoxModel();
    final DataSourcePanel owner;

    public DataSourceComboBox(DataSourcePanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;

        // The leading null item gives the user an empty choice, which the renderer draws as a
        // blank.
        model.addElement(null);
        setModel(model);
        setRenderer(new DataSourceListRenderer(owner));
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    }

    /** 
     * Refills the list with an empty item, the provided values (if any)
     * and, where allowed, the "add" and "remove" items.
     */
    public void setContracts(ObjectListView values) {
        model.removeAllElements();
        // The empty item is re-added after clearing so it stays first in every refilled list.
        model.addElement(null);

        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                model.addElement(values.get(i));
            }
        }
        // The add and remove actions are appended after the values, so they always appear at the
        // end of the list.
        if (SourceUtils.isFeatureEnabled()) {
            model.addElement(DataSourcePanel.ADD);
        }
        if (SourceUtils.hasPendingItems()) {
            model.addElement(DataSourcePanel.REMOVE);
        }
    }
}
