package CVS.workspace;

import CVS.LifecycleObject;
import CVS.GeneralSettings;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.FrameHistory;
import CVS.contentpanes.FrameHistoryEntry;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Provide data in the dialog box for creating new desktop
 * frames.
 * <p>
 * Each frame in the model is stored as:
 * <p>
 * key: the frame name as the user sees it, ex: "Frame Name"
 * value: the internal frame name, ex: "frameName"
 * <p>
 * @see NewFrameDialog
 */
class FrameModel extends LifecycleObject {
	private Map allFrames;
	private Map visibleFrames;
	private Map shortcutIds;
	private boolean useSavedFrames;
	private SettingsStore frameSource;
	private ObjectList listeners;
	private Boolean sortFrames;
	private Map groupedFrames;

	public FrameModel(SettingsStore frameSource, boolean useSavedFrames) {
		this.frameSource = frameSource;
		this.useSavedFrames = useSavedFrames;

		// groupByKey reads allFrames, so it must run after buildAllFrames.
		allFrames = buildAllFrames();
		groupedFrames = groupByKey();
		// Both fields start as the same map, so the view first shows every frame unfiltered.
		visibleFrames = allFrames;
		shortcutIds = buildShortcutIds();
		listeners = new ObjectList();
	}

	protected void release() {
		if (isReleased2())
			return;

		allFrames.clear();
		visibleFrames.clear();
		shortcutIds.clear();
		listeners.release();
		groupedFrames.clear();

		super.release();
	}

	// the most recently used frames, at most 8
	private Map buildShortcutIds() {
		Map ids = new LinkedHashMap();
		FrameHistory history = new FrameHistory();
		ObjectList recent = history.getRecentFrames();
		int count = Math.min(8, recent.size());
		for (int i = 0; i < count; i++) {
			String frameId = ((FrameHistoryEntry)recent.get(i)).getFrameId();
			String dispName = CVSModulesFactory.toDisplayName(frameId);
			if (CVSModulesFactory.getInstance().isSaveable(dispName)) {
				ids.put(dispName, frameId);
			}
		}
		history.release();
		return ids;
	}

	private Map buildAllFrames() {
		Vector v;
		if (useSavedFrames)
			v = ChartLinkedDesktopPane.getAllChartTypes(frameSource);
		else
			v = getAvailableFrames();

		// A sorted model orders frames by display name; otherwise the source order is kept.
		sortFrames = (Boolean)GeneralSettings.getInstance().getProperties().getProperty("Sort frames in the 'New Frame' dialog").getValue();
		Map m = null;
		if (sortFrames) {
			m = new TreeMap();
		} else {
			m = new LinkedHashMap();
		}

		for (int i = 0; i < v.size(); i++) {
			String dispName = (String)v.elementAt(i);
			String intName = CVSModulesFactory.toInternalName(dispName);
			// Only saveable frames are listed, and a repeated display name keeps a single entry.
			if (CVSModulesFactory.getInstance().isSaveable(intName)) {
				m.put(dispName, intName);
			}
		}

		return m;
	}

	/**
	 * Get the names of all the desktop frames that are available.
	 * @see ChartLinkedDesktopPane.getAllChartTypes(SettingsStore)
	 * @see CVSModulesFactory
	 * <p>
	 * @return the names of all the available desktop frames.
	 */
	private Vector getAvailableFrames() {
		// Frames from the shortcuts file come first, followed by any other store values not
		// already listed, except "Live Help" and "Chat".
		Vector dispNames = loadShortcutFrames();

		Vector<String> v = (Vector<String>)frameSource.getValues();
		for (String query : v) {
			if (!dispNames.contains(query)) {
				// don't add the live help or Chat frame
				if (query.equals("Live Help"))
					continue;
				if (query.equals("Chat"))
					continue;
				dispNames.add(query);
			}
		}

		return dispNames;
	}

