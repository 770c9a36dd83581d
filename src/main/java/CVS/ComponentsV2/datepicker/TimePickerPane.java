/*
 * Shows a Swing panel for picking a time of day with an analog clock, hour, minute and second
 * spinners, AM/PM radio buttons and a submit bar. setTime pushes a DateTime into the spinners,
 * then from them into the clock hands and the AM/PM pair. Spinner edits reach the clock through
 * actionPerformed, and clock setup events update two hint labels and write chosen values back into
 * the spinners. getTime reads the spinners and AM/PM state back, builds an "hh:mm:ss a" string and
 * parses it into milliseconds. The constructor must create every component before buildContent
 * lays them out, and buildContent must run before setTime.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.clock.AnalogClock;
import CVS.ComponentsV2.clock.ClockHand;
import CVS.ComponentsV2.clock.SetupListener;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Serves as the clock's SetupListener for hand-setup events and as the spinners'
 * StringActionListener, receiving the keys "Hour", "Minute" and "Second".
 */
class TimePickerPane extends ComponentPanel implements SetupListener, StringActionListener {

    /**
     * Replaced by setTime with the caller's value and by getTime with a value rebuilt from the
     * controls.
     */
    private DateTime time;

    // The clock component.
    private AnalogClock clock;
    // The hour spinner.
    private IntegerEditor hourSpinner;
    // The minute spinner.
    private IntegerEditor minuteSpinner;
    // The second spinner.
    private IntegerEditor secondSpinner;

    // The morning button.
    private RadioButton amButton;
    // The afternoon button.
    private RadioButton pmButton;

    // The background color of the widget.
    private Color backgroundColor;
    // The foreground color of the widget.
    private Color foregroundColor;
    // The highlight color.
    private Color highlightColor;

    // The top text.
    private AutoSizeLabel topLabel;
    // The bottom text.
    private AutoSizeLabel bottomLabel;

    /**
     * Created in buildContent; addAction and removeAction delegate to it, so they depend on
     * buildContent having reached that step.
     */
    private SubmitPane actionBar;

    // The time format.
    private TimeFormat mode;

    /**
     * Delegates with whatever a no-argument DateTime holds.
     */
    public TimePickerPane(TimeFormat mode) {
        this(mode, new DateTime());
    }

    /**
     * mode and the three colors are set first because createClock reads them; the spinners, labels
     * and buttons must exist before buildContent places them; setTime runs last because it writes
     * into those controls.
     */
    public TimePickerPane(TimeFormat mode, DateTime time) {
        this.mode = mode;
        backgroundColor = Color.WHITE;
        foregroundColor = Color.BLACK;
        highlightColor = Color.RED;
        // create the clock.
        clock = createClock();
        clock.addSetupListener(this);
        // create hour spinner.
        hourSpinner = new IntegerEditor("Hour", 12, 1, 12);
        hourSpinner.addListener(this);
        minuteSpinner = new IntegerEditor("Minute", 0, 0, 59);
        minuteSpinner.addListener(this);
        secondSpinner = new IntegerEditor("Second", 0, 0, 59);
        secondSpinner.addListener(this);
        // create the top label.
        topLabel = new AutoSizeLabel("");
        topLabel.setForeground(highlightColor);
        // create the bottom label.
        bottomLabel = new AutoSizeLabel("");
        bottomLabel.setForeground(highlightColor);
        // create buttons.
        amButton = new RadioButton("AM", "AM");
        pmButton = new RadioButton("PM", "PM");
        setBackground(backgroundColor);
        // build content.
        buildContent();
        setTime(time);
    }

    @Override
    public void destroy() {
        // Teardown below runs only when canClose() returns false.
        if (canClose()) {
            return;
        }
        super.destroy();
        amButton.dispose();
        pmButton.dispose();
        // Each spinner is detached from this pane before it is destroyed, and then its field is
        // cleared.
        hourSpinner.removeListener(this);
        hourSpinner.destroy();
        hourSpinner = null;
        minuteSpinner.removeListener(this);
        minuteSpinner.destroy();
        minuteSpinner = null;
        secondSpinner.removeListener(this);
        secondSpinner.destroy();
        secondSpinner = null;
        clock.removeSetupListener(this);
        clock.destroy();
    }

