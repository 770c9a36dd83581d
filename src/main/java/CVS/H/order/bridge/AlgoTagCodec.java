/*
 * Converts a TradingId to and from the tag text placed on algo orders, and offers a helper that
 * blocks until an algo runtime leaves its initialising states.
 */
package CVS.H.order.bridge;

import CVS.algo.AlgoRuntime;
import CVS.algo.RuntimeState;
import CVS.algo.SessionContext;
import CVS.algo.TradingId;

public class AlgoTagCodec {

	public static String toTag(TradingId id) {
		if(id == null) return null;
		return "TAG[" + id + "]";
	}

	// parses "TAG[group-name[index]]", matching nested brackets
	public static TradingId fromTag(String tag) {
		TradingId value = null;
		if(tag != null && tag.length() > 0) {
			int i = tag.indexOf("TAG[");
			if(i >= 0) {
				int e = -1;
				// Depth starts at 1 for the bracket in "TAG["; e ends at the matching close, or
				// stays -1 if the brackets never balance, and then null is returned.
				int count = 1;
				for(int x = i + 4, y = tag.length(); x < y; x++) {
					char c = tag.charAt(x);
					if(c == ']') {
		     		 	if(--count == 0) {
		     		 		e = x;
		     		 		break;
		     		 	}
		     		 	
		     	 	} else
		     	 	if(c == '[') {
		     		 	count++;
		     	 	}
				}
				if(e > i) {
		     	 	String uniqueKey = tag.substring(i + 4, e);
		     	 	int cc = uniqueKey.lastIndexOf(']');	
		     	 	int ol = uniqueKey.lastIndexOf('[');
		     	 	// The last '-' and the last '[' split the key, so the group may contain
		     	 	// hyphens. Example: "TAG[grp-nm[3]]" gives the key "grp-nm[3]", group "grp",
		     	 	// name "nm" and index 3. A non-numeric index makes parseInt throw to the
		     	 	// caller.
		     	 	int vi = uniqueKey.lastIndexOf('-');
		     	 	
		     	 	if(vi > 0 && ol > vi && cc > ol) {
		     			String group = uniqueKey.substring(0, vi);
		     			String name = uniqueKey.substring(vi + 1, ol);
		     			int index = Integer.parseInt(uniqueKey.substring(ol + 1, cc));
		     			value = new TradingId(group, name, index);
		     	 	}
		     	}
			}
		}
		return value;
	}
	
	public static void awaitInit(SessionContext ctx) {
		if(ctx == null) return;
		AlgoRuntime ar = ctx.getRuntime();
		if(ar == null) return;
		RuntimeState s = ar.getState();
		// Polls every millisecond; an interrupt restores the thread's flag and ends the wait, as
		// does any other throwable from sleep.
		while(s == RuntimeState.INIT_SCHEDULED || s == RuntimeState.INITING) {
			try {
				Thread.sleep(1);
			} catch(Throwable e) {if(e instanceof InterruptedException) Thread.currentThread().interrupt(); break;}
			s = ar.getState();
		}
		if(s == RuntimeState.INITED || s == RuntimeState.START_SCHEDULED || s == RuntimeState.STARTING || s == RuntimeState.STARTED) {
		}
	}

}
