package CVS.chart.alarm;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.alarms.EmailNotifier;
import CVS.vocalalarm.VocalAlarms;
import CVS.chartmonitor.ComponentsContingency;
import CVS.chartmonitor.Element2;
import CVS.chartmonitor.FileUtils;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Singleton that manages the relationship between
 * charts' data structures and their 
 * alarms' data structures.
 */
public class ChartAlarmsManager implements AlarmStore {

	/*
	 * Map of alarm descriptor (key) to ChartAlarm (value)
	 */
	HashMap alarms;

	/*
	 * ObjList of registered AlarmStores
	 */
	private ObjectList listeners;

	/**
	 * Created lazily by getInstance() and dropped by destroyInstance(); the next getInstance()
	 * after that builds a fresh manager with empty maps and lists.
	 */
	private static ChartAlarmsManager instance = null;

	/*
	 * Master mute state 
	 */
	boolean muted;

	/*
	 * Monitors the alarm descriptors and reports their expired / not available state.
	 */
	private Element2 expiryMonitor;

	/*
	 * ObjList that contains AlarmNameListeners
	 */
	private ObjectList nameListeners;

	/*
	 * ObjList that contains AlarmTriggerListeners
	 */
	ObjectList triggerListeners;
	
	private ObjectList hitsRateListeners;

	/*
	 * Start/Stop alarm history recording
	 */
	boolean historyEnabled;

	/*
	 * Entry for alarm history recorder
	 */
	VocalAlarms hitsHistory;

	/*
	 * Hits rate passed to the alarms when they are checked
	 */
	int hitsRate;
	
	/**
	 * Set by every add, remove, replace or modify and cleared only by saveAlarms().
	 */
	private boolean dirty = false;
	/**
	 * Stays false until the first applySettingsXml() finishes. While false, expired or unavailable
	 * alarms are gathered into pendingMessages instead of each opening its own dialog.
	 */
	private boolean settingsLoaded = false;
	/**
	 * Set to null once loading ends and in clearState(), so every use checks for null first.
	 */
	private StringBuffer pendingMessages;
	
	private AlarmEventHandler eventHandler;

	/**
	 * Private constructor; use getInstance()
	 */
	private ChartAlarmsManager() {
		expiryMonitor = new Element2();
		alarms = new HashMap();
		eventHandler = new AlarmEventHandler(this);
		listeners = new ObjectList();
		nameListeners = new ObjectList(1);
		triggerListeners = new ObjectList(1);
		hitsRateListeners = new ObjectList(1);
		hitsHistory = VocalAlarms.getInstance();
		// Default rate. setHitsRate() skips listeners when given the same value, so setting 10
		// again notifies nobody.
		hitsRate = 10;
		pendingMessages = new StringBuffer();
	}
	
	/**
	 * Called only from destroyInstance(). The alarm-store listeners and hits rate listeners are
	 * left as they are.
	 */
	private void clearState() {
		alarms.clear();
		nameListeners.release();
		triggerListeners.release();
		pendingMessages = null;
	}

	/**
	 * Provides a way to the ChartAlarmsManager instance
	 * @return singleton instance
	 */
	public static ChartAlarmsManager getInstance() {
		if (instance == null)
			instance = new ChartAlarmsManager();
		return instance;
	}
	
	public static void destroyInstance() {
		if (instance != null) {
			instance.clearState();
			instance = null;
		}
	}

	/**
	 * Adds an AlarmStore; notifications will come back to store object.
	 */
	public void addAlarmListener(AlarmStore store) {
		listeners.add(store);
	}

	/**
	 * Removes an AlarmStore; this will no longer receive notifications.
	 */
	public void removeAlarmListener(AlarmStore store) {
		listeners.removeIdentity(store);
	}