    /**
     * The caller's DateTime is stored before the try block, so it is kept even if applying it
     * fails; a failure is reported rather than thrown and can leave the controls partly updated.
     */
    public void setTime(DateTime time) {
        this.time = time;
        // set spinner values.
        try {
            int h = time.getHour();
            // Maps hour 0 to 12 to fit the 1..12 spinner, e.g. getHour() 0 shows as 12.
            if (h == 0) {
                h = 12;
            }
            hourSpinner.setValue(h);
            minuteSpinner.setValue(time.getMinute());
            // In HH_MM mode seconds are pinned to 0, so getTime later yields ":0" seconds.
            if (mode == TimeFormat.TIME_HH_MM) {
                secondSpinner.setValue(0);
            } else {
                secondSpinner.setValue(time.getSecond());
            }
            // set the clock's time.
            clock.setHour(hourSpinner.getValue());
            clock.setMinute(minuteSpinner.getValue());
            clock.setSecond(secondSpinner.getValue());
            // select AM or PM.
            if (time.getAmPm() == 0) {
                amButton.setSelected(true);
            } else if (time.getAmPm() == 1) {
                pmButton.setSelected(true);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Date Picker - TimePickerPane - setTime");
        }
    }

    /**
     * Setup the content pane.
     */
    private void buildContent() {
        try {
            // Stacks the top hint, a 2-pixel strut, the bottom hint and the clock vertically; the
            // panel goes NORTH, the spinner grid CENTER and the submit bar SOUTH.
            ComponentPanel clockPanel = new ComponentPanel();
            clockPanel.setOpaque(false);
            clockPanel.setLayout(new BoxLayout(clockPanel, BoxLayout.Y_AXIS));
            clockPanel.add(topLabel);
            clockPanel.add(Box.createVerticalStrut(2));
            clockPanel.add(bottomLabel);
            clockPanel.add(clock);
            // add the buttons to a submit button panel.
            actionBar = new SubmitPane(this);
            ComponentPanel sppanel = buildButtonPanel();
            // add the content.
            this.setLayout(new BorderLayout());
            this.add(clockPanel, BorderLayout.NORTH);
            this.add(sppanel, BorderLayout.CENTER);
            this.add(actionBar, BorderLayout.SOUTH);
            // compute the preferred size.
            FontMetrics fm = this.getFontMetrics(topLabel.getFont());
            int strWidth = fm.stringWidth(Messages.getMessage("General", "id_time_picker_setup_hour"));
            strWidth += 5;
            int prefHeight = fm.getHeight();
            prefHeight += 5;
            // Set fixed size for the top label.
            topLabel.setFixedSize(strWidth, prefHeight);
            // Set fixed size for the bottom label.
            bottomLabel.setFixedSize(strWidth, prefHeight);
            topLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            bottomLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            topLabel.setHorizontalAlignment(SwingConstants.CENTER);
            bottomLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // Compute width2.
            clockPanel.setWidth2(Math.max(strWidth, clock.getPreferredSize().width));
            // Buttons get 35% of the panel's preferred width, rounded up: a width of 250 gives
            // ceil(87.5) = 88.
            double buttonRatio = 0.35;
            double buttonPrefWidth = Math.ceil(((double) this.getPreferredSize().width) * buttonRatio);
            // resize the buttons.
            actionBar.resizeButtons((int) buttonPrefWidth);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "New Components - Date Picker - buildContentPane(");
        }
    }

