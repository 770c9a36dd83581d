/*
 * Editor for a weekly trading schedule, backed by a ScheduleConfig that holds one DayConfig per
 * weekday. Picking a day in the DayBar calls onDaySelected, which copies that day's on/off state
 * and start and end times into the toggles and time editors. User edits come back through
 * actionPerformed and are written at once into the selected day's DayConfig, so the model stays
 * current. loadConfig and saveConfig copy the model from and to a TradingSchedule. Times are
 * converted between millis and hour, minute and second fields through the shared server calendar.
 */
package CVS.strategy.config;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.marketmaking.schedule.TradingSchedule;
import CVS.marketmaking.schedule.Weekday;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Space with the controls for editing the schedule.
 * <p>
 * Contains the Day Bar, the ON/OFF buttons, start and end times and a time zone
 * label.
 */
class SchedulePane extends TransparentPanel implements StringActionListener,
    DayPaneListener {

  private DayBar dayBar;
  private ScheduleStyles styles;

  private RadioButton onToggle;
  private RadioButton offToggle;

  private TimeEditor fromTime;
  private TimeEditor toTime;

  private AutoSizeLabel timeZoneLabel;

  private ScheduleConfig config;
  /**
   * True while onDaySelected pushes model values into the controls, so actionPerformed ignores any
   * events those calls raise instead of writing them back.
   */
  private boolean updating;

  public SchedulePane(Font ls, Font bs, int columnWidth,
      int rowHeight, int spacing) {
    super();

    // Starts with every day disabled at 00:00:00 and the default time zone until loadConfig is
    // called.
    config = new ScheduleConfig();

    styles = new ScheduleStyles(ls, bs);
    dayBar = new DayBar(this, styles, columnWidth, rowHeight, spacing);

    onToggle = new RadioButton("on", Messages.getMessage(
        "Properties", "ON"));
    offToggle = new RadioButton("off", Messages.getMessage(
        "Properties", "OFF"));
    // Matches the disabled state of a fresh ScheduleConfig.
    offToggle.setSelected(true);

    // The group makes the two toggles exclusive, so actionPerformed can read onToggle.isSelected()
    // to learn the state.
    RadioGroup radioGroup = new RadioGroup();
    radioGroup.add(onToggle);
    radioGroup.add(offToggle);

    fromTime = new TimeEditor("from", TimeFormat2.TIME_HH_MM_SS);
    toTime = new TimeEditor("to", TimeFormat2.TIME_HH_MM_SS);

    fromTime.setWidth(150);
    toTime.setWidth(150);

    timeZoneLabel = new AutoSizeLabel("-");
    timeZoneLabel.setFont(styles.getButtonFont());

    onToggle.addActionListener(this);
    offToggle.addActionListener(this);
    fromTime.addListener(this);
    toTime.addListener(this);

    buildUi(columnWidth, rowHeight, spacing);
    // Must run after the controls exist; shows Monday's values and the model's time zone.
    initDay();
  }

  private void initDay() {
    try {
      onDaySelected(Weekday.MONDAY);
      setTimeZone(config.getTimeZone());
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(),
          "MM - init schedule config pane");
    }
  }

  @Override
  public void dispose() {
    if (canClose())
      return;
    
    // Listeners come off before the controls are disposed, so disposal cannot feed events back
    // into the model.
    fromTime.removeListener(this);
    toTime.removeListener(this);
    onToggle.removeActionListener(this);
    offToggle.removeActionListener(this);
    
    fromTime.dispose();
    toTime.dispose();
    onToggle.dispose();
    offToggle.dispose();
    dayBar.dispose();
    config.release();
    
    super.dispose();
  }

  private void buildUi(int columnWidth, int rowHeight, int spacing) {
    /* Buttons background */
    onToggle.setOpaque(false);
    offToggle.setOpaque(false);

    /* Set up labels */

    AutoSizeLabel turnLabel = new AutoSizeLabel(Messages.getMessage(
        "General", "id_turn"));

    AutoSizeLabel fromLabel = new AutoSizeLabel(Messages.getMessage(
        "Charts", "id_from"));

    AutoSizeLabel toLabel = new AutoSizeLabel(Messages.getMessage(
        "Charts", "id_to"));

    AutoSizeLabel timeZoneTextLabel = new AutoSizeLabel(
        Messages.getMessage("General", "id_timezone"));

    turnLabel.setFont(styles.getLabelFont());
    fromLabel.setFont(styles.getLabelFont());
    toLabel.setFont(styles.getLabelFont());
    timeZoneTextLabel.setFont(styles.getLabelFont());

    /* Compute label widths */

    FontMetrics fontMetric = getFontMetrics(styles.getLabelFont());
    int turnJLabelLength = fontMetric.stringWidth(turnLabel.getText());
    int fromJLabelLength = fontMetric.stringWidth(fromLabel.getText());
    int toJLabelLength = fontMetric.stringWidth(toLabel.getText());
    int timeZoneTextLabelLength = fontMetric.stringWidth(
        timeZoneTextLabel.getText());

    // The turn, from and to labels get the width of the widest of the four label texts, so the
    // toggles and time editors start at the same x position.
    int maxLength = Math.max(
        Math.max(turnJLabelLength, timeZoneTextLabelLength),
        Math.max(fromJLabelLength, toJLabelLength));

    turnLabel.setFixedWidth(maxLength);
    fromLabel.setFixedWidth(maxLength);
    toLabel.setFixedWidth(maxLength);

    /* Adjust the horiz layout of panels */

    TransparentPanel turnPanel = new TransparentPanel();
    turnPanel.setLayout(new BoxLayout(turnPanel, BoxLayout.X_AXIS));
    turnPanel.add(turnLabel);
    turnPanel.add(Box.createHorizontalStrut(spacing));
    turnPanel.add(onToggle);
    turnPanel.add(Box.createHorizontalStrut(spacing));
    turnPanel.add(offToggle);
    turnPanel.add(Box.createHorizontalGlue());
    turnPanel.setHeight2(rowHeight);

    TransparentPanel fromPanel = new TransparentPanel();
    fromPanel.setLayout(new BoxLayout(fromPanel, BoxLayout.X_AXIS));
    fromPanel.add(fromLabel);
    fromPanel.add(Box.createHorizontalStrut(spacing));
    fromPanel.add(fromTime);
    fromPanel.add(Box.createHorizontalGlue());
    fromPanel.setHeight2(rowHeight);

    TransparentPanel toPanel = new TransparentPanel();
    toPanel.setLayout(new BoxLayout(toPanel, BoxLayout.X_AXIS));
    toPanel.add(toLabel);
    toPanel.add(Box.createHorizontalStrut(spacing));
    toPanel.add(toTime);
    toPanel.add(Box.createHorizontalGlue());
    toPanel.setHeight2(rowHeight);

    TransparentPanel timeZonePanel = new TransparentPanel();
    timeZonePanel.setLayout(new BoxLayout(timeZonePanel, BoxLayout.X_AXIS));
    timeZonePanel.add(timeZoneTextLabel);
    timeZonePanel.add(Box.createHorizontalStrut(spacing));
    timeZonePanel.add(timeZoneLabel);
    timeZonePanel.add(Box.createHorizontalGlue());
    timeZonePanel.setHeight2(rowHeight);

    /* Adjust the vertical layout of panels */

    TransparentPanel timePanel = new TransparentPanel();
    // Rows stack top to bottom with spacing between them; the trailing glue keeps extra height
    // below the last row.
    timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.Y_AXIS));
    timePanel.add(turnPanel);
    timePanel.add(Box.createVerticalStrut(spacing));
    timePanel.add(fromPanel);
    timePanel.add(Box.createVerticalStrut(spacing));
    timePanel.add(toPanel);
    timePanel.add(Box.createVerticalStrut(spacing));
    timePanel.add(timeZonePanel);
    timePanel.add(Box.createVerticalGlue());

    /* Set finally the size and position of elements */

    setLayout(new BorderLayout(0, spacing));
    // Day bar on top, the row stack below, separated vertically by spacing.
    add(dayBar, BorderLayout.NORTH);
    add(timePanel, BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(0, spacing, 0, 0));
  }

  /**
   * Copies the schedule into the model, then highlights each enabled day and shows the first
   * enabled day in Weekday order, or Monday when none is enabled. If only Wednesday and Friday are
   * enabled, Wednesday is shown. A null schedule leaves the model unchanged but still refreshes
   * the bar and controls.
   */
  public void loadConfig(TradingSchedule schedule) {
    config.loadConfig(schedule);
    try {
      Weekday selected = null, d;
      Weekday[] days = Weekday.values();
      for (int i = 0; i < days.length; i++) {
        d = days[i];
        if (config.getDayConfig(d).enabled) {
          if (selected == null)
            selected = d;
          dayBar.highlightDay(d);
        } else {
          dayBar.unhighlightDay(d);
        }
      }
      if (selected == null)
        selected = Weekday.MONDAY;
      onDaySelected(selected);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(),
          "MM - load the schedule");
    }
  }

  /**
   * Writes every day of the model, plus the time zone, into the schedule; edits already reach the
   * model as they happen, so nothing is read from the controls here.
   */
  public void saveConfig(TradingSchedule schedule) {
    config.saveConfig(schedule);
  }

  /**
   * Updates the model and shows the zone's ID in the label.
   */
  public void setTimeZone(TimeZone timeZone) {
    config.setTimeZone(timeZone);
    String text = timeZone.getID();
    timeZoneLabel.setText(text);
  }

  /**
   * Moves the bar's selection, then shows that day's start and end times and its on/off state. For
   * a disabled day the time editors are also disabled.
   */
  @Override
  public void onDaySelected(Weekday day) {
    dayBar.setSelectedDay(day);
    updating = true;
    try {
      DayConfig cfg = config.getDayConfig(day);
      fromTime.setTimeMillis(toTimeMillis(cfg.startHour,
          cfg.startMinute, cfg.startSecond));
      toTime.setTimeMillis(toTimeMillis(cfg.endHour,
          cfg.endMinute, cfg.endSecond));
      if (cfg.enabled) {
        onToggle.setSelected(true);
        dayBar.highlightDay(day);
        fromTime.setEnabled(true);
        toTime.setEnabled(true);
      } else {
        offToggle.setSelected(true);
        dayBar.unhighlightDay(day);
        fromTime.setEnabled(false);
        toTime.setEnabled(false);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(),
          "MM - update day schedule from model");
    }
    // Reset after the catch, so a failure while updating still leaves later user events handled.
    updating = false;
  }

  @Override
  public void actionPerformed(String command) {
    if (updating)
      return;
    // The toggle branch reads the group's resulting state rather than which button fired, then
    // enables or disables the day, its highlight and its time editors to match.
    if (command == onToggle.getCommand()
        || command == offToggle.getCommand()) {
      Weekday day = dayBar.getSelectedDay();
      DayConfig cfg = config.getDayConfig(day);
      if (onToggle.isSelected()) {
        cfg.enabled = true;
        dayBar.highlightDay(day);
        fromTime.setEnabled(true);
        toTime.setEnabled(true);
      } else {
        cfg.enabled = false;
        dayBar.unhighlightDay(day);
        fromTime.setEnabled(false);
        toTime.setEnabled(false);
      }
    } else if (command == fromTime.getEditor().getFieldName()) {
      Weekday day = dayBar.getSelectedDay();
      DayConfig cfg = config.getDayConfig(day);
      // The editor's millis are split back into hour, minute and second through the server
      // calendar, so only the time of day reaches the model.
      long millis = fromTime.getTime().getMillis();
      cfg.startHour = hourOf(millis);
      cfg.startMinute = minuteOf(millis);
      cfg.startSecond = secondOf(millis);
    } else if (command == toTime.getEditor().getFieldName()) {
      Weekday day = dayBar.getSelectedDay();
      DayConfig cfg = config.getDayConfig(day);
      long millis = toTime.getTime().getMillis();
      cfg.endHour = hourOf(millis);
      cfg.endMinute = minuteOf(millis);
      cfg.endSecond = secondOf(millis);
    }
  }

  /**
   * Builds millis for the given time of day on the date the shared server calendar currently
   * holds, with milliseconds cleared, and then hands the calendar back. The helpers below read the
   * same calendar back field by field.
   */
  private long toTimeMillis(int hour, int minute, int seconds) {
    CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setField(Calendar.HOUR_OF_DAY, hour);
    cal.setField(Calendar.MINUTE, minute);
    cal.setField(Calendar.SECOND, seconds);
    cal.setField(Calendar.MILLISECOND, 0);
    long result = cal.getTimeInMillis();
    CalendarClock.setServerCalendar(cal);
    return result;
  }

  /**
   * Each helper sets the calendar to the given instant and reads a single field; HOUR_OF_DAY runs
   * from 0 to 23.
   */
  private int hourOf(long millis) {
    CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(millis);
    int result = cal.getField(Calendar.HOUR_OF_DAY);
    CalendarClock.setServerCalendar(cal);
    return result;
  }

  private int minuteOf(long millis) {
    CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(millis);
    int result = cal.getField(Calendar.MINUTE);
    CalendarClock.setServerCalendar(cal);
    return result;
  }

  private int secondOf(long millis) {
    CalendarClock cal = CalendarClock.getServerCalendar();
    cal.setTimeInMillis(millis);
    int result = cal.getField(Calendar.SECOND);
    CalendarClock.setServerCalendar(cal);
    return result;
  }
}
