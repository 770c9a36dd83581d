/*
 * Builds a settings strip with a contract field on the left and, on the right, a chart-type combo
 * box, a resolution editor and a unit label. It maps chart-type keys to the interval keys
 * ChartOptions understands, and to resolution and unit settings. The constructor creates the
 * components, then buildLayout sizes them from font metrics, fills the combo box with only the
 * types for which ChartOptions reports interval data, and preselects Daily when it is present.
 * applyChartType updates the editor and unit label for a given key, and getSelectedKey and
 * getResolution read the current choice back. Contract access and contract listeners are passed
 * through to contractField.
 */
package CVS.charts.settings;

import CVS.cache.BorderLayoutStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.chart.options.ChartOptions;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.tabs.ListenableComboBox;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Panel containing the settings for the chart.
 */
public class ChartSettingsPanel extends DisposablePanel {

    private ContractField contractField;
    // the type of the chart
    private ListenableComboBox chartTypeBox;
    /**
     * Holds the resolution for the selected chart type; applyChartType enables or disables it and
     * resets its value whenever the type changes.
     */
    private IntegerEditor resolutionSpinner;
    /**
     * Shows the unit of the resolution, such as ticks or minutes, and is left empty for the
     * calendar-based types.
     */
    private JLabel unitLabel;
    /**
     * Applied only to the combo box; buildLayout fetches the same default plain font again for the
     * other components.
     */
    private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * Created when the field is initialised, so it already exists when the constructor registers
     * it; dispose removes it and clears this reference.
     */
    private ChartItemListener itemListener = new ChartItemListener(this);

    public ChartSettingsPanel() {
        contractField = new ContractField("Contract Field");
        contractField.setLayout(new BorderLayoutStyle());

        chartTypeBox = new ListenableComboBox();
        chartTypeBox.setFont(font);
        // Registered before buildLayout fills the box, so any item events raised while options are
        // added and the default is selected already reach itemListener.
        chartTypeBox.addItemListener(itemListener);
        resolutionSpinner = new IntegerEditor("resolution range", 1, 1, 25000);
        unitLabel = new JLabel();

        // Must run after the components above are created, because it sizes and places them.
        buildLayout();
    }

    /**
     * Decouples listeners and prepares the object for GC.
     */
    @Override
    public void dispose() {

        if (canClose()) {
            return;
        }

        // Detached before reset so that any events raised while the box is cleared do not reach
        // the listener being discarded.
        chartTypeBox.removeItemListener(itemListener);

        chartTypeBox.reset();

        itemListener = null;

        super.dispose();
    }