    /**
     * Builds a grid with the labels in row 0 and the spinners in row 1, with hour in column 0 and
     * minute in column 1; seconds take column 2 only outside HH_MM mode, and AM over PM fill the
     * last column.
     */
    private ComponentPanel buildButtonPanel() {
        // group the am and pm buttons.
        ComponentPanel buttonPane = new ComponentPanel();
        buttonPane.setLayout(new GridBagLayout());
        // The ButtonGroup makes AM and PM mutually exclusive, and getTimeMillis relies on this.
        ButtonGroup bgroup = new ButtonGroup();
        bgroup.add(amButton);
        bgroup.add(pmButton);
        // set the spinner button layout.
        hourSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        minuteSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        secondSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        // create the label.
        JLabel secLabel = new JLabel(Messages.getMessage("General", "id_sec"));
        JLabel minuteLabel = new JLabel(Messages.getMessage("General", "id_min"));
        JLabel hourLabel = new JLabel(Messages.getMessage("General", "id_hour"));
        // enable editable field.
        hourSpinner.getFieldComponent().setEditable(true);
        minuteSpinner.getFieldComponent().setEditable(true);
        secondSpinner.getFieldComponent().setEditable(true);
        // ensure field opaque.
        hourSpinner.setFieldOpaque(true);
        minuteSpinner.setFieldOpaque(true);
        secondSpinner.setFieldOpaque(true);
        // tooltips.
        hourSpinner.setToolTipText(Messages.getMessage("General", "id_hour_tooltip"));
        minuteSpinner.setToolTipText(Messages.getMessage("General", "id_minutes_tooltip"));
        secondSpinner.setToolTipText(Messages.getMessage("General", "id_seconds_tooltip"));
        // padding.
        hourSpinner.setPadding(2);
        minuteSpinner.setPadding(2);
        secondSpinner.setPadding(2);
        // setup fonts.
        Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        hourSpinner.setFont(plainFont);
        minuteSpinner.setFont(plainFont);
        secondSpinner.setFont(plainFont);
        hourLabel.setFont(plainFont);
        minuteLabel.setFont(plainFont);
        secLabel.setFont(plainFont);
        amButton.setFont(boldFont);
        pmButton.setFont(boldFont);
        // add the spinners to the button panel.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        // add the hour.
        gbc.gridx = 0;
        gbc.gridy = 0;
        buttonPane.add(hourLabel, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        buttonPane.add(hourSpinner, gbc);
        // gbc is reused, so this 10-pixel left inset, set after the hour column, applies to the
        // minute column and the AM/PM column in HH_MM mode.
        if (mode == TimeFormat.TIME_HH_MM) {
          gbc.insets = new Insets(0, 10, 0, 0);
        }
        // add the minute.
        gbc.gridx = 1;
        gbc.gridy = 0;
        buttonPane.add(minuteLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        buttonPane.add(minuteSpinner, gbc);
        // In HH_MM mode the second spinner is never added, yet setTime still sets it to 0 and
        // getTime still reads it.
        if (mode == TimeFormat.TIME_HH_MM) {
            gbc.gridx = 2;
            gbc.gridy = 0;
            buttonPane.add(amButton, gbc);
            gbc.gridx = 2;
            gbc.gridy = 1;
            buttonPane.add(pmButton, gbc);
        } else {
            gbc.gridx = 2;
            gbc.gridy = 0;
            buttonPane.add(secLabel, gbc);
            gbc.gridx = 2;
            gbc.gridy = 1;
            buttonPane.add(secondSpinner, gbc);
            // add the am, pm buttons.
            gbc.gridx = 3;
            gbc.gridy = 0;
            buttonPane.add(amButton, gbc);
            gbc.gridx = 3;
            gbc.gridy = 1;
            buttonPane.add(pmButton, gbc);
        }
        amButton.setBackground(backgroundColor);
        pmButton.setBackground(backgroundColor);
        buttonPane.setBackground(backgroundColor);
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        return buttonPane;
    }

    private AnalogClock createClock() {
        // Maps this package's TimeFormat onto the clock's own enum: TIME_HH_MM stays TIME_HH_MM
        // and every other mode becomes TIME_HH_MM_SS.
        CVS.ComponentsV2.clock.TimeFormat clockMode = mode == TimeFormat.TIME_HH_MM
                ? CVS.ComponentsV2.clock.TimeFormat.TIME_HH_MM
                : CVS.ComponentsV2.clock.TimeFormat.TIME_HH_MM_SS;
        // create the clock.
        AnalogClock clock = new AnalogClock(clockMode, backgroundColor, foregroundColor, highlightColor);
        // Sizes the square clock from the default font size, mapping 12 to 200 and 36 to 250; a
        // size of 18 gives 6 * 50/24 + 200 = 212.5, cast to 212.
        double newSize = linearScale(12, 200, 36, 250);
        clock.setFixedSize((int) newSize, (int) newSize);
        return clock;
    }

    /**
     * Builds text such as "9:5:7 AM" from hour 9, minute 5 and second 7, which SimpleDateFormat's
     * lenient parser accepts; "12 ... AM" parses as hour 0, and the date part falls on the epoch
     * day in the default time zone.
     */
    private long getTimeMillis() {
        long time = 0;
        try {
        // Falls back to "PM" when neither button is selected.
        String ap = "PM";
        if (amButton.isSelected()) {
            ap = "AM";
        } else if (pmButton.isSelected()) {
            ap = "PM";
        }
        // initialize the date formatter to parse the date.
        SimpleDateFormat sd = new SimpleDateFormat("hh:mm:ss a");
        StringBuilder stime = new StringBuilder();
        stime.append(hourSpinner.getValue());
        stime.append(":" + minuteSpinner.getValue());
        stime.append(":" + secondSpinner.getValue());
        stime.append(" " + ap);
        // get the time in milliseconds.
        time = sd.parse(stime.toString()).getTime();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "CVSTimePicker");
        }
        
        return time;
    }

  public DateTime getTime() {
    // This also replaces the stored time, so a later getTime call reflects only the spinners and
    // buttons at that moment.
    long tms = getTimeMillis();
    time = new DateTime(tms);
    return time;
  }

    @Override
    public void actionPerformed(String key) {
        // Moves only the matching clock hand; other keys are ignored, and neither the stored time
        // nor the AM/PM selection changes here.
        try {
            if (key.equals("Hour"))
                clock.setHour(hourSpinner.getValue());
            else if (key.equals("Minute"))
                clock.setMinute(minuteSpinner.getValue());
            else if (key.equals("Second"))
                clock.setSecond(secondSpinner.getValue());
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "ComponentsV2 - DatePicker - actionPerformed");
        }
    }

