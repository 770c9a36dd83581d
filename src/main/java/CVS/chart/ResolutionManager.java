package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the custom intervals the user entered, per kind ("intraday", "tick", "volume", "pchange",
 * "prange"), so that the chart menus offer them beside the fixed ones. A value is kept once, and
 * the options of a kind are listed in ascending order.
 */
public class ResolutionManager {
	private static final ResolutionManager instance = new ResolutionManager();

	private final HashMap<String, List<IntervalOption>> options = new HashMap<>();

	private ResolutionManager() {
	}

	public static ResolutionManager getInstance() {
		return instance;
	}

	/**
	 * Stores a custom interval of the given kind. The label carries the unit word that the view
	 * popup matches its commands on, e.g. "7 minute" or "30 ticks".
	 */
	public synchronized void addResolution(String kind, int count) {
		if (kind == null || count <= 0)
			return;
		List<IntervalOption> list = options.computeIfAbsent(kind, k -> new ArrayList<>());
		for (IntervalOption option : list)
			if (option.getValue() == count)
				return;
		list.add(new IntervalOption(count + " " + unitOf(kind), count));
		Collections.sort(list);
	}

	public void setInterval(String kind, int count) {
		addResolution(kind, count);
	}

	public void addCustomRange(String kind, int count) {
		addResolution(kind, count);
	}

	/** A copy of the options of the given kind, in ascending order. */
	public synchronized ObjectListView getOptions(String kind) {
		List<IntervalOption> list = options.get(kind);
		ObjectList copy = new ObjectList(list == null ? 0 : list.size());
		if (list != null)
			copy.addAll(list.toArray());
		return copy.getView();
	}

	public ObjectListView getTickOptions() {
		return getOptions("tick");
	}

	public ObjectListView getVolumeOptions() {
		return getOptions("volume");
	}

	public ObjectListView getPriceChangeOptions() {
		return getOptions("pchange");
	}

	public ObjectListView getPriceRangeOptions() {
		return getOptions("prange");
	}

	public ObjectListView getIntradayOptions() {
		return getOptions("intraday");
	}

	private static String unitOf(String kind) {
		switch (kind) {
			case "intraday": return "minute";
			case "tick": return "ticks";
			case "volume": return "volume";
			case "pchange": return "price";
			case "prange": return "tick";
			default: return kind;
		}
	}
}
