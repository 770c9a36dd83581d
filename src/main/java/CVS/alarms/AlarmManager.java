package CVS.alarms;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.timezonepanel.TimeZoneRegistry;
import CVS.vocalalarm.VocalAlarms;
import CVS.chart.alarm.ChartAlarmsManager;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * Single manager for every alarm kind: price alarms grouped per symbol string, time alarms, and
 * volume and trade-size alarms. It hears alarm changes and email notification events. Any change
 * sets dirty, so the periodic save writes it out.
 */
public class AlarmManager implements AlarmChangeListener, EmailNotificationListener {
  static AlarmsPanel alertDialog = null;
  AlarmContext context = null;
  private Hashtable priceAlarms = null;
  ChartAlarmsManager alarmSound = null;
  private Vector timeAlarms = null;
  private VolumeAlarmManager volumeAlarms = null;
  private TradeSizeAlarms tradeSizeAlarms = null;
  private ObjectList managerListeners = null;
  private ObjectList alarmListeners = null;
  private VocalAlarms alarmLog = VocalAlarms.ensureInstance();
  private boolean logEnabled = false;
  PatternDateFormat dateFormat;
  PatternDateFormat timeFormat;
  private Vector scheduledTasks;
  private TimerGroup scheduler;
  private boolean closeOnHit;
  private static AlarmManager instance = null;
  private PeriodicSaveTask autoSaveTask;
  private EmailRecipientResolver alarmIndex;

  /**
   * Private, so instances come only from initialize. AlarmCache is registered here both as
   * chart trigger listener and as alarm listener; releaseResources detaches it from both before
   * releasing it.
   */
  private AlarmManager() {
    priceAlarms = new Hashtable();
    timeAlarms = new Vector();
    context = new AlarmContext(this);

    volumeAlarms = new VolumeAlarmManager(context);
    tradeSizeAlarms = new TradeSizeAlarms(context);

    managerListeners = new ObjectList();
    alarmListeners = new ObjectList();

    alarmSound = ChartAlarmsManager.getInstance();
    alarmSound.addAlarmTriggerListener(AlarmCache.getInstance());

    alarmIndex = new EmailRecipientResolver();

    dateFormat = PatternDateFormat.forPattern("MM/dd/yy");
    timeFormat = PatternDateFormat.forPattern("hh:mm");

    scheduler = TimerRegistry.getInstance().getDefaultGroup();
    scheduledTasks = new Vector();
    addAlarmListener(AlarmCache.getInstance());

    // Runs every 60000 ms (one minute), first one minute after construction. releaseResources
    // unschedules it from the same named group.
    autoSaveTask = new PeriodicSaveTask(this);
    TimerRegistry.getInstance().getGroup("Alarms Auto Save Task")
            .scheduleRepeating(autoSaveTask, 60000L, 60000L);
  }

  public static AlarmManager getInstance() {
    if (instance == null) {
      return initialize();
    } else {
      return instance;
    }
  }

  /**
   * Returns the manager already held when there is one; a new one is built only when none is held.
   */
  public static AlarmManager initialize() {
    if (instance == null) {
      instance = new AlarmManager();
    }
    return instance;
  }

  public void updateFonts() {
    AlarmPanel.getInstance().updateFontSize();
  }

  /**
   * After this the next getInstance builds a fresh manager. The dialog reference is cleared even
   * when no manager exists.
   */
  public static void shutdown() {
    if (instance != null) {
      instance.releaseResources();
      instance = null;
      TimeZoneRegistry.releaseInstance();
    }
    alertDialog = null;
  }

  private void releaseResources() {
    // Stopped first so no auto-save runs against the collections cleared below.
    TimerRegistry.getInstance().getGroup("Alarms Auto Save Task").unscheduleTask(autoSaveTask);

    for (Enumeration keys = priceAlarms.keys(); keys.hasMoreElements(); ) {
      Object key = keys.nextElement();
      ConditionAlarms elem = (ConditionAlarms) priceAlarms.get(key);
      elem.release();
    }
    priceAlarms.clear();
    for (int i = 0; i < scheduledTasks.size(); i++) {
      scheduler.unscheduleTask((AlarmTask) scheduledTasks.elementAt(i));
    }
    scheduledTasks.clear();
    for (int i = 0; i < timeAlarms.size(); i++) {
      TimeAlarm alarm = (TimeAlarm) timeAlarms.elementAt(i);
      alarm.release();
    }
    timeAlarms.clear();

    volumeAlarms.release();
    tradeSizeAlarms.release();
    alarmListeners.release();

    EmailNotifier.shutdown();
    VocalAlarms.release();

    AlarmPanel.destroyInstance();
    alarmIndex.release();
    // The cache is detached from the chart manager before that manager is destroyed, and is
    // released last.
    ChartAlarmsManager.getInstance().removeAlarmTriggerListener(AlarmCache.getInstance());
    ChartAlarmsManager.destroyInstance();
    removeAlarmListener(AlarmCache.getInstance());
    AlarmCache.releaseInstance();
  }