    @Override
    public void onSetupPrepared(ClockHand hand, int value) {
        try {
            // Hour 0 is shown as 12, while minutes and seconds are zero-padded, e.g. 7 becomes
            // "07"; formatHint puts the value in bold inside the localized prompt.
            if (hand == ClockHand.HOUR) {
                if (value == 0)
                    value = 12;
                String text = Messages.getMessage("General",
                    "id_time_picker_setup_hour");
                text = formatHint(text, String.valueOf(value));
                topLabel.setText(text);
                text = Messages.getMessage("General", "id_skip_hour");
                bottomLabel.setText(text);
                // The top label pairs with the left-click icon and the bottom, skip, label with
                // the right-click icon, as in the minute and second branches.
                topLabel.setIcon(IconLoader.loadIcon("Mouse Left Click"));
                bottomLabel.setIcon(IconLoader.loadIcon("Mouse Right Click"));
            } else if (hand == ClockHand.MINUTE) {
                String text = Messages.getMessage("General",
                    "id_time_picker_setup_minute");
                String valstr = "";
                if (value < 10)
                    valstr = "0" + String.valueOf(value);
                else
                    valstr = String.valueOf(value);
                text = formatHint(text, valstr);
                topLabel.setText(text);
                text = Messages.getMessage("General", "id_skip_minute");
                bottomLabel.setText(text);
                bottomLabel.setIcon(IconLoader.loadIcon("Mouse Right Click"));
                topLabel.setIcon(IconLoader.loadIcon("Mouse Left Click"));
            } else if (hand == ClockHand.SECOND) {
                String text = Messages.getMessage("General",
                    "id_time_picker_setup_second");
                String valstr = "";
                if (value < 10)
                    valstr = "0" + String.valueOf(value);
                else
                    valstr = String.valueOf(value);
                text = formatHint(text, valstr);
                topLabel.setText(text);
                text = Messages.getMessage("General", "id_skip_second");
                bottomLabel.setText(text);
                topLabel.setIcon(IconLoader.loadIcon("Mouse Left Click"));
                bottomLabel.setIcon(IconLoader.loadIcon("Mouse Right Click"));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Time Picker: clock setup prepared");
        }
    }

    /**
     * Get AutoLabel html text.
     * 
     * @param inputString
     *            The input format string.
     * @param value
     *            The value.
     */
    private String formatHint(String inputString, String value) {
        // Puts the value in bold in place of the first "{" through the first "}", e.g. "Set hour
        // {h}?" with "7" gives "<html>Set hour <b>7</b>?</html>"; it returns "" when either
        // argument is null or either brace is missing.
        String htmlText = "";
        if (inputString == null || value == null)
            return htmlText;
        String prefStr = "";
        String sufStr = "";
        try {
            int startChar = inputString.indexOf("{");
            if (startChar == -1)
                return htmlText;
            prefStr = inputString.substring(0, startChar);
            startChar = inputString.indexOf("}");
            if (startChar == -1)
                return htmlText;
            // When "}" is the last character, the suffix stays empty.
            if (startChar + 1 < inputString.length())
                sufStr = inputString.substring(startChar + 1);
            htmlText = "<html>" + prefStr + "<b>" + value + "</b>" + sufStr + "</html>";
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                "TimePickerPane -  getHTMLText()");
        }
        return htmlText;
    }

