/*
 * Filter bar with three parts: a FilterComboBox for typing or picking filter text, a help toggle
 * that shows a Tooltip, and a button that opens the FilterPanel dialog. Text reaches the
 * FilterModel2 only through applyFilterText. The combo box calls it on Enter or on an action
 * event, and the filters button path calls it after the dialog returns. Every rebuild of the items
 * list puts "none" first, followed by the model's lookup entries. The help popup shows only while
 * the help button is toggled and either the combo box or that button has focus. dispose removes
 * the listeners registered in buildUi, closes the popup and disposes the filters button.
 */
package CVS.filter;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.ToggleButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

public class FilterPanel2 extends JPanel implements StringActionListener {
    // listeners for the ancestor and focus events of the panel's components
    private BidChaseContingency ancestorListener;
    private PanelFocusListener focusListener;

    // the model associated with the panel
    FilterModel2 model;

    // flag to keep track of disposed or undisposed instance
    private boolean disposed = false;

    // the combo box
    private FilterComboBox comboBox;
    private ComponentButton filtersButton;

    // the information button
    private ToggleButton helpButton;
    private Tooltip helpPopup;

    /**
     * model must be set and both listeners created before buildUi, because buildUi registers the
     * listeners and resetItems reads the model's lookup.
     */
    protected FilterPanel2(FilterModel2 model) {
        super();
        this.model = model;
        this.ancestorListener = new BidChaseContingency(this);
        this.focusListener = new PanelFocusListener(this);
        buildUi();
    }
    
    // called when the panel needs to be disposed
    public void dispose() {
        // A repeated call returns at once, so dispose can be called more than once.
        if (disposed) {
            return;
        }
        
        disposed = true;

        helpButton.removeFocusListener(focusListener);
        helpButton.removeListener(this);
        helpPopup.close();

        comboBox.removeAncestorListener(ancestorListener);
        comboBox.removeListeners();

        filtersButton.dispose();
        filtersButton.removeFireListener(this);
    }

    public void buildUi() {
        FontStyle fontStyle = FontStyle.STYLE_PLAIN;
        Font font = FontFactory.getDefaultFontByStyle(fontStyle);

        // the combo box
        comboBox = new FilterComboBox(this);
        // Fixes the combo box at 20 pixels high through preferred, minimum and maximum sizes.
        comboBox.setRowHeight(20); 
        comboBox.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        comboBox.addAncestorListener(ancestorListener);
        resetItems();
        comboBox.setFont(font.deriveFont(12f));
        // Also sets lastText to "none", which FilterModel2.setFilter treats as an empty filter.
        comboBox.setText("none");

        // the help button
        helpButton = new ToggleButton("help button", false, true);
        helpButton.addFocusListener(focusListener);
        helpButton.setFocusable(true);
        helpButton.addListener(this);
        helpButton.setIcon(IconLoader.loadIcon("Filters Help"));
        helpButton.setToolTipText(Messages.getMessage("PositionMonitor", "menu_help"));
        helpButton.setFixedSize(20, 20);

        // the info panel
        helpPopup = new Tooltip(comboBox);
        StringBuffer helpDescription = new StringBuffer();
        HashMap parameters = new HashMap(1);
        // Passes a newline as the message's lineSeparator parameter so the help text can span
        // lines.
        parameters.put("lineSeparator", "\n");
        helpDescription.append(Messages.getMessage("General", "id_filter_message", parameters));
        helpPopup.setText(helpDescription.toString());

        // the filters button
        filtersButton = new ComponentButton("filters button");

        filtersButton.setFont(font.deriveFont(12f));
        filtersButton.setText(Messages.getMessage("PositionMonitor", "Column Filters"));
        filtersButton.setToolTipText(Messages.getMessage("PositionMonitor", "Create a filter"));
        filtersButton.addFireListener(this);

        // assemble the panel
        ComponentPanel inner = new ComponentPanel();
        inner.setLayout(new BoxLayout(inner, BoxLayout.X_AXIS));
        inner.add(Box.createHorizontalStrut(5));
        inner.add(comboBox);
        inner.add(helpButton);
        inner.add(Box.createHorizontalStrut(5));
        inner.add(filtersButton);
        inner.add(Box.createHorizontalStrut(5));

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(inner);
    }

