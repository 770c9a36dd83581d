package CVS.chart;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

/**
 * The intraday part of TimeBasedFilterPane: all hours, regular hours, or a list of custom time
 * ranges (each on all days or working days). The range editor starts at the contract's session
 * hours, read by CustomHoursInitTask.
 */
class IntradayFilterPane extends ComponentPanel {

    private static final String ALL_DAYS = "all days";
    private static final String WORKING_DAYS = "wrk days";

    private final TimeBasedFilterPane owner;
    private final TextComboBox hoursCombo;
    private final TextComboBox daysCombo;
    private final JSpinner fromHour = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
    private final JSpinner fromMinute = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
    private final JSpinner toHour = new JSpinner(new SpinnerNumberModel(23, 0, 23, 1));
    private final JSpinner toMinute = new JSpinner(new SpinnerNumberModel(59, 0, 59, 1));
    private final DefaultListModel ranges = new DefaultListModel();
    private final JList rangeList = new JList(ranges);
    private final JButton addButton;
    private final JButton removeButton;

    public IntradayFilterPane(TimeBasedFilterPane owner, SettingsSource source) {
        super();
        this.owner = owner;
        setLayout(new BorderLayout());

        hoursCombo = new TextComboBox("Hours");
        hoursCombo.addItem(new FilterOption(owner, "all", Messages.getMessage("Charts", "id_time_based_filter_pane_4")));
        hoursCombo.addItem(new FilterOption(owner, "regular", Messages.getMessage("Charts", "id_time_based_filter_pane_5")));
        hoursCombo.addItem(new FilterOption(owner, "custom", Messages.getMessage("Charts", "id_time_based_filter_pane_6")));
        owner.fitComboWidth(hoursCombo);
        hoursCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });

        daysCombo = new TextComboBox("Days");
        daysCombo.addItem(new FilterOption(owner, ALL_DAYS, Messages.getMessage("Charts", "id_time_based_filter_pane_1")));
        daysCombo.addItem(new FilterOption(owner, WORKING_DAYS, Messages.getMessage("Charts", "id_time_based_filter_pane_2")));
        owner.fitComboWidth(daysCombo);

        addButton = new JButton(Messages.getMessage("Charts", "id_time_based_filter_pane_7"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FilterOption days = (FilterOption) daysCombo.getSelectedItem();
                ranges.addElement(new TimeRange2(IntradayFilterPane.this, value(fromHour), value(fromMinute),
                        value(toHour), value(toMinute), days != null && WORKING_DAYS.equals(days.getKey()) ? WORKING_DAYS : ALL_DAYS));
            }
        });
        removeButton = new JButton(Messages.getMessage("Charts", "id_time_based_filter_pane_9"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = rangeList.getSelectedIndex();
                if (index >= 0) ranges.remove(index);
            }
        });

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(hoursCombo);
        JPanel editor = new JPanel(new FlowLayout(FlowLayout.LEFT));
        editor.add(fromHour);
        editor.add(fromMinute);
        editor.add(toHour);
        editor.add(toMinute);
        editor.add(daysCombo);
        editor.add(addButton);
        editor.add(removeButton);
        JPanel north = new JPanel(new BorderLayout());
        north.add(top, BorderLayout.NORTH);
        north.add(editor, BorderLayout.SOUTH);
        add(north, BorderLayout.NORTH);
        add(new JScrollPane(rangeList), BorderLayout.CENTER);
        updateEnabled();

        new CustomHoursInitTask(owner, source == null ? null : source.getSource()).start();
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        hoursCombo.dispose();
        daysCombo.dispose();
        ranges.clear();
        super.dispose();
    }

    private static int value(JSpinner spinner) {
        return ((Number) spinner.getValue()).intValue();
    }

    private HoursType selectedHours() {
        FilterOption option = (FilterOption) hoursCombo.getSelectedItem();
        if (option == null || "all".equals(option.getKey())) return HoursType.ALL_HOURS;
        return "regular".equals(option.getKey()) ? HoursType.REGULAR_HOURS : HoursType.CUSTOM_HOURS;
    }

    /** The range editor is usable only for custom hours. */
    private void updateEnabled() {
        boolean custom = selectedHours() == HoursType.CUSTOM_HOURS;
        fromHour.setEnabled(custom);
        fromMinute.setEnabled(custom);
        toHour.setEnabled(custom);
        toMinute.setEnabled(custom);
        daysCombo.setEnabled(custom);
        addButton.setEnabled(custom);
        removeButton.setEnabled(custom);
        rangeList.setEnabled(custom);
    }

    /** Starts the range editor at the session's open and close times. */
    void setSessionHours(long openTime, long closeTime) {
        Calendar cal = Calendar.getInstance();
        if (openTime > 0) {
            cal.setTimeInMillis(openTime);
            fromHour.setValue(cal.get(Calendar.HOUR_OF_DAY));
            fromMinute.setValue(cal.get(Calendar.MINUTE));
        }
        if (closeTime > 0) {
            cal.setTimeInMillis(closeTime);
            toHour.setValue(cal.get(Calendar.HOUR_OF_DAY));
            toMinute.setValue(cal.get(Calendar.MINUTE));
        }
    }

    /** Writes the hours choice and, for custom hours, the listed ranges into the filter. */
    public void readInto(TimeBasedFilters filter) {
        HoursType hours = selectedHours();
        ObjectList list = new ObjectList(ranges.size());
        if (hours == HoursType.CUSTOM_HOURS) {
            for (int i = 0; i < ranges.size(); i++) {
                TimeRange2 range = (TimeRange2) ranges.get(i);
                list.add(filter.createFilter(range.getFromHour(), range.getFromMinute(), range.getToHour(),
                        range.getToMinute(), WORKING_DAYS.equals(range.getDaysType()) ? DaysType.WORKING_DAYS : DaysType.ALL_DAYS));
            }
        }
        filter.setFilters(hours, list.getView());
    }

    /** Shows the filter's hours choice and custom ranges. */
    public void applyFilter(TimeBasedFilters filter) {
        HoursType hours = filter.getHours();
        hoursCombo.setSelectedIndex(hours == HoursType.REGULAR_HOURS ? 1 : hours == HoursType.CUSTOM_HOURS ? 2 : 0);
        ranges.clear();
        ObjectListView list = filter.getFilter();
        for (int i = 0; i < list.size(); i++) {
            IntradayCustomHours h = (IntradayCustomHours) list.get(i);
            ranges.addElement(new TimeRange2(this, h.getFromHour(), h.getFromMinute(), h.getToHour(), h.getToMinute(),
                    h.getDays() == DaysType.WORKING_DAYS ? WORKING_DAYS : ALL_DAYS));
        }
        updateEnabled();
    }
}
