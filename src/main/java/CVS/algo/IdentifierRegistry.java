package CVS.algo;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Remembers the last identifier issued for each algo name and keeps it in the settings folder, so
 * indexes carry on across restarts within the same day.
 */
class IdentifierRegistry
	extends LifecycleObject {
	/* Identification data.
	*/
	private Hashtable identifiers = new Hashtable(); // <String name, TradingId id>

public IdentifierRegistry() {
	loadIdentifiers(); // TAG - load the latest algo identifiers
}

/* Close the object.
*/
@Override
public void release() {
	if (isReleased2()) return;

	/* Cleanup data.
	*/
	identifiers.clear();

	/* Parent call.
	*/
	super.release();
}

/* Read the previous executed identifiers */
private synchronized void loadIdentifiers() { 
	XmlNode root = new XmlFile(CVSApplication.getSettingsFolder() + "ids_trading_algos.xml").load();
	try {
		// A missing or non-numeric attribute throws here, is reported, and stops the loop; entries
		// read before it stay loaded and the rest are dropped.
		for (XmlNode node : (Vector<XmlNode>) root.getChildren()) {
			String n = node.getAttribute("name");
			String d = node.getAttribute("date");
			int idx = Integer.parseInt(node.getAttribute("index"));
			TradingId id = new TradingId(n, d, idx);
			identifiers.put(n, id);
		}
	} catch (Throwable x) {
		ErrorReporter.report(x, getClass(), "TAG - load the previous identifiers");
	}
}

/* Save the last executed identifiers */
private synchronized void saveIdentifiers() {
	XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + "ids_trading_algos.xml");
	XmlNode root = new XmlNode("ids");
	try {
		Iterator iter = identifiers.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry	entry = (Map.Entry)iter.next();
			String name = (String)entry.getKey();
			TradingId id = (TradingId)entry.getValue();
			XmlNode idNode = new XmlNode("algo");
			idNode.setAttribute("name", name);
			idNode.setAttribute("date", id.group());
			idNode.setAttribute("index", String.valueOf(id.index()));
			root.addChild(idNode);
		}
	} catch (Throwable x) {
		ErrorReporter.report(x, getClass(), "TAG - save the last identifiers");
	}
	// Runs even when building the nodes failed, so whatever was added to root is what gets
	// written.
	file.save(root);
}

/**
 * Builds a yyyyMMdd stamp from the server calendar. The month comes 0-based, so 1 is added, and
 * the month and day are zero-padded: month 3, day 7 become "03" and "07".
 */
private String todayStamp() {
	String todayStamp = null;
	// TAG - include the current day
	StringBuilder tstamp = StringBuilderPool.borrow();
	CalendarClock cal = CalendarClock.getServerCalendar();
	try {
		cal.setTimeInMillis(System.currentTimeMillis());
		int y = cal.getField(Calendar.YEAR);
		tstamp.append(y);
		int m = cal.getField(Calendar.MONTH)+1;
		if (m < 10) {
			tstamp.append('0');
		}
		tstamp.append(m);
		int d = cal.getField(Calendar.DAY_OF_MONTH);
		if (d < 10) {
			tstamp.append('0');
		}
		tstamp.append(d);
		
		todayStamp = tstamp.toString();
	} catch (Throwable x) {
		ErrorReporter.report(x, getClass(), "TAG - date for the identifier");
	}
	// The calendar and the builder are handed back even when formatting failed.
	CalendarClock.setServerCalendar(cal);
	StringBuilderPool.recycle(tstamp);
	// On failure every id falls into the literal group "today", so those ids count up within that
	// group.
	if (todayStamp == null) 
		todayStamp = "today";
		
	return todayStamp;
}

/**
* Issue a unique identifier. All instances launched from the same algo will 
* get an unique index. When the algo is launched again in the current day the
* index is incremented. 
* When a next day algo is issued a reset is made to 0.
*/
public synchronized TradingId issueId(String algoName) {
	// TAG - include the current day
	String tstamp = todayStamp();
	// Same name and same day continue from the last index; a new name or a new day starts again at
	// 0. For example, the third launch of an algo today gets index 2.
	int idx = 0;
	TradingId idTest = (TradingId)identifiers.get(algoName);
	if (idTest != null) {
		if (tstamp.equals(idTest.group())) {
			idx = idTest.index() + 1;
		}
	}
	TradingId id = new TradingId(algoName, tstamp, idx);
	identifiers.put(algoName, id);
	// Every issue rewrites the whole file.
	saveIdentifiers();

	return id;
}

} /* IdentifierRegistry */
