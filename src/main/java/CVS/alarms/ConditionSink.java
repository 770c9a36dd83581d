/*
 * Turns low and high bound settings for a ConditionAlarms owner into price alarms. When exactly
 * one alarm exists on the requested side, its body is overwritten with the new value. With none or
 * several, a new "Last <= " or "Last >= " alarm is created under the owner's name, given one
 * recipient per address known to EmailNotifier, and stored through AlarmManager. The low and high
 * methods differ only in which labels they check and create.
 */
package CVS.alarms;

import CVS.collections.ObjectList;

import java.util.Enumeration;
import java.util.Objects;

class ConditionSink implements AlarmSubscription {
    final ConditionAlarms owner;

    ConditionSink(ConditionAlarms owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void setLowAlarm(String value, double boundary) {
        PriceAlarm alarm;
        int count = owner.countLessThan();
        // The condition holds only for a count of exactly 1, so two existing low alarms lead to a
        // new alarm instead of an edit.
        if( count <= 1 && count != 0 ) {
            Enumeration en = owner.alarmElements();
            while (en.hasMoreElements()) {
                alarm = (PriceAlarm)en.nextElement();
                if( alarm.getLabel().equals("Last <= ")
                        || alarm.getLabel().equals("Last <  ") ) {
                    alarm.setBody(value);
                }
            }


        }else {
            alarm = new PriceAlarm(owner.getName(), value, "Last <= ", null, "", false, false);
            alarm.setAttachments(buildSymbolList());
            AlarmManager.getInstance().storeAlarm( alarm );
        }

    }

    @Override
    public void setHighAlarm(String value, double boundary) {
        PriceAlarm alarm;
        int count = owner.countGreaterThan();
        // Same rule as the low side: only a count of exactly 1 edits in place.
        if( count <= 1 && count != 0 ) {
            Enumeration en = owner.alarmElements();
            while (en.hasMoreElements()) {
                alarm = (PriceAlarm)en.nextElement();
                if( alarm.getLabel().equals("Last >= ")
                        || alarm.getLabel().equals("Last >  ") ) {
                    alarm.setBody(value);
                }
            }
        }else {
            alarm = new PriceAlarm(owner.getName(), value, "Last >= ", null, "", false, false);
            alarm.setAttachments(buildSymbolList());
            AlarmManager.getInstance().storeAlarm( alarm );
        }
    }

    /**
     * Wraps each address from EmailNotifier in an EmailRecipient with a false flag; the cast
     * assumes the addresses are strings.
     */
    private ObjectList buildSymbolList() {
        ObjectList result = new ObjectList();

        for (String address : (Iterable<String>) EmailNotifier.getInstance().getAddresses()) {
            result.add( new EmailRecipient(false, address ));
        }

        return result;
    }
}