  /**
   * Set by every store, unstore and notification event. It is cleared only after saveSettings
   * issues its request without throwing, so a failed save is tried again on the next tick.
   */
  boolean dirty = false;

  public void addListener(AlarmChangeListener l) {
    managerListeners.add(l);
  }
  public void removeListener(AlarmChangeListener l) {
    managerListeners.removeIdentity(l);
  }

  /**
   * Reads the server-side file first and the cached Alarms.xml second. With neither, it returns
   * before applySettings, so the alarms already held stay as they are.
   */
  public void start() {
    ServiceLocator lcr = ServiceLocator.getInstance();
    XmlNode node = lcr.loadXml("Server_side_alarms.xml", false);
    if (node == null) {
      node = lcr.getCachedResponse("Alarms.xml");
      if (node == null) {
        return;
      }
    }
    applySettings(node);
    if (Provisioning.getInstance().hasFeature(6917529027657859072L)) {
      alarmSound.loadAlarms();
    }
  }

  /**
   * Posts a save to the default context; the task saves only if something is dirty.
   */
  final void scheduleAutoSave() {
    final SaveSettingsTask saveTask = new SaveSettingsTask(AlarmManager.this);
    ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(saveTask);
  }

  public void saveSettings() {
    try {
      XmlNode node = buildSettings();
      ServiceLocator lcr = ServiceLocator.getInstance();
      // The request is asynchronous, so dirty is cleared once the request is issued, not when the
      // server confirms it.
      lcr.sendRequestAsync("Server_side_alarms.xml", node);
      if (Provisioning.getInstance().hasFeature(6917529027657859072L)) {
        alarmSound.saveAlarms();
      }
      dirty = false;
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Saving CVSAlarmsManager Settings");
    }
  }

  /**
   * The root is Alarms with version V2; applySettings parses price alarms in the older format when
   * the root has no version. Price alarms are written as direct children only while the feature
   * flag checked here is on.
   */
  private XmlNode buildSettings() {
    XmlNode node = new XmlNode("Alarms");

    if (Provisioning.getInstance().hasFeature(6917529027641081860L)) {
      for (Enumeration keys = priceAlarms.keys(); keys.hasMoreElements(); ) {
        String key = (String) keys.nextElement();
        ConditionAlarms alarms = (ConditionAlarms) priceAlarms.get(key.toString());
        Enumeration en = alarms.alarmElements();
        while (en.hasMoreElements()) {
          node.addChild(PriceAlarm.toXml((PriceAlarm) en.nextElement()));
        }
      }
    }
    node.setAttribute("version", "V2");
    node.addChild(AlarmPanel.getInstance().getSettings());
    node.addChild(buildTimeAlarms());
    node.addChild(volumeAlarms.save());
    node.addChild(tradeSizeAlarms.toXml());

    node.addChild(EmailNotifier.getInstance().saveState());
    return node;
  }

  /**
   * Everything held is cleared before the feature check, so with the feature off a load leaves no
   * alarms at all.
   */
  private void applySettings(XmlNode root) {
    AlarmPanel.getInstance().updateAll();
    EmailNotifier.getInstance().clearAddresses();

    removeTimeAlarms();
    removePriceAlarms();
    volumeAlarms.clear();
    tradeSizeAlarms.releaseAll();

    if (!Provisioning.getInstance().hasFeature(6917529027641081860L)) {
      return;
    }

    Vector v = root.getChildren();
    if (v == null) {
      return;
    }
    for (int i = 0; i < v.size(); i++) {
      XmlNode node = (XmlNode) v.elementAt(i);
      if (node == null) {
        continue;
      }
      if (node.getCode().equals("dialog")) {
        AlarmPanel.getInstance().applySettings(node);
      } else if (node.getCode().equals("Emails")) {
        EmailNotifier.getInstance().loadState(node);
      }

      // This chain is separate from the one above, so dialog and Emails nodes also reach it. A
      // node that matches no other kind is tried as a price alarm.
      if (node.getCode().equals("time_alarms")) {
        loadTimeAlarms(node);
      } else if (volumeAlarms.isVolumeAlarms(node)) {
        volumeAlarms.load(node);
      } else if (tradeSizeAlarms.isAlarmsElement(node)) {
        tradeSizeAlarms.loadFromXml(node);
      } else if (Provisioning.getInstance().hasFeature(6917529027641081860L)) {
        PriceAlarm alarm = null;
        try {
          // A parse failure leaves alarm null, and the node is skipped without a report.
          alarm = PriceAlarm.fromXml(node, (root.getAttribute("version") == null));
        } catch (Throwable e) {
        }
        if (alarm != null) {
          addPriceAlarm(alarm);
        }
      }
    }
  }

