/*
 * Edits when an order runs: a start date and time with a live countdown, and a stop chosen one of
 * three ways by radio button, as a stop date and time, a duration in minutes, or a delay from
 * DelayEditor. Every child editor and radio reports to actionPerformed, which enables only the
 * inputs of the selected mode and then hands the event to registered TimingListeners through
 * notifyListeners. Before each listener is told, keepStopAfterStart pulls the stop time up to the
 * start time in stop mode. The constructor creates all children before buildLayout sizes and
 * arranges them, and destroy detaches this panel from each child before releasing it.
 */
package CVS.order.entry4;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

/**
 * Контроли, задающие время старта, остановки и длительность
 * исполнения ордера.
 */
class OrderTimingPanel extends CVS.ComponentsV2.ComponentPanel implements CVS.ComponentsV2.listener.StringActionListener
{
    private CVS.ComponentsV2.AutoSizeLabel startLabel = new CVS.ComponentsV2.AutoSizeLabel(CVS.i18n.Messages.getMessage(
                    "General", "Start"));
    private CVS.ComponentsV2.editors.DateEditor startDatePicker;
    private CVS.ComponentsV2.editors.TimeEditor startTimePicker;
    /**
     * Live countdown to the start time, restarted by updateCountdown.
     */
    private CVS.ComponentsV2.Countdown countdownLabel;

    private CVS.ComponentsV2.editors.DateEditor stopDatePicker;
    private CVS.ComponentsV2.editors.TimeEditor stopTimePicker;
    private CVS.ComponentsV2.editors.IntegerEditor durationSpinner;
    private DelayEditor delayEditor;

    private CVS.ComponentsV2.RadioButton stopRadio;
    private CVS.ComponentsV2.RadioButton durationRadio;
    private CVS.ComponentsV2.RadioButton delayRadio;

    /**
     * Border title text; it is still null when buildLayout first builds the border, and
     * setDurationTitle fills it in.
     */
    private String title;
    /**
     * TimingListener instances, told by notifyListeners after every child change.
     */
    private List/*<TimingListener>*/ listeners;

