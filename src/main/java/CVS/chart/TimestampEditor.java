/*
 * Settings panel offering a Show checkbox with a trading-date or calendar-date choice and,
 * optionally, a short or complete instrument-name choice, backed by a ChartSettings3. The
 * constructor builds only the rows its two flags request, loads their state from the settings and
 * then syncs which controls are enabled. saveSettings writes the controls back when called. One
 * SelectionListener3 is shared by the controls and calls updateEnabledState on each change;
 * release detaches and disposes the controls.
 */
package CVS.chart;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

public class TimestampEditor extends ComponentPanel {

    private CVSCheckBox enableBox;
    private RadioButton tradingDateBox;
    private RadioButton calendarDateBox;
    /**
     * Source and destination of every control state: read by loadSettings and the read methods,
     * written by saveSettings.
     */
    private ChartSettings3 settings;

    private SelectionListener3 selectionListener;


    // -- instrument name
    private JLabel instrumentLabel;
    private RadioButton shortNameBox;
    private RadioButton completeNameBox;

    /**
     * Both flags are fixed at construction and decide which controls exist; controls for a row
     * that was not requested stay null, which is why later methods test for null.
     */
    private boolean showInstrumentName;
    private boolean showTimestamp;

    public TimestampEditor(ChartSettings3 settings, boolean showInstrumentName, boolean showTimestamp) {
        // Any failure while building or loading is reported rather than thrown, so the panel is
        // still created, possibly incomplete.
        try {
            this.settings = settings;
            this.showInstrumentName = showInstrumentName;
            this.showTimestamp = showTimestamp;
            this.selectionListener = new SelectionListener3(this);

            buildUI();
            loadSettings();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Timestamp editor - init");
        }
        // Runs outside the try so the date choices match the loaded Show state even if loading
        // failed partway.
        updateEnabledState();
    }


    private void buildUI() {

        setLayout(new BorderLayout());

        final ComponentPanel wrapper = new ComponentPanel();
        wrapper.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        // The 15-pixel right inset spaces the three columns, and WEST anchoring left-aligns each
        // cell.
        c.insets = new Insets(0, 0, 0, 15);
        c.anchor = GridBagConstraints.WEST;


        int row = 0;
        // Timestamp row: the Show checkbox in column 0 and the two date radios in columns 1 and 2;
        // the RadioGroup makes the radios mutually exclusive.
        if (showTimestamp) {
            enableBox = new CVSCheckBox("enable", Messages.getMessage("Properties", "Show"));
            tradingDateBox = new RadioButton("trading date",
                    Messages.getMessage("Properties", "Trading Date"));
            calendarDateBox = new RadioButton("calendar date",
                    Messages.getMessage("Properties", "Calendar Date"));

            enableBox.addCheckListener(selectionListener);
            tradingDateBox.addActionListener(selectionListener);
            calendarDateBox.addActionListener(selectionListener);

            RadioGroup group = new RadioGroup();
            group.addRadio(tradingDateBox);
            group.addRadio(calendarDateBox);

            c.gridy = row;
            c.gridx = 0;
            c.gridy = 0;
            wrapper.add(enableBox, c);
            c.gridx = 1;
            wrapper.add(tradingDateBox, c);
            c.gridx = 2;
            wrapper.add(calendarDateBox, c);

            row++;
        }

        // Instrument-name row on grid row 1, using the same three columns as the timestamp row.
        if (showInstrumentName) {
            instrumentLabel = new JLabel(Messages.getMessage("Properties", "id_chart_instrument_name"));
            instrumentLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

            shortNameBox = new RadioButton("Instrument Name Short",
                    Messages.getMessage("Properties", "id_short"));
            completeNameBox = new RadioButton("Instrument Name Complete",
                    Messages.getMessage("Properties", "id_complete"));

            shortNameBox.addActionListener(selectionListener);
            completeNameBox.addActionListener(selectionListener);

            RadioGroup group = new RadioGroup();
            group.addRadio(shortNameBox);
            group.addRadio(completeNameBox);

            c.gridy = row;
            c.gridx = 0;
            c.gridy = 1;
            wrapper.add(instrumentLabel, c);
            c.gridx = 1;
            wrapper.add(shortNameBox, c);
            c.gridx = 2;
            wrapper.add(completeNameBox, c);

            row++;
        }
        // Adding the grid at WEST in the BorderLayout keeps the rows at their preferred width
        // against the left edge.
        add(wrapper, BorderLayout.WEST);
    }