  /**
   * Each alarm is deselected before removal. Failures are reported, not thrown, so applySettings
   * still goes on to load.
   */
  private void removeTimeAlarms() {
    try {
      timeAlarms.forEach((Consumer<TimeAlarm>) t -> t.setSelected(false));
      timeAlarms.removeAllElements();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CVSAlarmsManager - remove time alarms");
    }
  }

  private void removePriceAlarms() {
    try {
      for (ConditionAlarms conditionAlarms : (Collection<ConditionAlarms>) priceAlarms.values()) {
        conditionAlarms.clearAlarms();
      }
      priceAlarms.clear();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CVSAlarmsManager - remove price alarms");
    }
  }

  /**
   * Each Alarm node stores the time as a millisecond timestamp built on the server calendar. It
   * also stores the message, the flags, the time zone id and the email recipients.
   */
  private XmlNode buildTimeAlarms() {
    XmlNode node = new XmlNode("time_alarms");
    DateTime privateClock = null;
    for (int i = 0; i < timeAlarms.size(); i++) {
      XmlNode alarmNode = new XmlNode("Alarm");
      TimeAlarm alarm = (TimeAlarm) timeAlarms.elementAt(i);

      alarmNode.setAttribute("allarm_triggered_every_day", String.valueOf(alarm.isAnyDate()));
      String time_str = alarm.getSubject();
      String date_str = alarm.getDate();

      privateClock = timeFormat.parse(time_str);
      CalendarClock cal = CalendarClock.getServerCalendar();
      // HOUR is the 12-hour field, so AM_PM must be set with it to fix the half of the day.
      cal.setField(Calendar.AM_PM, (privateClock.getAmPm() == Calendar.AM) ? Calendar.AM : Calendar.PM);
      cal.setField(Calendar.HOUR, privateClock.getHour());
      cal.setField(Calendar.MINUTE, privateClock.getMinute());
      cal.setField(Calendar.SECOND, privateClock.getSecond());

      DateTime public_clock = null;
      boolean isForAllDays = alarm.isAnyDate();
      if (isForAllDays) { // repeats every day, so no date is stored
        cal.setField(Calendar.YEAR, 0);
        cal.setField(Calendar.MONTH, 0);
        cal.setField(Calendar.DATE, 0);
      } else {
        public_clock = dateFormat.parse(date_str);
        cal.setField(Calendar.YEAR, public_clock.getYear());
        // Calendar.MONTH is zero-based and the parsed month is one-based, so "03/15/24" gives
        // month 3 and field value 2.
        cal.setField(Calendar.MONTH, public_clock.getMonth() - 1);
        cal.setField(Calendar.DATE, public_clock.getDay());
      }
      alarmNode.setAttribute("timestamp", String.valueOf(cal.getTimeInMillis()));
      CalendarClock.setServerCalendar(cal);
      alarmNode.setAttribute("Msg", alarm.getBody());
      alarmNode.setAttribute("Box", String.valueOf(alarm.isSent()));
      alarmNode.setAttribute("Enabled", String.valueOf(alarm.isEnabled()));
      alarmNode.setAttribute("Mute", String.valueOf(alarm.isFailed()));
      alarmNode.setAttribute("timeZone", alarm.getTimeZone().getID());
      // save emails
      XmlNode emails = new XmlNode("Emails");
      emails.setAttribute("defaultEmailsSelection", String.valueOf(alarm.isVisible()));
      for (EmailRecipient email : (Iterable<EmailRecipient>) alarm.getAttachments()) {
        XmlNode emailNode = new XmlNode("email");
        String emailStr = email.getAddress();
        emailNode.setAttribute("userName", emailStr.substring(0, emailStr.indexOf("@")));
        emailNode.setAttribute("domain", emailStr.substring(emailStr.indexOf("@") + 1));
        emailNode.setAttribute("enabled", String.valueOf(email.isSelected()));
        emails.addChild(emailNode);
      }
      alarmNode.addChild(emails);
      alarm.saveToXml(alarmNode);
      node.addChild(alarmNode);
    }
    return node;
  }