	/**
	 * Called when an alarm is added.
	 */
	@Override
	public void addAlarm2(ChartAlarm alarm) {
		// Duplicates are found by timestamp. A duplicate is dropped before the email notifier or
		// any store sees it.
		if (alarm == null)
			return;
		if (containsAlarm(alarm))
			return;
		EmailNotifier.getInstance().addListener(alarm);
		// The map is keyed by descriptor, so a second alarm with the same descriptor and a
		// different timestamp replaces the first entry.
		FileUtils key = alarm.getDescriptor();
		alarms.put(key, alarm);
		for (int i = 0; i < listeners.size(); i++) {
			AlarmStore store = (AlarmStore) listeners.get(i);
			try {
				store.addAlarm2(alarm);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Charts/ChartAlarma/ChartAlarmsManager - addAlarm(chartAlarm)");
			}
		}

		// If enabled, add to monitoring
		if (alarm.isEnabled()) {
			// The state check below is read only after this key is subscribed.
			expiryMonitor.register(key, eventHandler);
			//write alarm body, failed alarm rule and alarm description into a pending messages list for all the expired/not available alarms          
			if(expiryMonitor.getState() == ComponentsContingency.EXPIRED || expiryMonitor.getState() == ComponentsContingency.NOT_AVAILABLE) {
				if(!settingsLoaded) {
					//alarm expired (or not available) when loading chart alarms
					String body = alarm.getBody() != null ? alarm.getBody() : ""; 
					if(pendingMessages != null) {
						// The heading is written once, before the first entry.
						if(pendingMessages.length() <= 0)
							pendingMessages.append(Messages.getMessage("Charts", "id_chart_alarms_expired_or_not_available"));
						pendingMessages.append("\n");
						pendingMessages.append(Messages.getMessage("Charts", "id_chart_alarm")).append(" (" + body + ") ");
						pendingMessages.append("[");
						pendingMessages.append(alarm.getDescription() + " , " + alarm.getRule().toString());
						pendingMessages.append("]");
					}
				} else {
					showWarningDialog(buildAlarmMessage(alarm)); //not loading alarms, but creating one
				}
				
				// Expired or unavailable alarms are deselected whether they came from loading or
				// were created directly.
				alarm.setSelected(false);
			}
		}
		for (AlarmNameListener iListener : (Iterable<AlarmNameListener>) this.nameListeners) {
			try {
				// Notify those who want to know
				iListener.onAlarmNameChanged(alarm.getDescription());
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "notify iListener when chartAlarm added");
			}
		}

