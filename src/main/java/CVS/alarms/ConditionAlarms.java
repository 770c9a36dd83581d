/*
 * Holds the price alarms of one condition and reports two bound values to EmailAddressListeners.
 * Alarms labelled "Last <  " or "Last <= " form the low side and those labelled "Last >  " or
 * "Last >= " form the high side. Each side reports an empty string with no alarms, the alarm's
 * sender with exactly one, and "Multiple" with two or more. Low values go out through
 * onAddressAdded and high values through onAddressRemoved. addListener returns the ConditionSink
 * through which callers set bounds, and subclasses supply the name and the enabled-count hooks.
 */
package CVS.alarms;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

abstract class ConditionAlarms extends LifecycleObject {
    protected AlarmSubscription sink;
    protected ConditionAlarmListener alarmListener;
    public Vector listeners;
    public Vector alarms;

    public ConditionAlarms() {
        sink = new ConditionSink(this);
        alarmListener = new ConditionAlarmListener(this);
        listeners = new Vector();
        alarms = new Vector();
    }

    /**
     * With exactly one low alarm the loop returns its sender; two or more fall through to
     * "Multiple", so two "Last <= " alarms yield "Multiple".
     */
    protected String getLessThanValue() {
        String lessthan = "";

        int count = countLessThan();
        if(count == 0){
            return "";
        }else if(count == 1){
            Enumeration en = alarms.elements();
            while (en.hasMoreElements()) {
                PriceAlarm alarm = (PriceAlarm)en.nextElement();
                if (alarm.getLabel().equals("Last <  ")
                        || alarm.getLabel().equals("Last <= ")) {
                    return alarm.getSender();
                }
            }
        }

        lessthan = "Multiple";
        return lessthan;
    }

    protected String getGreaterThanValue() {
        String greaterthan = "";

         int count = countGreaterThan();
        if(count == 0){
            return "";
        }else if(count == 1){
            Enumeration en = alarms.elements();
            while (en.hasMoreElements()) {
                PriceAlarm alarm = (PriceAlarm)en.nextElement();
                if (alarm.getLabel().equals("Last >  ")
                        || alarm.getLabel().equals("Last >= ")) {
                    return alarm.getSender();
                }
            }
        }

        greaterthan = "Multiple";
        return greaterthan;
    }

    /**
     * Gives ConditionSink access to the alarm list without exposing the vector.
     */
    Enumeration alarmElements() {
        return alarms.elements();
    }

    protected int countGreaterThan() {
        int res = 0;

        Enumeration en = alarms.elements();
        while( en.hasMoreElements() ) {
            PriceAlarm alarm = (PriceAlarm)en.nextElement();
            if( alarm.getLabel().equals("Last >  ")
                    || alarm.getLabel().equals("Last >= ") ) {
                res++;
            }
        }
        return res;
    }

    protected int countLessThan() {
        int res = 0;
        Enumeration en = alarms.elements();
        while( en.hasMoreElements() ) {
            PriceAlarm alarm = (PriceAlarm)en.nextElement();
            if( alarm.getLabel().equals("Last <  ")
                    || alarm.getLabel().equals("Last <= ") ) {
                res++;
            }
        }
        return res;
    }

    /**
     * Counts include the alarm itself only when it is already in the list, which is why addAlarm
     * adds it before calling this. Labels of neither side notify nothing.
     */
    protected void updateBounds(PriceAlarm alarm) {
        if( alarm.getLabel().equals("Last <  ")
                || alarm.getLabel().equals("Last <= ") ) {
            if( countLessThan() == 1 ) {
                notifyLess( alarm.getSender() );
            }else {
                notifyLess("Multiple");
            }
        }else if( alarm.getLabel().equals("Last >  ")
                || alarm.getLabel().equals("Last >= ") ) {
            if( countGreaterThan() == 1 ) {
                notifyGreater( alarm.getSender() );
            }else {
                notifyGreater( "Multiple" );
            }
        }
    }

    /**
     * Unlike updateBounds, this recomputes the value from the remaining list. For example, after
     * one of two low alarms is removed, the sender of the one left is reported.
     */
    protected void notifyBoundChanged(String label ) {
        if( label.equals("Last <  ")
                || label.equals("Last <= ") ) {
            notifyLess(getLessThanValue());
        }else if( label.equals("Last >  ")
                || label.equals("Last >= ") ) {
            notifyGreater(getGreaterThanValue());
        }
    }

    protected void notifyGreater(String address) {
        for(int i=0; i < listeners.size(); i++){
            ((EmailAddressListener)listeners.elementAt(i)).onAddressRemoved( address );
        }
    }

    protected void notifyLess(String address) {
        for(int i=0; i < listeners.size(); i++){
            ((EmailAddressListener)listeners.elementAt(i)).onAddressAdded( address );
        }
    }

    /**
     * A new listener immediately receives the current low and high values. A null listener is not
     * registered but still gets the sink back.
     */
    public AlarmSubscription addListener(EmailAddressListener l) {
        if (l == null) return sink;

        listeners.add(l);
        l.onAddressAdded(getLessThanValue());
        l.onAddressRemoved(getGreaterThanValue());
        return sink;
    }

    public void removeListener(EmailAddressListener l) {
        if (l == null) return;
        listeners.remove(l);
    }

    /**
     * The order matters: the alarm is listed before updateBounds counts it, and listeners are
     * attached before the alarm is dispatched to AlarmPanel.
     */
    public void addAlarm(PriceAlarm alarm) {
        if (alarm != null) {
            alarms.add(alarm);
            if (alarm.isEnabled()) {
                onEnabledAlarmAdded();
            }
            updateBounds(alarm);
            alarm.addListener(alarmListener);
            alarm.addListener( AlarmManager.getInstance() );
            AlarmPanel.getInstance().dispatchAlarm(alarm);
        }
    }

    /**
     * The alarm is detached and released before the bound for its label is recomputed from the
     * alarms that remain.
     */
    public void removeAlarm(PriceAlarm a) {
        if (a != null) {
            alarms.remove(a);
            a.removeListener(alarmListener);
            a.removeListener(AlarmManager.getInstance());
            a.release();
            if (a.isEnabled()) {
                onEnabledAlarmRemoved();
            }
            notifyBoundChanged(a.getLabel());
        }
    }

    public void clearAlarms() {
        try {
            // Iterates over a copy because removeAlarm modifies alarms while the loop runs; errors
            // are reported rather than thrown.
            Vector list = new Vector(alarms);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                PriceAlarm alarm = (PriceAlarm)it.next();
                removeAlarm(alarm);
            }
            list.removeAllElements();
            alarms.removeAllElements();
        }
        catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "AQuoteAlarms - clear");
        }
    }

    /**
     * True only when there are no alarms and no listeners.
     */
    public boolean isEmpty() {
        return alarms.size() == 0 && listeners.size() == 0;
    }

    protected abstract void onEnabledAlarmAdded();

    protected abstract void onEnabledAlarmRemoved();

    protected abstract String getName();




    /**
     * Runs once. Clearing the alarms still notifies the registered listeners before they are
     * dropped, and afterwards addListener returns null because the sink is cleared.
     */
    @Override
    public void release() {
        if( isReleased2() ){
            return;
        }
        super.release();

        clearAlarms();
        listeners.removeAllElements();
        alarmListener = null;
        sink = null;
    }
}
