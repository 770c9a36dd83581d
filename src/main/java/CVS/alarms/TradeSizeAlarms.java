package CVS.alarms;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/** Trade size alarms grouped by instrument; each enabled alarm is tested on each last trade */
public class TradeSizeAlarms extends LifecycleObject implements AlarmListener4 {
	/**
	 * The handler notified when an alarm of this collection triggers.
	 */
	private AlarmHandler listener;

	/**
	 * Group alarms by instruments.
	 */
	private NullSafeHashtable alarmsByInstrument;

	public TradeSizeAlarms(AlarmHandler listener) {
		this.listener = listener;
		alarmsByInstrument = new NullSafeHashtable(1);
	}

	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
		// Cleared before the groups are released, so a trigger arriving meanwhile reaches no
		// handler.
		listener = null;
		releaseAll();
	}

	public void addAlarm(TradeSizeAlarm alarm) {
		if (alarm == null)
			return;
		// Without this provisioning feature the alarm is released at once and never stored.
		if (!Provisioning.getInstance().hasFeature(6917529027641081860L)) {
			alarm.release();
			return;
		}
		Contract c = alarm.getContract();
		
		// Lookup and creation share one lock so one contract never gets two groups.
		synchronized (alarmsByInstrument) {
			InstrumentAlarms group = (InstrumentAlarms)alarmsByInstrument.get(c);
			if (group == null) {
				group = new InstrumentAlarms(c,this);
				alarmsByInstrument.put(c,group);
			}
			group.addAlarm(alarm);
		}
	}
	
	public void removeAlarm(TradeSizeAlarm alarm) {
		if (alarm == null)
			return;
		Contract inst = alarm.getContract();
		synchronized (alarmsByInstrument) {
			InstrumentAlarms group = (InstrumentAlarms)alarmsByInstrument.get(inst);
			if (group != null) {
				// Only an enabled alarm holds a share of the market subscription, so only then is
				// a share given back, before the alarm leaves the group.
				if (alarm.isEnabled()) {
					//unsubscribe to market for this instrument if we have no other alarms enabled
					//(decrements market subscriptions)
					group.unsubscribeIfIdle();
				}
				//removed by identity
				group.removeAlarm(alarm);
				// An empty group is dropped from the map before its release so no lookup returns a
				// released group.
				if (group.getAlarms().size() == 0) {
					//release group's listeners and other objects
					alarmsByInstrument.remove(inst);
					group.release();
				}
			}
		}
	}
	
	public void releaseAll() {
		if (alarmsByInstrument == null)
			return;
		synchronized (alarmsByInstrument) {
			Iterator i = alarmsByInstrument.values().iterator();
			while (i.hasNext()) {
				InstrumentAlarms group = (InstrumentAlarms)i.next();
				group.release();
			}
			// Groups are released first, then forgotten; each group release also releases its
			// alarms.
			alarmsByInstrument.clear();
		}
	}

	/** 
	 * Transforms all alarms set in this list into an xml node tree
	 * @return An {@link XmlNode} object representing the internal alarms list.
	 */
	public XmlNode toXml() {
		XmlNode result = new XmlNode("trade_size_alarms");
		synchronized (alarmsByInstrument) {
			Iterator i = alarmsByInstrument.values().iterator();
			while (i.hasNext()) {
				InstrumentAlarms group = (InstrumentAlarms)i.next();
				ObjectListView l = group.getAlarms();
				for (int j = 0; j < l.size(); j++) {
					// Alarms that serialize to null are left out of the tree.
					XmlNode item = TradeSizeAlarm.serialize((TradeSizeAlarm)l.get(j));
					if (item != null)
						result.addChild(item);
				}
			}
		}
		return result;
	}

	/**
	 * Initializes the current alarms list with the items present in the xml node tree.
	 * @see #toXml
	 * @param alarmsNode An {@link XmlNode} object containing serialized items
	 */
	public void loadFromXml(XmlNode alarmsNode) {
		// Any failure is reported rather than thrown; a failing alarm is skipped and the others
		// still load. Each alarm goes through addAlarm, so the feature check applies.
		try {
			Vector v = alarmsNode.getChildren();
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					try {
						TradeSizeAlarm alarm = TradeSizeAlarm.deserialize((XmlNode)v.elementAt(i));
						if (alarm != null)
							addAlarm(alarm);
					}
					catch (Throwable t) {
						ErrorReporter.report(t,getClass(),"load trade size alarms from XML");
					}
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"load trade size alarms from XML");
		}
	}

	/**
	 * Test if the supplied xml node is of type xmlNodeName
	 * @param el The {@link XmlNode} object to test type
	 * @return boolean <code>true</code> if the supplied xml node is of this type
	 */
	public boolean isAlarmsElement(XmlNode el) {
		// A null node or a node without code is never an alarms element.
		String code = (el == null ? null : el.getCode());
		return (code == null ? false : code.equals("trade_size_alarms"));
	}

	@Override
	public void onTrigger(TradeSizeAlarm alarm, long value, long timeVal) {
		// After release the handler is null and triggers are dropped; value and time reach the
		// handler as text.
		AlarmHandler handler = listener;
		if (handler != null)
			handler.handleTradeSizeHit(alarm, String.valueOf(value), TimestampFormatter.format(timeVal));
	}

	/**
	 * Returns all alarms set on the specified contract
	 * @param contract contract to search for
	 * @return alarms set on the specified contract
	 */
	public ObjectListView alarmsFor(Contract contract) {
		ObjectList l = new ObjectList();
		// Both sides are normalized when the factory can resolve them, so contracts that differ
		// but normalize equally still match. Each call returns a view of a new list.
		Contract netContract = contract;
		ContractFactory cf = ContractFactory.getInstance();
		if (cf.canResolve(contract))
			netContract = cf.normalize(contract);
		// A null contract, or one that normalizes to null, gives an empty result.
		if (netContract != null) {
			synchronized (alarmsByInstrument) {
				Iterator i = alarmsByInstrument.values().iterator();
				while (i.hasNext()) {
					InstrumentAlarms group = (InstrumentAlarms)i.next();
					ObjectListView av = group.getAlarms();
					for (int r = 0; r < av.size(); r++) {
						TradeSizeAlarm alarm = (TradeSizeAlarm)av.get(r);
						Contract alarmCntrct = alarm.getContract();
						Contract netAlarmCntrct  = alarmCntrct;
						if (cf.canResolve(alarmCntrct))
							netAlarmCntrct = cf.normalize(alarmCntrct);
						if (netAlarmCntrct != null && netContract.equals(netAlarmCntrct))
							l.add(alarm);
					}
				}
			}
		}
		return l.getView();
	}
}
