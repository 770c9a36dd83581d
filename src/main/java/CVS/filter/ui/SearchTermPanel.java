/*
 * Free-text search panel with a hint field above a FilterMenuItem built from the model. Each
 * document change (insert, remove or attribute change) passes the field's whole current text
 * straight to menuItem.loadValues, with no debouncing. The field's focus request is deferred to a
 * later turn of the event queue.
 */
package CVS.filter.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.HintTextField;
import CVS.table.filter.header.FilterModel;
import CVS.util.SwingUtils;
import app.filter.list.FilterMenuItem;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchTermPanel extends ComponentPanel implements DocumentListener {
    private final FilterMenuItem menuItem;
    /**
     * Declared as JTextField but holds the HintTextField built in the constructor.
     */
    private final JTextField searchField;

    public SearchTermPanel(FilterModel model) {
        menuItem = new FilterMenuItem(model);
        HintTextField hintField = new HintTextField();
        hintField.setHint("Search terms to filter...");
        searchField = hintField;
        // Added before the layout is built; destroy removes it again.
        searchField.getDocument().addDocumentListener(this);
        buildLayout();
        SwingUtils.invokeLater(searchField::requestFocusInWindow);
    }

    @Override
    public void destroy() {
        // destroy leaves without detaching anything when canClose() returns true.
        if (canClose()) {
            return;
        }

        searchField.getDocument().removeDocumentListener(this);
        super.destroy();
    }

    private void buildLayout() {
        setLayout(new GridBagLayout());
        var constraints = new GridBagConstraints();
        // The field fills horizontally in the first row; the menu item goes below it in the same
        // column.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(searchField, constraints);

        constraints.fill = GridBagConstraints.BOTH;
        // Only the menu item has vertical weight, so it takes all the extra height.
        constraints.weighty = 1.0;
        add(menuItem, constraints);

        // Calls the overridden getFont, so both children get the factory's default plain font.
        var font = getFont();
        menuItem.setFont(font);
        searchField.setFont(font);
    }

    @Override
    public Font getFont()
    {
        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Falls back to the inherited font when the factory returns none.
        return (font == null) ? super.getFont() : font;
    }

    // ====================================================================
    // Events
    // ====================================================================
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateFilter(searchField.getText());
    }

    /**
     * All three document callbacks funnel here.
     */
    private void updateFilter(String text) {
        menuItem.loadValues(text);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateFilter(searchField.getText());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateFilter(searchField.getText());
    }
}