    @Override
    public void actionPerformed(String source) {
        if (source.equals("help button")) {
            updateHelpVisibility();
        }
        else if (source.equals("filters button")) {
            FilterPanel dialog = new FilterPanel(model);
            dialog.show(this, Messages.getMessage("PositionMonitor", "Filters"), true);
            String appliedFilter = dialog.getAppliedFilter();

            if ((appliedFilter == null) || (appliedFilter.equals(""))) {
                refreshItems();
            }
            else {
                // If the applied filter is not among the lookup entries, selectItem falls back to
                // "none".
                selectItem(dialog.getAppliedFilter());
            }

            applyFilterText();
            dialog.release();
        }
    }

    /**
     * Reads the editor text and hands it to the model. On a FilterException the exception shows
     * its error, and the text and lastText are not written back.
     */
    final void applyFilterText() {
        try {
            String text = comboBox.getText();
            model.setFilter(text);
            // setFilter has just put the active filter caption into the box; writing the typed
            // text back replaces it and sets lastText to match.
            comboBox.setText(text);
        }
        catch (FilterException x) {
            x.showError(this);
        }
    }

    public void resetItems() {
        // preserve the current filter text before reloading the list
        String filterText = comboBox.getText();
        // This local DefaultComboBoxModel shadows the FilterModel2 field, which is why the lookup
        // is read through this.model.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        ValueList lookup = this.model.getLookup();
        String item;

        for (Iterator iterator = lookup.snapshot().iterator(); iterator.hasNext();) {
            item = (String) iterator.next();
            model.addElement(item);
        }

        comboBox.setModel(model);
        comboBox.insertItemAt("none", 0);
        // Restores the text typed before the rebuild and makes it lastText, then "none" is
        // selected.
        comboBox.setText(filterText);
        comboBox.setSelectedIndex(0);
    }

    public void selectItem(String item) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement("none");
        FilterModel2 viewModel = this.model;
        ValueList lookup;
        String current;
        // index counts lookup entries from 1 because "none" holds slot 0; e.g. for lookup A, B and
        // item B, B lands at index 2 and is selected.
        int selectedIndex = 0;
        int index = 0;

        lookup = viewModel.getLookup();

        for (Iterator iterator = lookup.snapshot().iterator(); iterator.hasNext();) {
            current = (String) iterator.next();
            model.addElement(current);
            index++;

            // If several entries equal item the last one wins; with no match selectedIndex stays
            // 0, selecting "none".
            if (current.equals(item)) {
                selectedIndex = index;
            }
        }

        comboBox.setModel(model);
        comboBox.setSelectedIndex(selectedIndex);
    }

    /**
     * Same rebuild as resetItems, but it makes no setSelectedIndex call.
     */
    public void refreshItems() {
        String filterText = comboBox.getText();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        ValueList lookup = this.model.getLookup();
        String item;

        for (Iterator iterator = lookup.snapshot().iterator(); iterator.hasNext();) {
            item = (String) iterator.next();
            model.addElement(item);
        }

        comboBox.setModel(model);
        comboBox.insertItemAt("none", 0);
        comboBox.setText(filterText);
    }

    public void setText(String text) {
        comboBox.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Editing follows the enabled state, so a disabled panel also blocks typing in the box.
        comboBox.setEditable(enabled);
        helpButton.setEnabled(enabled);
        filtersButton.setEnabled(enabled);
    }

    /**
     * FilterModel2.updatePanel calls this with true only while its filtersActive flag is false;
     * false restores black text and white selected text.
     */
    public void setErrorState(boolean error) {
        if (error) {
            comboBox.setForeground(Color.RED);
            comboBox.setSelectionColor(Color.RED.brighter().brighter());
        }
        else {
            comboBox.setForeground(Color.BLACK);
            comboBox.setSelectionColor(Color.WHITE);
        }
    }

    // called by the focus listener and by the button to display the help info
    final void updateHelpVisibility() {
        // E.g. when the button is toggled but focus is elsewhere, the popup is hidden.
        boolean shouldBeVisible = helpButton.isToggled() && (comboBox.hasFocus() || helpButton.hasFocus());

        if (helpPopup.isVisible() != shouldBeVisible) {
            helpPopup.setVisible(shouldBeVisible);
        }

        // Repositioned on every call while visible, so the popup follows the combo box.
        if (helpPopup.isVisible()) {
            helpPopup.reposition();
        }
    }
}