    public OrderTimingPanel()
    {
        // The same options object is handed to both date pickers, so they share styling.
        final CVS.ComponentsV2.editors.StyleOptions options = new CVS.ComponentsV2.editors.StyleOptions();
        options.setOpaque(true);
        options.setVisible(false);
        options.setSide(CVS.ComponentsV2.editors.Side.RIGHT);
        // One builder configures both time pickers for right-aligned HH:MM text with the clock on
        // the right.
        final CVS.ComponentsV2.editors.TimeEditorBuilder builder = new CVS.ComponentsV2.editors.TimeEditorBuilder();
        builder.setClockMode(CVS.ComponentsV2.editors.ClockPosition.RIGHT);
        builder.setFormat(CVS.ComponentsV2.editors.TimeFormat2.TIME_HH_MM);
        builder.setAlignment(CVS.ComponentsV2.Alignment2.RIGHT);

        startDatePicker = new CVS.ComponentsV2.editors.DateEditor("time_interval_action", options);
        startTimePicker = new CVS.ComponentsV2.editors.TimeEditor("time_interval_action", builder);

        stopDatePicker = new CVS.ComponentsV2.editors.DateEditor("time_interval_action", options);
        stopTimePicker = new CVS.ComponentsV2.editors.TimeEditor("time_interval_action", builder);

        countdownLabel = new CVS.ComponentsV2.Countdown(CVS.ComponentsV2.Alignment.TO_LEFT);

        // Duration is edited in whole minutes; setDuration and getDuration convert to and from
        // milliseconds.
        durationSpinner = new CVS.ComponentsV2.editors.IntegerEditor("duration", 1, 1, 24 * 60);
        delayEditor = new DelayEditor("delay");
        // Starts the delay at 0 ms, which DelayEditor shows as 0 seconds.
        delayEditor.setMillis(0);

        // These radio names are the event strings that actionPerformed compares against to switch
        // modes.
        stopRadio = new CVS.ComponentsV2.RadioButton("stopRadio", CVS.i18n.Messages.getMessage("General", "Stop"));
        durationRadio = new CVS.ComponentsV2.RadioButton("durationRadio", CVS.i18n.Messages.getMessage("General",
                        "Duration (minutes)"));
        delayRadio = new CVS.ComponentsV2.RadioButton("delayRadio", CVS.i18n.Messages.getMessage("OrderEntry",
                        "Interval between orders"));

        listeners = new ArrayList(1);

        // Every child reports to this panel, which updates enablement and relays the event to
        // TimingListeners.
        final CVS.ComponentsV2.listener.StringActionListener listener = this;

        startDatePicker.addChangeListener(listener);
        startTimePicker.addListener(listener);

        stopDatePicker.addChangeListener(listener);
        stopTimePicker.addListener(listener);
        stopRadio.addActionListener(listener);

        durationSpinner.addListener(listener);
        durationRadio.addActionListener(listener);

        delayEditor.addListener(listener);
        delayRadio.addActionListener(listener);

        setFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));

        // buildLayout needs every child created above, because it measures their current text and
        // adds them to rows.
        buildLayout();
    }

    @Override
    public void destroy()
    {
        // Returns without detaching or releasing anything when canClose() reports true.
        if (canClose())
            return;

        final CVS.ComponentsV2.listener.StringActionListener listener = this;

        startDatePicker.removeChangeListener(listener);
        startTimePicker.removeListener(listener);
        startDatePicker.destroy();
        startTimePicker.destroy();
        countdownLabel.destroy();

        stopDatePicker.removeChangeListener(listener);
        stopTimePicker.removeListener(listener);
        stopDatePicker.destroy();
        stopTimePicker.destroy();
        stopRadio.removeActionListener(listener);
        stopRadio.dispose();

        durationSpinner.removeListener(listener);
        durationSpinner.destroy();
        durationRadio.removeActionListener(listener);
        durationRadio.dispose();

        delayEditor.removeListener(listener);
        delayEditor.destroy();
        delayRadio.removeActionListener(listener);
        delayRadio.dispose();

        // listeners is set to null right after clearing, so the check keeps this step off a null
        // list.
        if (listeners != null)
        {
            listeners.clear();
            listeners = null;
        }
        super.destroy();
    }

    /**
     * Вычисление размеров контролов, построение внешнего вида панели.
     */
    private void buildLayout()
    {
        final Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);

        final FontMetrics metrics = CVS.ComponentsV2.FallbackFont.getMetrics(font);
        // Row height is the font line height plus 3 pixels of padding above and below.
        final int height = metrics.getHeight() + 3 * 2;

        // title is still null when called from the constructor, so this border has no caption
        // until setDurationTitle replaces it.
        TitledBorder border = BorderFactory.createTitledBorder(title);
        setBorder(border);
        border.setTitleFont(font);

        // Width is the larger of the date text plus one W plus 20 px, or a floor of max(9 W
        // widths, 123) plus 10. Example with W at 10 px and a 100 px date: 130 against 133, giving
        // 133.
        final int datePickerWidth =
                        Math.max(metrics.stringWidth(startDatePicker.getValue().getDateString() + "W") + 6 * 3 + 2,
                                        Math.max(metrics.stringWidth("W") * 9, 123) + 5 * 2);
        // Same floor as the date pickers, or the current time text plus 35 px if that is wider.
        final int timePickerWidth =
                        Math.max(metrics.stringWidth(startTimePicker.getTimeText()) + 5 * 7,
                                        Math.max(metrics.stringWidth("W") * 9, 123) + 5 * 2);

        startLabel.setFont(font);

        stopRadio.setFont(font);
        stopRadio.setHeight(height);
        durationRadio.setFont(font);
        durationRadio.setHeight(height);
        delayRadio.setFont(font);
        delayRadio.setHeight(height);

        startDatePicker.setFont(font);
        startDatePicker.setHeight2(height);
        startDatePicker.setWidth2(datePickerWidth);

        // A bold variant is derived only when a default font exists; otherwise null is passed
        // through unchanged.
        if (font != null)
        {
            final Font boldFont = CVS.ComponentsV2.FontFactory.deriveFontByStyle(font, CVS.ComponentsV2.FontStyle.STYLE_BOLD);
            countdownLabel.setFont(boldFont);
        }
        else
            countdownLabel.setFont(font);
        countdownLabel.setHeight2(height);
        // The countdown is 20 px narrower than the time pickers.
        countdownLabel.setWidth2(timePickerWidth - 5 * 4);

        stopDatePicker.setFont(font);
        stopDatePicker.setHeight2(height);
        stopDatePicker.setWidth2(datePickerWidth);

        startTimePicker.setFont(font);
        startTimePicker.setHeight2(height);
        startTimePicker.setWidth2(timePickerWidth);

        stopTimePicker.setFont(font);
        stopTimePicker.setHeight2(height);
        stopTimePicker.setWidth2(timePickerWidth);

        delayEditor.setFont(font);
        // These calls set widths, lining the delay spinner up with the date column and the unit
        // combo with the time column.
        delayEditor.setValue(datePickerWidth);
        delayEditor.setUnit(timePickerWidth);
        durationSpinner.setFont(font);
        durationSpinner.setHeight2(height);
        durationSpinner.setWidth2(timePickerWidth);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        final CVS.ComponentsV2.ComponentPanel startRow = new CVS.ComponentsV2.ComponentPanel();
        startRow.setLayout(new BoxLayout(startRow, BoxLayout.X_AXIS));
        // Start and countdown rows are indented 24 px, while the radio rows below start at 3 px.
        startRow.add(Box.createHorizontalStrut(6 * 4));
        startRow.add(startLabel);
        startRow.add(Box.createHorizontalGlue());
        startRow.add(startDatePicker);
        startRow.add(Box.createHorizontalStrut(3));
        startRow.add(startTimePicker);
        startRow.add(Box.createHorizontalStrut(1));

        final CVS.ComponentsV2.ComponentPanel countdownRow = new CVS.ComponentsV2.ComponentPanel();
        countdownRow.setLayout(new BoxLayout(countdownRow, BoxLayout.X_AXIS));
        // This local caption shadows the countdownLabel field; the Countdown widget itself is
        // added below as this.countdownLabel.
        final CVS.ComponentsV2.AutoSizeLabel countdownLabel = new CVS.ComponentsV2.AutoSizeLabel(
                        CVS.i18n.Messages.getMessage("OrderEntry", "Countdown"));
        countdownLabel.setFont(font);
        countdownRow.add(Box.createHorizontalStrut(6 * 4));
        countdownRow.add(countdownLabel);
        countdownRow.add(Box.createHorizontalStrut(24));
        countdownRow.add(this.countdownLabel);
        countdownRow.add(Box.createHorizontalGlue());
        countdownRow.add(Box.createHorizontalStrut(3 * 7));

        final CVS.ComponentsV2.ComponentPanel panel2 = new CVS.ComponentsV2.ComponentPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
        panel2.add(Box.createHorizontalStrut(3));
        panel2.add(stopRadio);
        panel2.add(Box.createHorizontalGlue());
        panel2.add(stopDatePicker);
        panel2.add(Box.createHorizontalStrut(3));
        panel2.add(stopTimePicker);
        panel2.add(Box.createHorizontalStrut(1));

        final CVS.ComponentsV2.ComponentPanel panel3 = new CVS.ComponentsV2.ComponentPanel();
        panel3.setLayout(new BoxLayout(panel3, BoxLayout.X_AXIS));
        panel3.add(Box.createHorizontalStrut(3));
        panel3.add(durationRadio);
        panel3.add(Box.createHorizontalGlue());
        panel3.add(durationSpinner);
        panel3.add(Box.createHorizontalStrut(1));

        final CVS.ComponentsV2.ComponentPanel panel4 = new CVS.ComponentsV2.ComponentPanel();
        panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
        panel4.add(Box.createHorizontalStrut(3));
        panel4.add(delayRadio);
        panel4.add(delayEditor);
        panel4.add(Box.createHorizontalStrut(1));

        add(startRow);
        add(Box.createVerticalStrut(5 * 2));
        add(countdownRow);
        add(Box.createVerticalStrut(5 * 2));
        add(panel2);
        add(Box.createVerticalStrut(5 * 2));
        add(panel3);
        add(Box.createVerticalStrut(5 * 2));
        add(panel4);
        add(Box.createVerticalStrut(5));

        final CVS.ComponentsV2.RadioGroup group = new CVS.ComponentsV2.RadioGroup();

        group.addRadio(stopRadio);
        group.addRadio(durationRadio);
        group.addRadio(delayRadio);

        // Stop mode is the initial selection.
        stopRadio.setSelected(true);

        validate();
        repaint();
    }

    /**
     * Переключение компонентов в зависимости от изменения состояния радио-кнопок.
     *
     * @param event - действие.
     * @see CVS.ComponentsV2.listener.StringActionListener#actionPerformed(java.lang.String)
     */
    @Override
    public void actionPerformed(String event)
    {
        // The unbraced if governs the whole else-if chain, so only radio events change enablement,
        // and only the selected mode's inputs stay enabled; notifyListeners below runs for every
        // event, radio or editor.
        if (event.equals("stopRadio") || event.equals("durationRadio") || event.equals("delayRadio"))
            if (stopRadio.isSelected())
            {
                stopDatePicker.setEnabled(true);
                stopTimePicker.setEnabled(true);
                durationSpinner.setEnabled(false);
                delayEditor.setEnabled(false);
            }
            else if (durationRadio.isSelected())
            {
                stopDatePicker.setEnabled(false);
                stopTimePicker.setEnabled(false);
                durationSpinner.setEnabled(true);
                delayEditor.setEnabled(false);
            }
            else if (delayRadio.isSelected())
            {
                stopDatePicker.setEnabled(false);
                stopTimePicker.setEnabled(false);
                durationSpinner.setEnabled(false);
                delayEditor.setEnabled(true);
            }
        notifyListeners(event);
    }

    /**
     * Включение или выключение компонентов.
     *
     * @param enabled - включение/выключение.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        startDatePicker.setEnabled(enabled);
        startTimePicker.setEnabled(enabled);
        countdownLabel.setEnabled(enabled);
        // Re-enabling restores the per-mode enablement that actionPerformed sets; with neither
        // duration nor delay selected it falls back to stop mode, as getTimeMode does.
        if (enabled)
        {
            if (durationRadio.isSelected())
            {
                stopDatePicker.setEnabled(false);
                stopTimePicker.setEnabled(false);
                durationSpinner.setEnabled(true);
                delayEditor.setEnabled(false);
            }
            else if (delayRadio.isSelected())
            {
                stopDatePicker.setEnabled(false);
                stopTimePicker.setEnabled(false);
                durationSpinner.setEnabled(false);
                delayEditor.setEnabled(true);
            }
            else
            {
                stopDatePicker.setEnabled(true);
                stopTimePicker.setEnabled(true);
                durationSpinner.setEnabled(false);
                delayEditor.setEnabled(false);
            }
        }
        else
        {
            // Disabling turns off every mode input whatever radio is selected.
            stopDatePicker.setEnabled(enabled);
            stopTimePicker.setEnabled(enabled);
            durationSpinner.setEnabled(enabled);
            delayEditor.setEnabled(enabled);
        }

        stopRadio.setEnabled(enabled);
        durationRadio.setEnabled(enabled);
        delayRadio.setEnabled(enabled);
    }

    void addListener(TimingListener listener)
    {
        this.listeners.add(listener);
    }

    void removeListener(TimingListener listener)
    {
        this.listeners.remove(listener);
    }

    void notifyListeners(String event)
    {
        for (Iterator iter = this.listeners.iterator(); iter.hasNext();)
        {
            TimingListener listener = (TimingListener) iter.next();
            // Null entries are skipped, and the stop correction runs before each non-null
            // listener; with no listeners registered, the stop time is never adjusted here.
            if (listener != null)
            {
                keepStopAfterStart();
                listener.onTimingChanged(event);
            }
        }
    }

    void setDurationTitle(String title)
    {
        // Example: a title of X gives the Duration message followed by " (X)"; the border is
        // rebuilt with the plain default font used in buildLayout.
        this.title =
                        CVS.i18n.Messages.getMessage("OrderEntry", "Duration") + " (" + title + ")";
        final TitledBorder border = BorderFactory.createTitledBorder(this.title);
        border.setTitleFont(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
        setBorder(border);
    }

    /**
     * Возвращает выбранный способ вычисления остановки
     * исполнения торговой операции
     *
     * @see CVS.contingency.TimeSelectionType
     */
    CVS.contingency.TimeSelectionType getTimeMode()
    {
        // Checked in the order stop, duration, delay; STOP_TIME is also returned when none is
        // selected.
        if (stopRadio.isSelected())
            return CVS.contingency.TimeSelectionType.STOP_TIME;
        if (durationRadio.isSelected())
            return CVS.contingency.TimeSelectionType.DURATION_TIME;
        if (delayRadio.isSelected())
            return CVS.contingency.TimeSelectionType.DELAY_TIME;
        return CVS.contingency.TimeSelectionType.STOP_TIME;
    }

    void setTimeMode(CVS.contingency.TimeSelectionType timeMode)
    {
        // null or any other value selects stop mode.
        if (timeMode == CVS.contingency.TimeSelectionType.STOP_TIME)
            stopRadio.setSelected(true);
        else if (timeMode == CVS.contingency.TimeSelectionType.DURATION_TIME)
            durationRadio.setSelected(true);
        else if (timeMode == CVS.contingency.TimeSelectionType.DELAY_TIME)
            delayRadio.setSelected(true);
        else
            stopRadio.setSelected(true);
    }
    
    void setStartTime(long time)
    {
        startDatePicker.setMillis(time);
        startTimePicker.setTimeMillis(time);
    }

    void updateCountdown(CVS.contract.Contract contract)
    {
        long time = getStartTime();
        // In EXCHANGE timestamp mode the start time is passed through the contract's offset before
        // the countdown starts.
        if (CVS.GeneralSettings.getInstance().getTimestampMode() == CVS.contract.TimeBasis.EXCHANGE)
            time = CVS.contract.TimeOffsets.applyContractOffset(time, contract);
        countdownLabel.start(time);
    }

    long getStartTime()
    {
        return CVS.util.Timestamps.combineDateAndTime(startDatePicker, startTimePicker);
    }

    /**
     * Устанавливает время остановки исполнения торговой операции
     *
     * @see CVS.ComponentsV2.editors.DateEditor
     * @see CVS.ComponentsV2.editors.TimeEditor
     */
    void setStopTime(long time)
    {
        stopDatePicker.setMillis(time);
        stopTimePicker.setTimeMillis(time);
    }
    
    long getStopTime()
    {
        return CVS.util.Timestamps.combineDateAndTime(stopDatePicker, stopTimePicker);
    }

    /**
     * Устанавливает длительность исполнения торговой операции;
     * значение в миллисекундах отображается в минутах
     *
     * @see CVS.ComponentsV2.editors.IntegerEditor
     */
    void setDuration(long duration)
    {
        // Integer division truncates to whole minutes, so 90000 ms becomes 1.
        final int minutes = (int) (duration / 60000);
        durationSpinner.setValue(minutes);
    }
    
    long getDuration()
    {
        // The long literal makes the result long; 15 minutes gives 900000 ms.
        return durationSpinner.getValue() * 60 * 1000L;
    }

    void setDelay(long delay)
    {
        // DelayEditor picks minutes or seconds from the value, as shown in its setMillis.
        delayEditor.setMillis(delay);
    }
    
    long getDelay()
    {
        return delayEditor.getMillis();
    }

    /**
     * Возвращает значения ошибок валидации полей ввода даты и времени.
     */
    String getValidationError()
    {
        // Fields are checked in the order start date, start time, stop date, stop time; the first
        // invalid text found is returned after its localized prefix, and null means nothing is
        // invalid.
        String error;

        if (startDatePicker.isEnabled())
        {
            error = startDatePicker.getDateField().getLastInvalidText();
            if (error != null)
                return CVS.i18n.Messages.getMessage("OrderEntry", "Wrong start date") + error;
        }
        if (startTimePicker.isEnabled())
        {
            error = startTimePicker.getEditor().getLastInvalidText();
            if (error != null)
                return CVS.i18n.Messages.getMessage("OrderEntry",
                                "Wrong start time") +
                                error;
        }
        // Disabled fields are skipped, so stop date and time are not checked in duration or delay
        // mode.
        if (stopDatePicker.isEnabled())
        {
            error = stopDatePicker.getDateField().getLastInvalidText();
            if (error != null)
                return CVS.i18n.Messages.getMessage("OrderEntry",
                                "Wrong stop date") +
                                error;
        }
        if (stopTimePicker.isEnabled())
        {
            error = stopTimePicker.getEditor().getLastInvalidText();
            if (error != null)
                return CVS.i18n.Messages.getMessage("OrderEntry",
                                "Wrong stop time") +
                                error;
        }
        return null;
    }

    Dimension getStartTimePreferredSize()
    {
        return startTimePicker.getPreferredSize();
    }

    /**
     * Устанавливает время окончания торговой операции в
     * случае конфликта с временем начала
     *
     */
    private void keepStopAfterStart()
    {
        // Only in stop mode, a stop earlier than the start is moved up to the start; for example,
        // start 10:30 with stop 10:00 leaves both at 10:30.
        if (stopRadio.isSelected() && (getStartTime() > getStopTime()))
            setStopTime(getStartTime());
    }
}