  /**
   * Accepts both the older time/date attributes and the timestamp form; the timestamp wins when
   * both are present.
   */
  private void loadTimeAlarms(XmlNode node) {
    DateTime public_clock = null;
    Vector v = node.getChildren();
    StringBuffer errorAlarms = new StringBuffer();
    for (int i = 0; i < v.size(); i++) {
      XmlNode subNode = (XmlNode) v.elementAt(i);
      String time_str = null;
      String date_str = null;
      if ((subNode.getAttribute("time") != null) && (subNode.getAttribute("date") != null)) {
        time_str = subNode.getAttribute("time");
        date_str = subNode.getAttribute("date");
      }
      if (subNode.getAttribute("timestamp") != null) {
        Long timestamp = new Long(subNode.getAttribute("timestamp"));
        DateTime alarm_time = new DateTime(timestamp.longValue());
        time_str = timeFormat.format(alarm_time);
        if (subNode.getAttribute("allarm_triggered_every_day") != null
                && Boolean.valueOf(subNode.getAttribute("allarm_triggered_every_day")).booleanValue()) {
          // Daily alarms keep only the time. A null date is what rescheduleAlarms treats as daily.
          date_str = null;
        } else {
          date_str = dateFormat.format(alarm_time);

          DateTime privateClock = null;

          // a one-time alarm whose time has already passed is reported and not loaded
          long full_timestamp = System.currentTimeMillis();
          privateClock = timeFormat.parse(time_str);
          public_clock = dateFormat.parse(date_str);
          CalendarClock cal = CalendarClock.getServerCalendar();
          cal.setField(Calendar.AM_PM, (privateClock.getAmPm() == Calendar.AM) ? Calendar.AM : Calendar.PM);
          cal.setField(Calendar.HOUR, privateClock.getHour());
          cal.setField(Calendar.MINUTE, privateClock.getMinute());
          cal.setField(Calendar.SECOND, privateClock.getSecond());

          cal.setField(Calendar.YEAR, public_clock.getYear());
          cal.setField(Calendar.MONTH, public_clock.getMonth() - 1);
          cal.setField(Calendar.DATE, public_clock.getDay());
          long alarm_timestamp = cal.getTimeInMillis();
          CalendarClock.setServerCalendar(cal);
          if ((alarm_timestamp - full_timestamp) < 0) {
            // The header is added once, before the first dropped alarm.
            if (errorAlarms.length() <= 0) {
              errorAlarms.append(Messages.getMessage("General", "id_alarms_triggered_while_disconnected") + ": ");
            }
            errorAlarms.append("\n");
            errorAlarms.append(Messages.getMessage("General", "time_alarm") + " (");
            errorAlarms.append(subNode.getAttribute("Msg"));
            errorAlarms.append(") ");
            errorAlarms.append(date_str);
            errorAlarms.append(" ");
            errorAlarms.append(time_str);
            String timeZoneId = subNode.getAttribute("timeZone");
            if (timeZoneId != null) {
              TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
              if (timeZone != null) {
                errorAlarms.append(" ");
                errorAlarms.append(TimeZoneRegistry.getOffsetLabel(timeZone));
              }
            }
            // The alarm is not stored; it survives only in the message shown after the loop.
            continue;
          }
        }
      }

      String msg = subNode.getAttribute("Msg");
      // parseBoolean gives false for a missing attribute, so absent flags load as off.
      boolean enabled = Boolean.parseBoolean(subNode.getAttribute("Enabled"));
      boolean sentToServer = Boolean.parseBoolean(subNode.getAttribute("Box"));
      boolean mute = Boolean.parseBoolean(subNode.getAttribute("Mute"));
      // Stays true when there is no Emails child.
      boolean emailsSelection = true;
      String timeZoneId = subNode.getAttribute("timeZone");

      // Entries with neither a time/date pair nor a timestamp have no time and are dropped without
      // a report.
      if (time_str != null) {
        ObjectList ems = new ObjectList();
        XmlNode emails = subNode.getChild("Emails");
        if (emails != null) {
          try {
            emailsSelection = Boolean.parseBoolean(emails.getAttribute("defaultEmailsSelection"));
          } catch (Throwable t) {
            emailsSelection = false;
          }
          for (XmlNode emailNode : (Vector<XmlNode>) emails.getChildren()) {
            boolean metaData = Boolean.parseBoolean(emailNode.getAttribute("enabled"));
            ems.add(new EmailRecipient(metaData, emailNode.getAttribute("userName") + "@" + emailNode.getAttribute("domain")));

          }
        }
        TimeZone timeZone = null;
        if (timeZoneId != null) {
          // An unrecognised id gives GMT; only a missing attribute leaves the zone null.
          timeZone = TimeZone.getTimeZone(timeZoneId);
        }
        TimeAlarm alarm = new TimeAlarm(time_str, date_str, timeZone, msg, mute);
        alarm.setAttachments(ems);
        alarm.setVisible(emailsSelection);
        alarm.setSent(sentToServer);
        alarm.setSelected(enabled);
        alarm.loadFromXml(subNode);
        // storeAlarm sets dirty, so time alarms loaded here are saved again on the next auto-save
        // tick.
        storeAlarm(alarm);
      }
    }
    // One reschedule after all alarms are stored. The dropped-alarm message appears only if
    // something was dropped.
    rescheduleAlarms();
    if(errorAlarms.length()>0){
      showRemovedMessage(errorAlarms);
    }
  }

