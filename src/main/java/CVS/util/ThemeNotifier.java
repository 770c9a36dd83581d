package CVS.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Registry of components that follow the application's look and feel. When the look and feel
 * changes, each registered component's tree takes the new UI and its listeners are told.
 */
public class ThemeNotifier {

	/** Listeners registered for each component, in registration order. */
	private static final Map<JComponent, List<PropertyChangeListener>> registry = new IdentityHashMap<>();

	/** Listens to the UIManager while at least one component is registered. */
	private static final PropertyChangeListener lookAndFeelListener = ThemeNotifier::lookAndFeelChanged;

	public static void register(JComponent component, PropertyChangeListener listener) {
		synchronized (registry) {
			if (registry.isEmpty()) {
				UIManager.addPropertyChangeListener(lookAndFeelListener);
			}
			List<PropertyChangeListener> listeners = registry.computeIfAbsent(component, c -> new ArrayList<>(1));
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void unregister(JComponent component, PropertyChangeListener listener) {
		synchronized (registry) {
			List<PropertyChangeListener> listeners = registry.get(component);
			if (listeners == null) {
				return;
			}
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				registry.remove(component);
			}
			if (registry.isEmpty()) {
				UIManager.removePropertyChangeListener(lookAndFeelListener);
			}
		}
	}

	private static void lookAndFeelChanged(PropertyChangeEvent event) {
		if (!"lookAndFeel".equals(event.getPropertyName())) {
			return;
		}
		// A copy is taken so listeners may unregister while they are told.
		Map<JComponent, List<PropertyChangeListener>> entries;
		synchronized (registry) {
			entries = new IdentityHashMap<>();
			for (Map.Entry<JComponent, List<PropertyChangeListener>> entry : registry.entrySet()) {
				entries.put(entry.getKey(), new ArrayList<>(entry.getValue()));
			}
		}
		for (Map.Entry<JComponent, List<PropertyChangeListener>> entry : entries.entrySet()) {
			SwingUtilities.updateComponentTreeUI(entry.getKey());
			for (PropertyChangeListener listener : entry.getValue()) {
				listener.propertyChange(event);
			}
		}
	}
}