    /**
     * Create the layout for the panel.
     */
    private void buildLayout() {
        // One border instance is shared by both sub-panels: an etched outline with 5 pixels of
        // padding on the top, left and bottom and none on the right.
        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 0));
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(f);
        ComponentPanel topPanel = new ComponentPanel();
        // get the field size
        int fieldWidth = Math.max(fm.stringWidth("W") * 10, 135);
        // The width is ten W widths but at least 135; an 11-pixel W gives 110, so 135 is used,
        // while a 15-pixel W gives 150. The height is the font line height plus 5 pixels.
        Dimension fieldSize = new Dimension(fieldWidth, fm.getHeight() + 5);

        contractField.setFixedSize(fieldSize);

        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

        JLabel text = new JLabel(Messages.getMessage("OrderEntry", "Contract") + ":");
        text.setFont(f);
        topPanel.add(text);
        // The glue takes any spare width and pushes the field to the right edge of the top panel;
        // the strut keeps at least 10 pixels between label and field.
        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(Box.createHorizontalStrut(10));
        topPanel.add(contractField);
        topPanel.setBorder(border);

        JPanel chartPanel = new JPanel();

        // Stays null unless Daily data exists, and only then is an explicit default selected
        // below.
        ChartOption defaultOption = null;
        // Each type is offered only when ChartOptions has data for its interval key, so the box
        // can hold anywhere from zero to eight options; the order of these checks is the order
        // shown in the popup.
        if (ChartOptions.hasDataForInterval(toChartKey("Tick"))) {
            ChartOption option = new ChartOption(this, "Tick", Messages.getMessage("Charts", "tick_view"));
            chartTypeBox.addItem(option);
        }

        if (ChartOptions.hasDataForInterval(toChartKey("Volume"))) {
            ChartOption option = new ChartOption(this, "Volume", Messages.getMessage("Charts", "Volume"));
            chartTypeBox.addItem(option);
        }

        if (ChartOptions.hasDataForInterval(toChartKey("Price Change"))) {
            ChartOption option = new ChartOption(this, "Price Change", Messages.getMessage("Charts", "Price Change"));
            chartTypeBox.addItem(option);
        }

        if (ChartOptions.hasDataForInterval(toChartKey("Intraday"))) {
            ChartOption option = new ChartOption(this, "Intraday", Messages.getMessage("Charts", "intraday_view"));
            chartTypeBox.addItem(option);
        }

        if (ChartOptions.hasDataForInterval(toChartKey("Daily"))) {
            defaultOption = new ChartOption(this, "Daily", Messages.getMessage("Charts", "daily_view"));
            chartTypeBox.addItem(defaultOption);
        }

        if (ChartOptions.hasDataForInterval(toChartKey("Weekly"))) {
            ChartOption option = new ChartOption(this, "Weekly", Messages.getMessage("Charts", "weekly_view"));
            chartTypeBox.addItem(option);
        }


        if (ChartOptions.hasDataForInterval(toChartKey("Monthly"))) {
            ChartOption option = new ChartOption(this, "Monthly", Messages.getMessage("Charts", "monthly_view"));
            chartTypeBox.addItem(option);
        }


        if (ChartOptions.hasDataForInterval(toChartKey("Quarterly"))) {
            ChartOption option = new ChartOption(this, "Quarterly", Messages.getMessage("Charts", "quarterly_view"));
            chartTypeBox.addItem(option);
        }

        int maxWidth = 0;
        for (int i = 0; i < chartTypeBox.getItemCount(); i++) {
            // Measures the display labels, because ChartOption.toString returns the label rather
            // than the key.
            maxWidth = Math.max(maxWidth, fm.stringWidth(chartTypeBox.getItemAt(i).toString()));
        }
        // Adds 25 pixels to the longest label; a longest label of 80 pixels gives 105.
        maxWidth += 25;


        // The box is never narrower than 100 pixels: a 60-pixel longest label (85 after padding)
        // still yields 100, and an empty box (maxWidth 25) also gets 100.
        int popupWidth = Math.max(100, maxWidth);

        chartTypeBox.setFixedSize(popupWidth, fm.getHeight() + 5);
        // When no Daily data exists, no explicit selection is made here.
        if (defaultOption != null) {
            chartTypeBox.setSelectedItem(defaultOption);
        }

        // The width is five W widths plus 40 pixels; an 11-pixel W makes the editor 95 pixels
        // wide.
        resolutionSpinner.setFieldSize(fm.stringWidth("W") * 5 + 40, fm.getHeight() + 5);
        resolutionSpinner.setFont(f);
        JLabel resLabel = new JLabel("Resolution:");
        resLabel.setFont(f);

        // Fixed at eight W widths by setting the minimum, maximum and preferred sizes alike, so
        // BoxLayout neither stretches nor shrinks the label as its text switches between a unit
        // name and empty.
        Dimension size = new Dimension(fm.stringWidth("W") * 8, fm.getHeight() + 5);
        unitLabel.setMinimumSize(size);
        unitLabel.setMaximumSize(size);
        unitLabel.setPreferredSize(size);
        unitLabel.setFont(f);

        chartPanel.setLayout(new BoxLayout(chartPanel, BoxLayout.X_AXIS));

        chartPanel.add(resLabel);
        chartPanel.add(Box.createHorizontalStrut(5));
        // The glue sits after the strut, so spare width opens between the Resolution label and the
        // type box.
        chartPanel.add(Box.createHorizontalGlue());
        chartPanel.add(chartTypeBox);
        chartPanel.add(Box.createHorizontalStrut(10));
        chartPanel.add(resolutionSpinner);
        chartPanel.add(Box.createHorizontalStrut(5));
        chartPanel.add(unitLabel);
        chartPanel.setBorder(border);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(topPanel);
        // Pushes topPanel and chartPanel to opposite ends when the panel is wider than both need.
        add(Box.createHorizontalGlue());
        add(chartPanel);
    }

    /**
     * Update the state of the app depending on the selected chart.
     *
     * @param key the key of the new type
     */
    void applyChartType(String key) {
        // Each non-daily type asks ChartOptions whether its interval key is non-daily to decide
        // whether editing is allowed, and loads that key's stored step size. The query strings
        // match what toChartKey returns for the same key.
        if (key.equals("Intraday")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("intraday"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("intraday"));
        } else if (key.equals("Tick")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("tick"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("tick"));
        } else if (key.equals("Volume")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("volume"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("volume"));
        } else if (key.equals("Price Change")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("pchange"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("pchange"));
        } else if (key.equals("Price Range")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("prange"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("prange"));
        } else if (key.equals("Daily")) {
            // Daily always fixes the resolution at 1 and disables editing, without consulting
            // ChartOptions.
            resolutionSpinner.setEnabled(false);
            resolutionSpinner.setValue(1);
        } else if (key.equals("Weekly")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("week"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("week"));
        } else if (key.equals("Monthly")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("month"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("month"));
        } else if (key.equals("Quarterly")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("quarterly"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("quarterly"));
        } else if (key.equals("Yearly")) {
            resolutionSpinner.setEnabled(ChartOptions.isNonDailyType("yearly"));
            resolutionSpinner.setValue(ChartOptions.getStepSize("yearly"));
        } else {
            // Unrecognised keys get an editable resolution of 1.
            resolutionSpinner.setValue(1);
            resolutionSpinner.setEnabled(true);
        }

        // Unit text is set in a second pass; Price Range and any unrecognised key leave the
        // previous text in place.
        if (key.equals("Tick")) {
            unitLabel.setText(Messages.getMessage("Charts", "ticks"));
        } else if (key.equals("Volume")) {
            unitLabel.setText(Messages.getMessage("Charts", "volume"));
        } else if (key.equals("Price Change")) {
            unitLabel.setText(Messages.getMessage("Charts", "changes"));
        } else if (key.equals("Intraday")) {
            unitLabel.setText(Messages.getMessage("Charts", "minutes"));
        } else if (key.equals("Daily")) {
            // The calendar types show no unit.
            unitLabel.setText("");
        } else if (key.equals("Weekly")) {
            unitLabel.setText("");
        } else if (key.equals("Monthly")) {
            unitLabel.setText("");
        } else if (key.equals("Quarterly")) {
            unitLabel.setText("");
        } else if (key.equals("Yearly")) {
            unitLabel.setText("");
        }
    }

    /**
     * Convert the display text to the known chart key.
     *
     * @param key the display label
     * @return the key for the type of chart
     */
    private String toChartKey(String key) {
        // Maps a ChartOption key to the interval key used by ChartOptions; for example, Price
        // Change becomes pchange and Daily becomes day. Any other string, including an already
        // converted lowercase key such as tick, falls back to day.
        if (key.equals("Tick")) {
            return "tick";
        } else if (key.equals("Volume")) {
            return "volume";
        } else if (key.equals("Price Change")) {
            return "pchange";
        } else if (key.equals("Price Range")) {
            return "prange";
        } else if (key.equals("Intraday")) {
            return "intraday";
        } else if (key.equals("Daily")) {
            return "day";
        } else if (key.equals("Weekly")) {
            return "week";
        } else if (key.equals("Monthly")) {
            return "month";
        } else if (key.equals("Quarterly")) {
            return "quarterly";
        } else if (key.equals("Yearly")) {
            return "yearly";
        } else
            return "day";
    }

    /**
     * Accessor for the contract text.
     *
     * @return the text which was in the contract field.
     */
    public String getContractText() {
        // Returns an empty string rather than null when no contract is set.
        String contract = "";
        Contract c = contractField.getContract();
        if (c != null) {
            contract = c.toString();
        }
        return contract;
    }

    /**
     * Set the contract.
     *
     * @param contract the contract object
     */
    public void setContract(Contract contract) {
        // A null contract is ignored, so this method cannot clear the field.
        if (contract == null) {
            return;
        }

        contractField.setContract(contract);
    }

    /**
     * Accessor for the contract field's contract code.
     *
     * @return the contract code associated with the field's contract
     */
    public char getContractCode() {
        // A space is returned when either the field or its contract is absent.
        char contract = ' ';
        if (contractField == null) {
            return contract;
        }

        Contract c = contractField.getContract();
        if (c != null) {
            contract = c.getPriceSymbol();
        }
        return contract;
    }

    /**
     * Accessor for the chart selection.
     *
     * @return the key for the type of chart
     */
    public String getSelectedKey() {
        // Converts the selected option's key, so Weekly is returned as week; the cast relies on
        // buildLayout adding only ChartOption items to the box.
        return toChartKey(((ChartOption) chartTypeBox.getSelectedItem()).getKey());
    }

    /**
     * Accessor for the interval.
     *
     * @return the interval of the chart
     */
    public int getResolution() {
        // Returns the editor's current value even when applyChartType has disabled it, for example
        // 1 for Daily.
        return resolutionSpinner.getValue();
    }

    /**
     * Add listener for to the contract field.
     *
     * @param listener the column which to listen for changes in the contract
     */
    public void addContractListener(StringActionListener listener) {
        // Null listeners are ignored.
        if (listener == null || contractField == null) {
            return;
        }

        contractField.addActionListener(listener);
    }

    /**
     * Remove listener from contract field.
     *
     * @param listener the column which is listening for changes in the contract
     */
    public void removeContractListener(StringActionListener listener) {
        // Mirrors addContractListener; a null listener is ignored.
        if (listener == null || contractField == null) {
            return;
        }

        contractField.removeActionListener(listener);
    }
}