		// Set the dirty flag
		dirty = true;
	}

	/**
	 * Returns whether an alarm with the same timestamp is already registered.
	 */
	private boolean containsAlarm(ChartAlarm alarm) {
		// Linear scan of all alarms. If anything throws, the error is reported and the result
		// found so far is returned.
		boolean result = false;

		try {
			long threshold = alarm.getTimestamp();
			for (Iterator iterator = alarms.values().iterator(); iterator.hasNext();) {
				ChartAlarm item = (ChartAlarm) iterator.next();
				if (0 == Long.compare(item.getTimestamp(), threshold)) {
					result = true;
				}
			}
		} catch (Throwable exception) {
			ErrorReporter.report(exception, getClass(), "CVSChartAlarmsManager - contains");
		}

		return result;
	}

	/**
	 * Called when an alarm is removed.
	 */
	@Override
	public void removeAlarm2(ChartAlarm alarm) {
		if (alarm == null)
			return;

		EmailNotifier.getInstance().removeListener(alarm);
		FileUtils key = alarm.getDescriptor();
		alarms.remove(key);
		for (int i = 0; i < listeners.size(); i++) {
			AlarmStore store = (AlarmStore) listeners.get(i);
			try {
				store.removeAlarm2(alarm);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Charts/ChartAlarma/ChartAlarmsManager - removeAlarm(chartAlarm)");
			}
		}

		// If enabled, remove from monitoring
		if (alarm.isEnabled()) {
			// Mirrors addAlarm2(), which subscribes only enabled alarms.
			expiryMonitor.unregister(key, eventHandler);
		}
		for (AlarmNameListener iListener : (Iterable<AlarmNameListener>) this.nameListeners) {
			try {
				// Notify those who want to know
				iListener.onAlarmNameChanged(alarm.getDescription());
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "notify iListener when chartAlarm removed");
			}
		}

		// Set the dirty flag
		dirty = true;
	}

	/**
	 * Called when an alarm is replaced.
	 */
	@Override
	public void replaceAlarm(ChartAlarm oldAlarm, ChartAlarm newAlarm) {
		if (oldAlarm == null || newAlarm == null)
			return;

		// The old entry is removed before the new one is put. When both share a descriptor, the
		// new entry therefore survives in the map.
		EmailNotifier.getInstance().removeListener(oldAlarm);
		FileUtils oldkey = oldAlarm.getDescriptor();
		alarms.remove(oldkey);
		if (oldAlarm.isEnabled())
			expiryMonitor.unregister(oldkey, eventHandler);
		
		EmailNotifier.getInstance().addListener(newAlarm);
		FileUtils key = newAlarm.getDescriptor();
		alarms.put(key, newAlarm);
		
		if (newAlarm.isEnabled())
			expiryMonitor.register(key, eventHandler);

		for (int i = 0; i < listeners.size(); i++) {
			AlarmStore store = (AlarmStore) listeners.get(i);
			try {
				store.replaceAlarm(oldAlarm, newAlarm);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Charts/ChartAlarma/ChartAlarmsManager - addAlarm(chartAlarm)");
			}
		}
		for (AlarmNameListener iListener : (Iterable<AlarmNameListener>) this.nameListeners) {
			try {
				// Notify those who want to know
				iListener.onAlarmNameChanged(newAlarm.getDescription());
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "notify iListener when chartAlarm removed");
			}
		}

		// Set the dirty flag
		dirty = true;
	}

	/**
	 * dirty is cleared as soon as the request is queued, not when the server confirms it.
	 */
	public void saveAlarms() {
		XmlNode xmlSettings = buildSettingsXml();
		ServerAPI.getInstance().sendCachedRequest("Chart_alarms.xml", xmlSettings);
		dirty = false;
	}

	public XmlNode buildSettingsXml() {
		XmlNode xmlSettings = new XmlNode("chartAlarms");
		xmlSettings.setAttribute("hitsRate", String.valueOf(hitsRate));

		try {
			for (Iterator iterator = alarms.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				XmlNode node = ChartAlarm.toXml((ChartAlarm) entry.getValue());
				if (node != null)
					xmlSettings.addChild(node);
			}
			
			// The email notifier state goes after all alarm nodes.
			xmlSettings.addChild(EmailNotifier.getInstance().saveState());
		} catch (Throwable exception) {
			ErrorReporter.report(exception, getClass(), "save chart alarms to XML");
		}

		return xmlSettings;
	}

	public void loadAlarms() {
		XmlNode xmlSettings = ServerAPI.getInstance().readSetting("Chart_alarms.xml", false);
		if (xmlSettings != null) {
			applySettingsXml(xmlSettings);
		}
	}

	public void applySettingsXml(XmlNode xml) {
		// Each existing alarm is removed through removeAlarm2(), so stores, the email notifier and
		// name listeners see every removal.
		removeAllAlarms();

		try {
			if (xml != null) {
				XmlNode child = null;
				ChartAlarm alarm = null;

				try {
					// A missing or non-numeric hitsRate attribute throws here and leaves the
					// current rate unchanged.
					int hitsRate = Integer.parseInt(xml.getAttribute("hitsRate"));
					setHitsRate(hitsRate);
				} catch (Throwable throwable) {
				}

				Vector children = xml.getChildren();
				if (children != null) {
					for (int i = 0; i < children.size(); i++) {
						// Get next child.
						child = (XmlNode) children.elementAt(i);
						// Children with any other code are skipped.
						if (child.getCode().equals("chartAlarm")) {
							// Load chart alarm
							alarm = ChartAlarm.fromXml(child);
							if (alarm == null)
								continue;
							// On the first load this only queues expired alarms into
							// pendingMessages. On later loads settingsLoaded is already true, so
							// each expired alarm shows its own dialog.
							addAlarm2(alarm);
						}

						if (child.getCode().equals("Emails")) {
							try {
								EmailNotifier notifier = EmailNotifier.getInstance();
								notifier.loadState(xml);
							} catch (Throwable exception) {
								ErrorReporter.report(exception, getClass(), "CVSChartAlarmsManager.setSettingsFromXML() - exception when parsing emails node");
							}
						}
					}
				}
				//show pending messages for all the non-loaded (expired or not available) alarms
				if(pendingMessages != null && pendingMessages.length() > 0) {
					showWarningDialog(pendingMessages.toString());
				}
			}
			// This runs even when xml is null, so later additions show their warning straight
			// away.
			pendingMessages = null; //no longer needed
			settingsLoaded = true;
		} catch (Throwable exception) {
			ErrorReporter.report(exception, getClass(), "load chart alarms from XML");
		}
	}

	private void removeAllAlarms() {
		try {
			// Works on a copy because removeAlarm2() removes from alarms while the loop runs.
			// Iterating the map itself would throw ConcurrentModificationException.
			Vector copy = new Vector(alarms.values());
			for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
				removeAlarm2((ChartAlarm) iterator.next());
			}
			copy.clear();
			alarms.clear();
		} catch (Throwable exception) {
			ErrorReporter.report(exception, getClass(), "CVSChartAlarmsManager - remove current alarms");
		}
	}

	public void addAlarmNameListener(AlarmNameListener iListener) {
		this.nameListeners.add(iListener);
	}

	public void removeAlarmNameListener(AlarmNameListener iListener) {
		this.nameListeners.removeIdentity(iListener);
	}

	public void addAlarmTriggerListener(AlarmTriggerListener iListener) {
		this.triggerListeners.add(iListener);
	}

	public void removeAlarmTriggerListener(AlarmTriggerListener iListener) {
		this.triggerListeners.removeIdentity(iListener);
	}

	public void addHitsRateListener(HitsRateListener iListener) {
		this.hitsRateListeners.add(iListener);
	}

	public void removeHitsRateListener(HitsRateListener iListener) {
		this.hitsRateListeners.removeIdentity(iListener);
	}

	/**
	 * Call to get the existing ChartAlarms by name.
	 * All other entries are ignored.
	 */
	public ObjectList getAlarmsByName(String alarmName) {
		// Matching ignores case. The result is empty rather than null when nothing matches.
		ObjectList returnList = new ObjectList();
		for (Iterator iterator = alarms.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			ChartAlarm alarm = (ChartAlarm) entry.getValue();
			if (alarmName.equalsIgnoreCase(alarm.getDescription())) {
				if (returnList == null) {
					returnList = new ObjectList();
				}
				returnList.add(alarm);
			}
		}
		return returnList;
	}

	public boolean hasAlarm(FileUtils fileUtils) {
		ChartAlarm alarm = (ChartAlarm) alarms.get(fileUtils);
		return alarm != null ? true : false;
	}

	/**
	 * Passes the mute setting on to the registered alarm stores
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only forwards to registered stores. The manager keeps no enabled flag of its own.
		for (int i = 0; i < listeners.size(); i++) {
			AlarmStore store = (AlarmStore) listeners.get(i);
			try {
				store.setEnabled(enabled);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Charts/ChartAlarma/ChartAlarmsManager - setMuteAll()" + enabled);
			}
		}
	}

	/**
	 * Master mute setting
	 */
	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	/**
	 * Updates the monitoring of a chart alarm and notifies the name listeners
	 * @param alarm
	 */
	public void addAlarmAndNotify(ChartAlarm alarm) {
		// Name listeners are notified at once, even when processAlarm() defers its work to another
		// task. The alarm is not put into the map here.
		processAlarm(alarm);
		for (AlarmNameListener iListener : (Iterable<AlarmNameListener>) this.nameListeners) {
			try {
				// Notify those who want to know
				iListener.onAlarmNameChanged(alarm.getDescription());
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "notify iListener when chartAlarm added");
			}
		}

		// Set the dirty flag
		dirty = true;
	}

	final void processAlarm(ChartAlarm alarm) {
		// On the event thread the subscription work is posted as a task that calls this method
		// again.
		if (ThreadSupport.isOnEventThread()) {
			ContextRegistry.getOrCreateInstance().getDefaultContext().post(new AddAlarmTask(this, alarm));
		} else {
			if (alarm.isEnabled()) {
				expiryMonitor.register(alarm.getDescriptor(), eventHandler);
				if (expiryMonitor.getState() == ComponentsContingency.EXPIRED || expiryMonitor.getState() == ComponentsContingency.NOT_AVAILABLE) {
						showWarningDialog(buildAlarmMessage(alarm));
						alarm.setSelected(false);
				}
			} else {
				// Disabled alarms are taken off monitoring so no events reach them.
				expiryMonitor.unregister(alarm.getDescriptor(), eventHandler);
			}
		}
	}

	public void onAlarmModified(ChartAlarm alarm) {
		dirty = true;
	}

	public void onAlarmChanged(ChartAlarm alarm) {
		dirty = true;
	}

	public void setHistoryEnabled(boolean historyEnabled) {
		this.historyEnabled = historyEnabled;
	}

	/**
	 * Sets the hits rate and notifies the hits rate listeners
	 */
	public void setHitsRate(int hitsRate) {
		// Listeners are notified only on a real change.
		if (this.hitsRate == hitsRate)
			return;
		this.hitsRate = hitsRate;

		for (HitsRateListener listener : (Iterable<HitsRateListener>) hitsRateListeners) {
			try {
				listener.onHitsRateChanged(hitsRate);
			} catch (Exception exception) {
				ErrorReporter.report(exception, getClass(), "notify hitsRateListener when hitsRate value changed");
			}
		}
	}

	public int getHitsRate() {
		return hitsRate;
	}

	/**
	 * Sets the alarm back to IDLE and notifies the trigger listeners
	 * @param alarm
	 */
	public void consumeAlarm(ChartAlarm alarm) {
		// The state is set first so listeners already see IDLE.
		alarm.setState(AlarmState.IDLE);
		for (AlarmTriggerListener iListener : (Iterable<AlarmTriggerListener>) this.triggerListeners) {
			try {
				// Pass along to those who want to know
				iListener.onConsumed(alarm);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "notify triggerListener when chart alarm triggered consumed");
			}
		}
	}

	public boolean isDirty() {
		return dirty;
	}
	
	@SuppressWarnings("unchecked")
	private String buildAlarmMessage(ChartAlarm alarm) {
		// Any state other than EXPIRED uses the not-available text.
		String keyWord = expiryMonitor.getState() == ComponentsContingency.EXPIRED ? "id_chart_alarm_expired" : "id_chart_alarm_not_available";
		String body = alarm.getBody() != null ? alarm.getBody() : "";
		// The keys are placeholder names filled into the localized message.
		HashMap params = new HashMap(1);
		params.put("newLine", "\n");
		params.put("message", body);
		params.put("description", alarm.getDescription());
		params.put("rule", alarm.getRule().toString());
		return Messages.getMessage("Charts", keyWord, params);
	}
	
	private void showWarningDialog(String message) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Component parent = CVSApplication.getInstance().getActiveWindow2();
        // With no active window, the screen size is looked up with a null configuration.
        GraphicsConfiguration gc = (parent != null) ? parent.getGraphicsConfiguration() : null;
        Dimension dim = ScreenHelper.getInstance().getScreenSize(gc);
        // The dialog is capped at 80% of the screen in each direction.
        int maxWidth = (int) (dim.width * 0.8);
        int maxHeight = (int) (dim.height * 0.8);
        final int DEFAULT_WIDTH = 460;
        final int DEFAULT_HEIGHT = 120;
        // Size scales with the font size. A 12-point font gives width 50 + 460 = 510 and height 25
        // + 1440/16 = 115; a 16-point font gives 663 by 145.
        int width = Math.min(50 + (font.getSize() * DEFAULT_WIDTH ) / 12, maxWidth);
        int height = Math.min(25 + (font.getSize() * DEFAULT_HEIGHT) / 16, maxHeight);
        
        // Shown later, so this method returns before the user sees the dialog.
        ThreadSupport.invokeLaterWhenReady(new WarningDialogTask(this, message, width, height));
	}
}