  /**
   * Blocks the caller until ShowDialogTask has run through SwingUtils. Does nothing while the
   * feature is off.
   */
  public static void showAlarmDialog(final Component relative) {
    if (!Provisioning.getInstance().hasFeature(6917529027641081860L)) {
      return;
    }
    SwingUtils.invokeAndWait(new ShowDialogTask(relative));
  }

  /**
   * Cancels every task scheduled earlier, then schedules each time alarm afresh, so repeated calls
   * do not leave an alarm scheduled twice.
   */
  private void rescheduleAlarms() {
    for (int i = 0; i < scheduledTasks.size(); i++) {
      AlarmTask task = (AlarmTask) scheduledTasks.elementAt(i);
      scheduler.unscheduleTask(task);
    }
    scheduledTasks.clear();
    DateTime privateClock = null;
    for (int i = 0; i < timeAlarms.size(); i++) {
      TimeAlarm alarm = (TimeAlarm) timeAlarms.elementAt(i);
      // A failure on one alarm leaves only that alarm unscheduled; the loop goes on.
      try {
        long currentTime = System.currentTimeMillis();
        String time = alarm.getSubject();
        String date = alarm.getDate();
        TimeZone timeZone = alarm.getTimeZone();
        privateClock = timeFormat.parse(time);
        DateTime public_clock;
        // A daily alarm takes today's date, and its time is read in the alarm's own time zone.
        if (date == null) {
          public_clock = new DateTime(currentTime);
        } else {
          public_clock = dateFormat.parse(date);
        }
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeZone(timeZone);

        cal.setField(Calendar.AM_PM, (privateClock.getAmPm() == Calendar.AM) ? Calendar.AM : Calendar.PM);
        cal.setField(Calendar.HOUR, privateClock.getHour());
        cal.setField(Calendar.MINUTE, privateClock.getMinute());
        cal.setField(Calendar.SECOND, privateClock.getSecond());

        cal.setField(Calendar.YEAR, public_clock.getYear());
        cal.setField(Calendar.MONTH, public_clock.getMonth() - 1);
        cal.setField(Calendar.DATE, public_clock.getDay());
        long alarmTime = cal.getTimeInMillis();
        CalendarClock.setServerCalendar(cal);
        AlarmTask atask = new AlarmTask(AlarmManager.this);
        atask.setAlarm(alarm);
        long timeToExec = alarmTime - currentTime;
        // A one-time alarm that is already past is taken out of the stored list and shown in the
        // panel.
        if (timeToExec < 0) {
          if (!alarm.isAnyDate()) {
            AlarmPanel alarmsPanel = AlarmPanel.getInstance();
            unstoreAlarm(alarm);
            i--;
            alarmsPanel.dispatchAlarm(alarm);
          } else {
            // daily alarm already passed today: run it tomorrow
            timeToExec += 86400000L;
          }
        }
        // Example: a daily alarm at 09:00 checked at 10:30 has a delay of -5400000 + 86400000 =
        // 81000000 ms (22.5 h), then repeats every 86400000 ms.
        if (date != null) {
          scheduler.scheduleAfter(atask, timeToExec);
        } else {
          scheduler.scheduleRepeating(atask, timeToExec, 86400000L);
        }
        scheduledTasks.addElement(atask);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "CVSAlarmsManager - reschedule time alarm");
      }
    }
  }

  /**
   * Groups are keyed by key.toString(). Returns null while the feature is off, or when no group
   * exists and the key is not a Contract; only a Contract can start a new group.
   */
  public AlarmSubscription subscribe(Object key, EmailAddressListener listener) {
    if (!Provisioning.getInstance().hasFeature(6917529027641081860L)) {
      return null;
    }
    ConditionAlarms alarms = (ConditionAlarms) priceAlarms.get(key.toString());
    if (alarms == null) {
      if (!(key instanceof Contract)) {
        return null;
      }
      alarms = new QuoteAlertSubscription((Contract)key, context);
      priceAlarms.put(key.toString(), alarms);
    }
    return alarms.addListener(listener);
  }

  public void unsubscribe(Contract key, EmailAddressListener listener) {
    QuoteAlertSubscription alarms = (QuoteAlertSubscription) priceAlarms.get(key.toString());
    if (alarms != null) {
      alarms.removeListener(listener);
    }
  }

  /**
   * The group's map entry is removed once its last alarm goes, so empty groups are not kept.
   */
  public void removePriceAlarm(PriceAlarm alarm) {
    if (alarm == null) {
      return;
    }
    if (priceAlarms.get(alarm.getRecipient()) instanceof QuoteAlertSubscription) {
      QuoteAlertSubscription alarms = (QuoteAlertSubscription) priceAlarms.get(alarm.getRecipient());
      if (alarms != null) {
        alarms.removeAlarm(alarm);
        if (alarms.isEmpty()) {
          priceAlarms.remove(alarms.getSecurity().toString());
        }
      }
    }
  }

  /**
   * A new group needs the alarm's contract. An alarm with no contract and no existing group is
   * dropped.
   */
  public void addPriceAlarm(PriceAlarm alarm) {
    if (!Provisioning.getInstance().hasFeature(6917529027641081860L)) {
      return;
    }
    if (alarm == null) {
      return;
    }
    ConditionAlarms alarms = (ConditionAlarms) priceAlarms.get(alarm.getRecipient());
    if (alarms == null) {
      Contract contract = alarm.getInstrument();
      if (contract == null) {
        return;
      }
      alarms = new QuoteAlertSubscription(contract, context);
      priceAlarms.put(alarm.getRecipient(), alarms);
    }
    alarms.addAlarm(alarm);
  }

  /**
   * Unknown types are ignored but still mark the manager dirty.
   */
  public void storeAlarm(EmailNotification item) {
    if (item instanceof PriceAlarm) {
      addPriceAlarm((PriceAlarm) item);
    } else if (item instanceof TimeAlarm) {
      addTimeAlarm((TimeAlarm) item);
    } else if (item instanceof VolumeAlarm) {
      volumeAlarms.add((VolumeAlarm) item);
    } else if (item instanceof TradeSizeAlarm) {
      tradeSizeAlarms.addAlarm((TradeSizeAlarm) item);
    }
    dirty = true;
  }

  /**
   * Alarm listeners are told of the removal after it is done, whatever the alarm type.
   */
  public void unstoreAlarm(EmailNotification item) {
    if (item instanceof PriceAlarm) {
      removePriceAlarm((PriceAlarm) item);
    } else if (item instanceof TimeAlarm) {
      removeTimeAlarm((TimeAlarm) item);
    } else if (item instanceof VolumeAlarm) {
      volumeAlarms.remove((VolumeAlarm) item);
    } else if (item instanceof TradeSizeAlarm) {
      tradeSizeAlarms.removeAlarm((TradeSizeAlarm) item);
    }
    fireAlarmUpdate(item);
    dirty = true;
  }

  /**
   * An alarm that isDuplicateOf one already held is ignored. Each addition reschedules every time
   * alarm.
   */
  public void addTimeAlarm(TimeAlarm alarm) {
    if (!Provisioning.getInstance().hasFeature(6917529027641081860L)) {
      return;
    }
    for (int i = 0; i < timeAlarms.size(); i++) {
      TimeAlarm ta = (TimeAlarm) timeAlarms.elementAt(i);
      if (alarm.isDuplicateOf(ta)) {
        return;
      }
    }
    timeAlarms.addElement(alarm);
    AlarmPanel.getInstance().dispatchAlarm((EmailNotification) alarm);
    rescheduleAlarms();
  }

  public void refreshSchedule() {
    rescheduleAlarms();
  }

  public void removeTimeAlarm(TimeAlarm alarm) {
    timeAlarms.removeElement(alarm);
  }

  /**
   * The queued log is cleared on every change, whether enabling or disabling.
   */
  public void setEnabled(boolean enabled) {
    logEnabled = enabled;
    alarmLog.clear();
    alarmSound.setHistoryEnabled(enabled);
  }

  /**
   * The chart alarm sound is muted exactly while this flag is on.
   */
  public void setCloseOnHit(boolean enabled) {
    closeOnHit = enabled;
    alarmSound.setMuted(closeOnHit);
  }

  public boolean isCloseOnHit() {
    return closeOnHit;
  }

  public void addAlarmListener(AlarmUpdateListener l) {
    alarmListeners.add(l);
  }

  public void removeAlarmListener(AlarmUpdateListener l) {
    alarmListeners.removeIdentity(l);
  }

  private void fireAlarmHit(PriceAlarm alarm, String priceValue, String timeStamp) {
    for (AlarmUpdateListener handler : (Iterable<AlarmUpdateListener>) alarmListeners) {
      try {
        handler.onPriceUpdate(alarm, priceValue, timeStamp);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "Alarms/CVSAlarmsManager - alarmHit: priceValue:" + priceValue + " timestamp:" + timeStamp);
      }
    }
  }

  private void fireVolumeHit(VolumeAlarm alarm, String priceValue, String timeStamp) {
    for (AlarmUpdateListener handler : (Iterable<AlarmUpdateListener>) alarmListeners) {
      try {
        handler.onVolumeUpdate(alarm, priceValue, timeStamp);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "Alarms/CVSAlarmsManager - alarmHit: volume:" + priceValue + " timestamp:" + timeStamp);
      }
    }
  }

  private void fireTradeSizeHit(TradeSizeAlarm alarm, String value, String timeStamp) {
    for (AlarmUpdateListener handler : (Iterable<AlarmUpdateListener>) alarmListeners) {
      try {
        handler.onTradeUpdate(alarm, value, timeStamp);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "Alarms/CVSAlarmsManager - alarmHit: trade size:" + value + " timestamp:" + timeStamp);
      }
    }
  }

  private void fireTimeHit(TimeAlarm alarm) {
    for (AlarmUpdateListener handler : (Iterable<AlarmUpdateListener>) alarmListeners) {
      try {
        handler.onTimeAlarm(alarm);
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "Alarms/CVSAlarmsManager - alarmHit(timeAlarm)");
      }
    }
  }

  void handlePriceHit(PriceAlarm alarm, String priceValue, String timeStamp) {
    fireAlarmHit(alarm, priceValue, timeStamp);
    if (logEnabled && !alarm.isFailed() && alarmLog.isEmpty()) {
      Contract contract = alarm.getInstrument();
      if (contract != null) {
        alarmLog.enqueue(contract, priceValue);
      }
    }
    if (closeOnHit) {
      alarm.sendBoxAlarm();
    }
  }

  void handleVolumeHit(VolumeAlarm alarm, String priceValue, String timeStamp) {
    fireVolumeHit(alarm, priceValue, timeStamp);
    if (logEnabled && !alarm.isFailed() && alarmLog.isEmpty()) {
      alarmLog.enqueue(alarm, priceValue);
    }
    if (closeOnHit) {
      alarm.notifyAlarm();
    }
  }

  void handleTimeHit(TimeAlarm alarm) {
    fireTimeHit(alarm);
    if (logEnabled && !alarm.isFailed() && alarmLog.isEmpty()) {
      alarmLog.enqueue(alarm);
    }
    if (closeOnHit) {
      alarm.triggerAlarm();
    }
  }

  void handleTradeSizeHit(TradeSizeAlarm alarm, String value, String timeStamp) {
    fireTradeSizeHit(alarm, value, timeStamp);
    if (logEnabled && !alarm.isFailed() && alarmLog.isEmpty()) {
      alarmLog.enqueue(alarm, value);
    }
    if (closeOnHit) {
      alarm.sendOnceNotifications();
    }
  }

  /**
   * A listener exception here is not caught. It reaches the caller, and later listeners are
   * skipped.
   */
  private void fireAlarmUpdate(EmailNotification alarm) {
    for (Iterator iter = alarmListeners.iterator(); iter.hasNext();) {
      AlarmUpdateListener listener = (AlarmUpdateListener) iter.next();
      listener.onAlarmRemoved(alarm);
    }
  }

  /**
   * Every email notification event marks the manager dirty, so the alarm's state is saved on the
   * next auto-save tick.
   */
  @Override
  public void onQueued(EmailNotification alarm) {
    dirty = true;
  }

  @Override
  public void onSent(EmailNotification alarm) {
    dirty = true;
  }

  @Override
  public void onFailed(EmailNotification alarm) {
    dirty = true;
  }

  @Override
  public void onRemoved(EmailNotification alarm) {
    dirty = true;
  }

  @Override
  public void onStarted(EmailNotification alarm) {
    dirty = true;
  }

  @Override
  public void onFinished(EmailNotification alarm) {
    dirty = true;
  }

  @Override
  public void onUpdated(EmailNotification alarm) {
    dirty = true;
  }


  /**
   * The query and each alarm's instrument are both normalised when the factory can resolve them,
   * so different forms of one contract match. Every group is scanned, and the result is a view of
   * a fresh list.
   */
  public ObjectListView getPriceAlarms(Contract contract) {
    ObjectList list = new ObjectList();
    Contract target = contract;
    ContractFactory factory = ContractFactory.getInstance();
    if (factory.canResolve(contract)) {
      target = factory.normalize(contract);
    }
    if (target != null) {
      Contract option = null;
      ConditionAlarms alarms = null;
      for (Enumeration keys = priceAlarms.keys(); keys.hasMoreElements();) {
        alarms = (ConditionAlarms)priceAlarms.get(((String) keys.nextElement()).toString());
        Enumeration en = alarms.alarmElements();
        while (en.hasMoreElements()) {
          PriceAlarm pa = (PriceAlarm)en.nextElement();
          option = pa.getInstrument();
          if (factory.canResolve(option)) {
            option = factory.normalize(option);
          }
          if (option != null && target.equals(option)) {
            list.add(pa);
          }
        }
      }
    }
    return list.getView();
  }

  public ObjectListView getVolumeAlarms(Contract contract) {
    return volumeAlarms.getAlarms(contract);
  }

  public ObjectListView getTradeSizeAlarms(Contract contract) {
    return tradeSizeAlarms.alarmsFor(contract);
  }

  /**
   * Stores the alarm before telling manager listeners. A listener exception is reported, and the
   * remaining listeners are still told.
   */
  @Override
  public void onAlarmAdded(EmailNotification alarm) {
    storeAlarm(alarm);
    AlarmChangeListener listener = null;
    for (int i = 0; i < managerListeners.size(); i++) {
      listener = (AlarmChangeListener) managerListeners.get(i);
      try {
        listener.onAlarmAdded(alarm);
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(), "Alarms/CVSAlarmsManager - addAlarm(alarm)");
      }
    }
  }

  /**
   * Same order as onAlarmAdded: unstore first, then notify each listener separately.
   */
  @Override
  public void onAlarmRemoved(EmailNotification alarm) {
    unstoreAlarm(alarm);
    AlarmChangeListener listener = null;
    for (int i = 0; i < managerListeners.size(); i++) {
      listener = (AlarmChangeListener) managerListeners.get(i);
      try {
        listener.onAlarmRemoved(alarm);
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(), "Alarms/CVSAlarmsManager - removeAlarm(alarm)");
      }
    }
  }

  public ObjectList getRelatedAlarms(EmailNotification item) {
    return alarmIndex.resolveRecipients(item);
  }

  /**
   * The size scales with the plain font and is capped at 80% of the screen. With font 12 on
   * 1920x1080: w = 460*12/12+25 = 485 and h = 120*12/16+25 = 115, under caps of 1536x864. With no
   * active window, gc is null.
   */
  private void showRemovedMessage(StringBuffer errorMessage) {
    errorMessage.append("\n");
    errorMessage.append("\n");
    errorMessage.append(Messages.getMessage("General", "id_alarms_removed_from_list"));

    Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    Component mainFrame = CVSApplication.getInstance().getActiveWindow2();
    GraphicsConfiguration gc = mainFrame != null ? mainFrame.getGraphicsConfiguration() : null;

    Dimension screenSize = ScreenHelper.getInstance().getScreenSize(gc);
    final int prevw = (int) (screenSize.width * 0.8d);
    final int prevh = (int) (screenSize.height * 0.8d);

    int w = Math.min(460 * f.getSize() / 12 + 25, prevw);
    int h = Math.min(120 * f.getSize() / 16 + 25, prevh);
    SwingUtils.invokeLaterWhenReady(new ShowRemovedMessageTask(this, errorMessage, w, h));
  }
}
