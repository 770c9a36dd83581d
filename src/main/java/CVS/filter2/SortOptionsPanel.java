/*
 * Holds the Sort by label and the sort combo, whose options come from column settings.
 * populateSortOptions replaces the model, and selectSortValue picks an option by key, falling back
 * to the blank option. Each selection change reaches the item listener given to the constructor.
 */
package CVS.filter2;

import CVS.LifecycleObject;
import CVS.content.pane.filter.MonitorFilterComponent;
import CVS.equities.monitor.settings.ComponentsContingency;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.instruments.InstrumentLabels;

import java.awt.Color;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class SortOptionsPanel extends LifecycleObject {

    private final JComboBox sortCombo;

    private final JLabel sortLabel;

    public SortOptionsPanel(ItemListener sortListener) {
        String sortText = InstrumentLabels.translateLabel("sort by");
        sortLabel = new JLabel(sortText + ":");

        sortCombo = new JComboBox();
        sortCombo.setRenderer(new SortItemRenderer());
        sortCombo.addItemListener(sortListener);

        Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(171,173,179)), emptyBorder);
        sortCombo.setBorder(border);
    }

    @Override
    protected void release() {

        if(isReleased2()) {
            return;
        }

        super.release();
    }

    public JComboBox getSortCombo() {
        return sortCombo;
    }

    public JLabel getSortLabel() {
        return sortLabel;
    }

    public void populateSortOptions(FilterSettings columnSettings) {

        // Only columns whose key is in FILTER_COLUMNS become options, in column order.
        List<ComponentsContingency> allSortFields =
                ((List<ComponentsContingency>) columnSettings.getColumnSettings().getColumns())
                        .stream()
                        .filter(ccy -> MonitorFilterComponent.FILTER_COLUMNS.contains(ccy.getKey()))
                        .collect(Collectors.toList());

        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The blank first option has an empty key, and DefaultComboBoxModel selects the first
        // element added, so it starts out selected. For example, columns A, B and C where only A
        // and C are filter columns give the options blank, A, C.
        model.addElement(new SourceContingency("", " "));

        allSortFields.forEach(sort -> model.addElement(new SourceContingency(sort.getKey(), sort.getLabel())));

        sortCombo.setModel(model);
    }


    public void selectSortValue(String value) {

        ComboBoxModel model = sortCombo.getModel();
        int size = model.getSize();

        // First pass looks for an exact key match; a null value matches nothing and falls through
        // to the blank option.
        for (int i=0; i < size; i++) {
            // The cast holds for models built by populateSortOptions, which adds only
            // SourceContingency items.
            SourceContingency contingency = (SourceContingency) model.getElementAt(i);

            if(contingency.getKey().equals(value)) {
                // Changing the selection fires item events, which FilterPanel forwards as
                // onSortSelected.
                sortCombo.setSelectedItem(contingency);
                return;
            }
        }

        // revert to the empty option when no known option was found
        for (int i=0; i < size; i++) {
            // The second pass finds the empty-key option, which is at index 0 after
            // populateSortOptions; if neither pass matches, the selection is left as it was.
            SourceContingency contingency = (SourceContingency) model.getElementAt(i);

            if(contingency.getKey().isEmpty()) {
                sortCombo.setSelectedItem(contingency);
                return;
            }
        }
    }
}
