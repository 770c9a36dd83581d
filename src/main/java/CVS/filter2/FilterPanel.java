/*
 * Composes the display options, filter text and sort options into a two-row grid and turns their
 * events into FilterHandler calls. Radio selections become onTypeSelected, combo selections become
 * onSortSelected, and debounced text becomes onFilterTextChanged. applyState pushes saved values
 * back into the controls, which makes those same events fire. dispose releases the three parts so
 * that their listeners are detached.
 */
package CVS.filter2;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.content.pane.filter.FilterState;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.equities.monitor.settings.LookSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class FilterPanel extends DisposablePanel
        implements FilterListener, ItemListener {

    /**
     * A line plus 5 pixels of padding, applied to the ClearableTextField.
     */
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(5,5,5,5);
    private static final Color BORDER_COLOR = new Color(171,173,179);
    private static final Border LINE_BORDER = BorderFactory.createLineBorder(BORDER_COLOR);
    private static final CompoundBorder PANEL_BORDER = BorderFactory.createCompoundBorder(LINE_BORDER, EMPTY_BORDER);

    protected final FilterHandler   handler;
    protected SortOptionsPanel      sortPanel;
    protected FilterTextPanel       filterPanel;
    private final DisplayOptionsPanel displayPanel;

    public FilterPanel(FilterHandler handler) {

        this.handler = handler;

        // This panel is the radios' item listener; see itemStateChanged.
        displayPanel = new DisplayOptionsPanel(this);
        sortPanel = new SortOptionsPanel(this::onSortItemChanged);

        ClearableTextField textField = new ClearableTextField();
        textField.setBorder(PANEL_BORDER);

        filterPanel = new FilterTextPanel(textField, this);

        layoutComponents();
    }

    @Override
    public void dispose() {
        // Skipped when canClose() is true; otherwise the parts are released before the panel
        // itself is disposed.
        if (canClose()) return;

        displayPanel.release();
        filterPanel.release();
        sortPanel.release();

        super.dispose();
    }

    /**
     * Row 0 holds the display label across two columns, then the filter and sort labels. Row 1
     * puts the two radios under the display label and the field and combo under their own labels.
     * Components flow left to right because gridx stays RELATIVE.
     */
    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.weightx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        // A 10-pixel right gap separates the column groups; it is reset to 0 before the last
        // column.
        c.insets.right = 10;
        c.insets.bottom = 5;
        add(displayPanel.getDisplayLabel(), c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        add(filterPanel.getFilterLabel(), c);
        c.insets.right = 0;
        add(sortPanel.getSortLabel(), c);


        c.weightx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.insets.bottom = 0;
        add(displayPanel.getAllRadio(), c);
        c.insets.right = 10;
        add(displayPanel.getShariahRadio(), c);

        c.weightx = 1;
        // Only the text field and the combo stretch horizontally.
        c.fill = GridBagConstraints.HORIZONTAL;
        add(filterPanel.getFilterField(), c);
        c.insets.right = 0;
        add(sortPanel.getSortCombo(), c);
    }

    @Override
    public void onFilterChanged(String text) {
        handler.onFilterTextChanged(text);
    }

    private void onSortItemChanged(ItemEvent event) {

        // A combo selection change also fires DESELECTED for the previous item, so only the new
        // selection is forwarded. Picking the blank first option sends an empty key.
        if(event.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        if(event.getItem() instanceof SourceContingency) {
            SourceContingency sortItem = (SourceContingency) event.getItem();

            handler.onSortSelected(sortItem.getKey());
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // might be null during initial setup

        if(filterPanel == null) {
            return;
        }

        // filterPanel is assigned after the other two parts, so once past the null check all three
        // exist. Labels get a bold version of the font and inputs get the plain one.
        Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        filterPanel.getFilterLabel().setFont(boldFont);

        sortPanel.getSortLabel().setFont(boldFont);
        sortPanel.getSortCombo().setFont(font);

        filterPanel.getFilterField().setFont(font);

        displayPanel.getShariahRadio().setFont(font);
        displayPanel.getAllRadio().setFont(font);
        displayPanel.getDisplayLabel().setFont(boldFont);
    }

    public void setSortOptions(FilterSettings columnSettings) {
        sortPanel.populateSortOptions(columnSettings);
    }

    public void applyTheme(LookSettings lookSettings) {
        Color foreground = lookSettings.getColor("foreground");
        Color background = lookSettings.getColor("background");

        // The radios are not opaque, so this background also shows behind them.
        setBackground(background);

        filterPanel.getFilterLabel().setForeground(foreground);
        filterPanel.getFilterField().setForeground(foreground);
        sortPanel.getSortCombo().setForeground(foreground);
        displayPanel.getDisplayLabel().setForeground(foreground);
        displayPanel.getAllRadio().setForeground(foreground);
        displayPanel.getShariahRadio().setForeground(foreground);
    }

    public void applyState(FilterState filterState) {
        // Setting the text fires document events, so the handler receives it again after the
        // debounce delay. Likewise, the sort and radio selections report through their item
        // listeners whenever they change the selection.
        filterState.getInstrumentFilter().ifPresent(filterPanel::setFilterText);

        filterState.getDescriptionFilter().ifPresent(sortPanel::selectSortValue);

        selectDisplayMode(filterState.isShariahOnly());
    }

    public void setDisplayOptionsVisible(boolean visible) {
        displayPanel.getShariahRadio().setVisible(visible);
        displayPanel.getAllRadio().setVisible(visible);
        displayPanel.getDisplayLabel().setVisible(visible);
    }

    @Override
    public void itemStateChanged(ItemEvent event) {

        // only cares about the selection, not the de-selection
        if(event.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        if(event.getSource() == displayPanel.getAllRadio()) {
            handler.onTypeSelected("ALL");
        } else if (event.getSource() == displayPanel.getShariahRadio()) {
            handler.onTypeSelected("SHARIAH");
        }
    }

    public void selectDisplayMode(boolean shariahOnly) {

        if(shariahOnly) {
            // The button group deselects the other radio; an actual change reaches
            // itemStateChanged and then the handler.
            displayPanel.getShariahRadio().setSelected(true);
        } else {
            displayPanel.getAllRadio().setSelected(true);
        }
    }
}
