/*
 * Keeps, for each alarm, a capped history of the values reported by price, volume, trade-size,
 * time and chart-alarm callbacks, and remembers the latest alarm seen for each quote type. Every
 * callback goes through storeValue, which updates that lookup, notifies registered AlarmListeners,
 * appends to the alarm's list and passes the value to the log panel if one is open for that alarm.
 * showAlarm runs on the event thread, re-posting itself there through ShowAlarmTask when needed,
 * and opens an AlarmLogPanel over a view of the stored list. One shared instance is created
 * lazily, and releaseInstance tears it down so that a later call builds a fresh one.
 */
package CVS.alarms;

import CVS.LifecycleObject;
import CVS.alarm.AlarmType;
import CVS.chart.alarm.AlarmTrigger;
import CVS.chart.alarm.AlarmTriggerListener;
import CVS.chart.alarm.ChartAlarm;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ThreadSupport;

import java.awt.Component;
import java.util.HashMap;

public class AlarmCache
extends LifecycleObject
implements AlarmUpdateListener,
AlarmTriggerListener {
    /**
     * Created under the class lock in ensureInstance and set back to null by releaseInstance.
     */
    private static AlarmCache instance;
    /**
     * Maps each alarm to an ObjectList of AlarmValue; every access synchronizes on this map.
     */
    private HashMap alarmValues = new HashMap();
    /**
     * Maps a quote type to the alarm most recently updated for it; isRegistered reads it.
     */
    private HashMap alarmLookup = new HashMap(5);
    /**
     * Non-null only while showAlarm has its panel open on the event thread.
     */
    private AlarmLogPanel activeShow;
    private ObjectList listeners = new ObjectList(1);

    public static AlarmCache getInstance() {
        if (instance == null) {
            instance = AlarmCache.ensureInstance();
        }
        return instance;
    }

    public static AlarmCache ensureInstance() {
        if (instance == null) {
            synchronized (AlarmCache.class) {
                if (instance == null) {
                    instance = new AlarmCache();
                }
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            synchronized (AlarmCache.class) {
                if (instance != null) {
                    instance.release();
                    instance = null;
                }
            }
        }
    }

    private AlarmCache() {
    }

    @Override
    protected void release() {
        // A second release is ignored, so releaseInstance and direct calls do not release lists
        // twice.
        if (this.isReleased2()) {
            return;
        }
        super.release();
        HashMap hashMap = this.alarmValues;
        synchronized (hashMap) {
            // Each history list is released before the map is cleared.
            Object[] alarms = this.alarmValues.keySet().toArray();
            for (Object alarm2 : alarms) {
                if (alarm2 == null) continue;
                ((ObjectList)this.alarmValues.get(alarm2)).release();
            }
            this.alarmValues.clear();
        }
        hashMap = this.alarmLookup;
        synchronized (hashMap) {
            this.alarmLookup.clear();
        }
        this.listeners.release();
    }

    @Override
    public void onPriceUpdate(PriceAlarm alarm, String contract, String bid) {
        this.storeValue(alarm, new AlarmValue(bid));
    }

    @Override
    public void onVolumeUpdate(VolumeAlarm alarm, String contract, String volume) {
        this.storeValue(alarm, new AlarmValue(volume));
    }

    @Override
    public void onTradeUpdate(TradeSizeAlarm alarm, String contract, String tradeSize) {
        this.storeValue(alarm, new AlarmValue(tradeSize));
    }

    @Override
    public void onTimeAlarm(TimeAlarm alarm) {
        // Time alarms store their subject text, not a reading.
        this.storeValue(alarm, new AlarmValue(alarm.getSubject()));
    }

    @Override
    public void onTriggered(ChartAlarm alarm) {
        AlarmTrigger trigger = alarm.getLastTrigger();
        // Chart alarms store the trigger's timestamp instead of text.
        this.storeValue(alarm, new AlarmValue(trigger.getTimestamp()));
    }

    @Override
    public void onConsumed(ChartAlarm alarm) {
    }

    @Override
    public void onAlarmRemoved(EmailNotification alarm) {
    }

    private void storeValue(EmailNotification alarm, AlarmValue value) {
        if (alarm == null || value == null) {
            return;
        }
        // The put overwrites any earlier alarm of the same quote type, so only the latest one
        // counts as registered.
        AlarmType alarmType = AlarmType.quotesTypeOf(alarm);
        HashMap hashMap = this.alarmLookup;
        synchronized (hashMap) {
            this.alarmLookup.put(alarmType, alarm);
        }
        // Listeners are called before the value is appended, on whatever thread delivered the
        // update.
        this.notifyListeners(alarm);
        boolean recentsTrimmed = false;
        hashMap = this.alarmValues;
        synchronized (hashMap) {
            // The first value for an alarm creates its list.
            if (!this.alarmValues.containsKey(alarm)) {
                this.alarmValues.put(alarm, new ObjectList(1));
            }
            ObjectList list = (ObjectList)this.alarmValues.get(alarm);
            // Once more than 100 values are stored, the oldest ten are dropped.
            if (list.size() > 100) {
                // A list holding 101 values drops to 91 and then holds 92 after the add, so no
                // list grows past 101.
                list.removeRange(0, 10);
                recentsTrimmed = true;
            }
            list.add(value);
        }
        // Only a log panel showing this very alarm receives the new entry. After a trim it is also
        // given the trim size of ten. The panel is read once, as the event thread clears it when the
        // log closes.
        AlarmLogPanel show = this.activeShow;
        if (show != null && show.isOwnedBy(alarm)) {
            show.addEntry(value);
            if (recentsTrimmed) {
                show.setLimit(10);
            }
        }
    }

    public void addListener(AlarmListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(AlarmListener listener) {
        this.listeners.removeIdentity(listener);
    }

    public void notifyListeners(EmailNotification alarm) {
        // Listeners are called in the order they were added.
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((AlarmListener)this.listeners.get(i)).onAlarm(alarm);
        }
    }

    public void showAlarm(Component parent, EmailNotification alarm) {
        if (alarm == null) {
            return;
        }
        if (!ThreadSupport.isOnEventThread()) {
            // The task calls this method again once it is on the event thread.
            ThreadSupport.invokeLater(new ShowAlarmTask(this, parent, alarm));
            return;
        }
        // Null when the alarm has no stored values yet.
        ObjectListView list = this.findSnapshot(alarm);
        this.activeShow = new AlarmLogPanel(alarm, list);
        this.activeShow.showAtComponent(parent, true);
        // activeShow stays set only while showAtComponent runs; the panel is destroyed and the
        // field cleared as soon as it returns.
        this.activeShow.destroy();
        this.activeShow = null;
    }

    private ObjectListView findSnapshot(EmailNotification alarm) {
        ObjectListView list = null;
        if (alarm == null) {
            return list;
        }
        HashMap hashMap = this.alarmValues;
        synchronized (hashMap) {
            if (this.alarmValues.containsKey(alarm)) {
                list = ((ObjectList)this.alarmValues.get(alarm)).getView();
            }
        }
        return list;
    }

    /**
     * This is true only when the alarm equals the last one stored for its quote type, so an older
     * alarm of the same type gives false.
     */
    public boolean isRegistered(EmailNotification alarm) {
        if (alarm == null) {
            return false;
        }
        AlarmType alarmType = AlarmType.quotesTypeOf(alarm);
        EmailNotification storedAlarm = null;
        HashMap hashMap = this.alarmLookup;
        synchronized (hashMap) {
            storedAlarm = (EmailNotification)this.alarmLookup.get(alarmType);
        }
        return storedAlarm != null && storedAlarm.equals(alarm);
    }
}