    @Override
    public void release() {
        if (canClose()){
            return;
        }
        try{

            // Listeners are removed before dispose, and only for controls that were built; errors
            // are reported so that super.release still runs.
            if (enableBox!= null){
                enableBox.removeCheckListener(selectionListener);
                enableBox.dispose();
            }
            if (tradingDateBox!= null){
                tradingDateBox.removeActionListener(selectionListener);
                tradingDateBox.dispose();
            }
            if (calendarDateBox!= null){
                calendarDateBox.removeActionListener(selectionListener);
                calendarDateBox.dispose();
            }
            if (shortNameBox!= null){
                shortNameBox.removeActionListener(selectionListener);
                shortNameBox.dispose();
            }
            if (completeNameBox!= null){
                completeNameBox.removeActionListener(selectionListener);
                completeNameBox.dispose();
            }
            selectionListener = null;

        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "release");
        }
        super.release();
    }

    private void loadSettings() {

        // Values come through the read methods, which fall back to false on a
        // NullPointerException.
        if (showTimestamp) {
            enableBox.setSelected(readShowFlag());
            tradingDateBox.setSelected(readShowTradingDay());
            calendarDateBox.setSelected(readShowCalendarDay());
        }

        if (showInstrumentName) {
            shortNameBox.setSelected(settings.isShortInstrumentName());
            completeNameBox.setSelected(settings.isCompleteInstrumentName());
        }
    }

    protected void saveSettings() {

        if (showTimestamp) {
            settings.setBoolean("Show", enableBox.isSelected());
            settings.setBoolean("Show Trading Day", tradingDateBox.isSelected());
            settings.setBoolean("Show Calendar Day", calendarDateBox.isSelected());
        }

        if (showInstrumentName) {
            // Anything other than a selected short radio, including neither radio being selected,
            // is saved as Complete.
            final String nameType = shortNameBox.isSelected() ? "Short" : "Complete";
            settings.setInstrumentName(nameType);
        }
    }

    /**
     * A NullPointerException from the lookup, such as when settings is null, reads as false
     * instead of propagating.
     */
    public boolean readShowFlag() {
        try {
            return Boolean.valueOf(settings.getBoolean("Show"));
        } catch (NullPointerException e) {
            return false;
        }
    }

    public boolean readShowCalendarDay() {
        try {
            return Boolean.valueOf(settings.getBoolean("Show Calendar Day"));
        } catch (NullPointerException e) {
            return false;
        }
    }

    public boolean readShowTradingDay() {
        try {
            return Boolean.valueOf(settings.getBoolean("Show Trading Day"));
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Package-private and final so SelectionListener3 can call it; the date radios are enabled
     * only while Show is checked, and nothing changes when the timestamp row was not built.
     */
    final void updateEnabledState() {
        try {
            if (enableBox != null) {
                if (!enableBox.isSelected()) {
                    tradingDateBox.setEnabled(false);
                    calendarDateBox.setEnabled(false);
                } else {
                    tradingDateBox.setEnabled(true);
                    calendarDateBox.setEnabled(true);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Timestamp and Instrument Name editor - selection changed");
        }
    }

    @Override
    public void setFont(Font font) {
        // Only controls that exist receive the font, and a failure is reported rather than thrown.
        super.setFont(font);

        try {
            if (enableBox != null) {
                enableBox.setFont(font);
            }
            if (tradingDateBox != null) {
                tradingDateBox.setFont(font);
            }
            if (calendarDateBox != null) {
                calendarDateBox.setFont(font);
            }
            if (instrumentLabel != null) {
                instrumentLabel.setFont(font);
            }
            if (shortNameBox != null) {
                shortNameBox.setFont(font);
            }
            if (completeNameBox != null) {
                completeNameBox.setFont(font);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Set Font");
        }
    }
}