	/**
	 * Load the shortcuts.xml file, and parse all the
	 * frames and web pages from it.
	 * <p>
	 * @return the frames from the file.
	 */
	private static Vector loadShortcutFrames() {
		// Result order is frames, then web pages, then hidden windows. On any error the list
		// gathered so far is returned.
		XmlNode root = ServerAPI.getInstance().getCachedSetting("shortcuts.xml");
		Vector webpages = new Vector();
		Vector frames = new Vector();
		Vector result = new Vector();
		try {
			HashSet availableFrames = new HashSet();
			Vector names = CVSModulesFactory.getInstance().getNames();
			for (String name : (Vector<String>)names) 
				availableFrames.add(name);
			names.clear();
			// Categories
			Vector categoryList = root.getChildren();
			for (int i = 0; i < categoryList.size(); i++) {
				// Category Node
				XmlNode categoryNode = (XmlNode)categoryList.elementAt(i);
				String id = categoryNode.getAttribute("id");
				// Nodes without an id and the "properties" node are skipped.
				if (id != null && id.equals("properties")) continue;
				if (id == null) continue;
				if (id.equals("categories")) {
					Vector categories = categoryNode.getChildren();
					for (int j = 0; j < categories.size(); j++) {
						XmlNode category = (XmlNode)categories.elementAt(j);
						String categoryId = category.getAttribute("id");
						if (categoryId == null) continue;
						// Don't show tools.
						if (categoryId.toLowerCase().equals("tools")) continue;
						Vector xmlWindows = category.getChildren();
						for (int k = 0; k < xmlWindows.size(); k++) {
							XmlNode xmlWindow = (XmlNode)xmlWindows.elementAt(k);
							String windowId = xmlWindow.getAttribute("id");

							if (windowId != null && availableFrames.contains(windowId)) {
								String displayName = CVSModulesFactory.toDisplayName(windowId);
								// A display name is recorded once, under whichever of frames or
								// web pages reaches it first.
								if (!frames.contains(displayName) && !webpages.contains(displayName))
									if (categoryId.toLowerCase().equals("frames")) {
										if (!displayName.equals("Live Help")) {
											if (!displayName.equals("Chat")) {
												frames.add(displayName);
											}
										}
									}
								if (!webpages.contains(displayName) && !frames.contains(displayName))
									if (categoryId.toLowerCase().equals("webpages")) {
										if (!displayName.equals("Live Help")) {
											if (!displayName.equals("Chat")) {
												webpages.add(displayName);
											}
										}
									}
							}
						}
					}
					result.addAll(frames);
					result.addAll(webpages);
				}
				else if (id.equals("hidden")) {
					// only hidden windows that we have in the modules factory
					Vector categories = categoryNode.getChildren();
					for (int j = 0; j < categories.size(); j++) {
						XmlNode category = (XmlNode)categories.elementAt(j);
						String categoryId = category.getAttribute("id");
						if (categoryId == null) continue;
						// Don't show tools.
						if (categoryId.toLowerCase().equals("tools")) continue;

						Vector xmlWindows = category.getChildren();
						for (int k = 0; k < xmlWindows.size(); k++) {
							XmlNode xmlWindow = (XmlNode)xmlWindows.elementAt(k);
							String windowId = xmlWindow.getAttribute("id");
							if (windowId != null && availableFrames.contains(windowId)) {
								String displayName = CVSModulesFactory.toDisplayName(windowId);
								// Hidden windows are appended only if they are not already listed.
								if (!result.contains(displayName)) {
									result.add(displayName);
								}
							}
						}
					}
				}
			}
			availableFrames.clear();
		} catch (Throwable t) {
			ErrorReporter.report(t, FrameModel.class, "NewFrameModel.getListOfFrames() - ");
		}

		return result;
	}

	/**
	 * Notify the listeners about a change in the frame model.
	 * <p>
	 * @param frames the new list of frames to hand over to the
	 * view if listening.
	 */
	private void notifyListeners(Map frames) {
		for (FrameListener2 listener : (Iterable<FrameListener2>)listeners) {
			listener.modelUpdated(frames);
		}
	}

	/**
	 * Add a new listener to the frame model so that the view can
	 * update whenever the model changes.
	 * <p>
	 * @param listener the listener to add.
	 */
	public void addListener(FrameListener2 listener) {
		listeners.add(listener);
		// update the listener in case it wasn't added until
		// the model was already updated.
		listener.modelUpdated(allFrames);
		listener.frequentlyUsedUpdated(shortcutIds);
	}

	/**
	 * Filter all frames by the given query.
	 * It will store the result in visibleFrames.
	 * <p>
	 * @param query the text to use to filter the frames.
	 */
	public void filter(String query) {
		// Matches fall into three tiers in order: names starting with the query, names whose
		// initials start with it, then names containing it. The insertion-ordered map keeps each
		// entry at its first tier. Taking the display text as equal to the key, "is" puts "Insider
		// Sales" by its initials ahead of "This", which matches only by containing "is".
		Map filteredEntries = new LinkedHashMap();

		// Matching ignores case and surrounding spaces, and a blank query restores the full list.
		query = query.toLowerCase();
		query = query.trim();
		if (query.isEmpty()) {
			filteredEntries = allFrames;
		} else {
			// loop through once and find all that start with the query
			for (Map.Entry entry : (Set<Map.Entry>)allFrames.entrySet()) {
				if (Messages.getMessage("MenuItems", (String)entry.getKey()).toLowerCase().startsWith(query)) {
					filteredEntries.put((String)entry.getKey(), (String)entry.getValue());
				}
			}

			// and then loop through the initials, if any match, put those in next
			for (Map.Entry<String, List<String>> entry : (Set<Map.Entry>)groupedFrames.entrySet()) {
				if (Messages.getMessage("MenuItems", entry.getKey()).toLowerCase().startsWith(query)) {
					List<String> strings = entry.getValue(); 
					for (String key : strings) {
						filteredEntries.put(key, (String)allFrames.get(key));
					}
				}
			}

			// finally, go back through all the entries and add those that contain the
			// query anywhere in the name.
			for (Map.Entry entry : (Set<Map.Entry>)allFrames.entrySet()) {
				if (Messages.getMessage("MenuItems", (String)entry.getKey()).toLowerCase().contains(query)) {
					filteredEntries.put((String)entry.getKey(), (String)entry.getValue());
				}
			}
		}

		// if the frames are different from before, update the view
		if (!filteredEntries.equals(visibleFrames)) {
			// update the frames list
			visibleFrames = filteredEntries;
			notifyListeners(visibleFrames);
		}
	}

	// group the items before we even display in order to allow matching of initials
	private Map groupByKey() {
		Map entries = new HashMap();
		for (String name : (Set<String>)allFrames.keySet()) {

			String initials = initials(Messages.getMessage("MenuItems", name));
			if (entries.containsKey(initials)) {
				// add to existing group
				List list = (List)entries.get(initials);
				list.add(name);
			} else {
				// start a new group
				List list = new ArrayList();
				list.add(name);
				entries.put(initials, list);
			}
		}

		return entries;
	}

	// get initials for "Internationalized Strings" to "is", so IS, ines (spanish), etc
	private String initials(String name) {
		String[] parts = name.split(" ");

		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part.isEmpty())
				continue;
			char ch = part.charAt(0);
			if (Character.isLetter(ch)) {
				sb.append(Character.toLowerCase(ch));
			}
		}

		return sb.toString();
	}

}
