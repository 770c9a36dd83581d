package CVS.chart;

import java.awt.FlowLayout;

import javax.swing.JLabel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.i18n.Messages;

/**
 * The daily part of TimeBasedFilterPane: picks whether a daily chart shows all days or working
 * days only.
 */
class DailyFilterPane extends ComponentPanel {

    private final TextComboBox daysCombo;

    public DailyFilterPane(TimeBasedFilterPane owner) {
        super();
        setLayout(new FlowLayout(FlowLayout.LEFT));
        daysCombo = new TextComboBox("Days");
        daysCombo.addItem(new FilterOption(owner, "all days", Messages.getMessage("Charts", "id_time_based_filter_pane_1")));
        daysCombo.addItem(new FilterOption(owner, "wrk days", Messages.getMessage("Charts", "id_time_based_filter_pane_2")));
        owner.fitComboWidth(daysCombo);
        add(new JLabel(Messages.getMessage("Charts", "id_time_based_filter_pane_3")));
        add(daysCombo);
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        daysCombo.dispose();
        super.dispose();
    }

    /** Writes the selected day set into the filter. */
    public void readInto(DailyFilter filter) {
        FilterOption option = (FilterOption) daysCombo.getSelectedItem();
        boolean working = option != null && "wrk days".equals(option.getKey());
        filter.setDaysType(working ? DaysType.WORKING_DAYS : DaysType.ALL_DAYS);
    }

    /** Selects the filter's day set. */
    public void applyFilter(DailyFilter filter) {
        daysCombo.setSelectedIndex(filter.getDaysType() == DaysType.WORKING_DAYS ? 1 : 0);
    }
}