    @Override
    public void onSetupCanceled(ClockHand hand) {
        // Cancel and skip both clear the hints in the same way for any hand.
        topLabel.setIcon(null);
        bottomLabel.setIcon(null);
        topLabel.setText("");
        bottomLabel.setText("");
    }

    @Override
    public void onSetupSkipped(ClockHand hand) {
        topLabel.setIcon(null);
        bottomLabel.setIcon(null);
        topLabel.setText("");
        bottomLabel.setText("");
    }

    @Override
    public void onSetupCompleted(ClockHand hand, int selectedValue) {
        try {
            if (hand == ClockHand.HOUR) {
                // Hour 0 becomes 12, and choosing an hour also resets the minute spinner to 0.
                if (selectedValue == 0)
                    selectedValue = 12;
                hourSpinner.setValue(selectedValue);
                minuteSpinner.setValue(0);
            } else if (hand == ClockHand.MINUTE) {
                minuteSpinner.setValue(selectedValue);
            } else if (hand == ClockHand.SECOND) {
                secondSpinner.setValue(selectedValue);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Time Picker: clock setup complete");
        }
        topLabel.setIcon(null);
        bottomLabel.setIcon(null);
        topLabel.setText("");
        bottomLabel.setText("");
    }

    /**
     * Add action listener.
     * 
     * @param ac
     *            Event listener.
     */
    public void addAction(SubmitCallback ac) {
      // Depends on actionBar, which buildContent creates during construction.
      actionBar.addCallback(ac);
    }

    /**
     * Remove action listener.
     * 
     * @param ac
     *            Event listener.
     */
    public void removeAction(SubmitCallback ac) {
      actionBar.removeCallback(ac);
    }

    /**
     * Attaches one listener to Enter/Escape handling on the three spinners and to key handling on
     * both AM/PM buttons; removeSkin detaches it and must receive the same instance.
     */
    public void applySkin(final StartStopListener buttonListener) {
        hourSpinner.addEnterEscapeListener(buttonListener);
        minuteSpinner.addEnterEscapeListener(buttonListener);
        secondSpinner.addEnterEscapeListener(buttonListener);
        amButton.addKeyHandler(buttonListener);
        pmButton.addKeyHandler(buttonListener);
    }

    public void removeSkin(final StartStopListener buttonListener) {
        hourSpinner.removeEnterEscapeListener(buttonListener);
        minuteSpinner.removeEnterEscapeListener(buttonListener);
        secondSpinner.removeEnterEscapeListener(buttonListener);
        amButton.removeKeyHandler(buttonListener);
        pmButton.removeKeyHandler(buttonListener);
    }

    /**
     * Proportional linear transform of the default font size.
     * 
     * @param oMin
     *            Origin min.
     * @param nMin
     *            Target min.
     * @param oMax
     *            Origin max.
     * @param nMax
     *            Target max.
     */
    private double linearScale(double oMin, double nMin, double oMax, double nMax) {
        double nVal = 0;
        try {
            double diffO = oMax - oMin;
            double diffN = nMax - nMin;
            double ratio = diffN / diffO;
            double FDSize = FontFactory.getInstance().resolveDefaultSize();
            nVal = ((FDSize - oMin) * ratio) + nMin;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                "ComponentsV2 - DatePicker - setLinearScale");
        }
        return nVal;
    }

}
