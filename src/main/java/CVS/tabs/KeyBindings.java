package CVS.tabs;

import CVS.util.ErrorReporter;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Utility class for dealing with key bindings on components.
 */
public class KeyBindings
{
	/**
	 * Binds a key to do perform an action.
	 */
	public void bind(JComponent component, String name, KeyStroke keys, int condition, KeyedActionListener listeners)
	{
		// Locals.
		ForwardingAction _action;
		ActionMap actions;
		// The same name is both the action map key and the input map value, which is what unbind
		// searches for. Any failure is silently ignored.
		InputMap inputs;

		// Associate this key press to a component.
		try
		{
			// Create new action will forwards event into the use callback.
			_action = new ForwardingAction(name, listeners);

			// Locate the action map for this component.
			actions =  component.getActionMap();

			// Associate this action with the action map.
			actions.put(name, _action);

			// Get the input map for when condition applies.
			inputs = component.getInputMap(condition);

			// Bind the key.
			inputs.put(keys, name);
		}
		catch(Throwable t)
		{
		}
	}

	/**
	 * Binds a key to do perform an action.
	 */
	public void bind(JComponent component, String name, int keyCode, int modifier, int condition, KeyedActionListener listeners)
	{
		// keyCode VK_S with modifier CTRL_DOWN_MASK gives Ctrl+S.
		KeyStroke keys;

		// Create.
		keys = KeyStroke.getKeyStroke(keyCode, modifier);

		// Delegate.
		bind(component, name, keys, condition, listeners);
	}

	/**
	 * Unbinds all key bindings for this listener in this component.
	 */
	public void unbind(JComponent component, String listener)
	{
		// The name is cleared from the action map and from all three input map conditions, because
		// bind may have used any of them.
		component.getActionMap().remove(listener);
		removeFromInputMap(component.getInputMap(JComponent.WHEN_FOCUSED), listener);
		removeFromInputMap(component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT), listener);
		removeFromInputMap(component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW), listener);
	}

	/**
	 * Scans all key stroke bindings looking for reverse mapped entries, and removes them.
	 */
	private void removeFromInputMap(InputMap inputMap, String listener)
	{
		// Locals.
		KeyStroke[] keys;
		int i;

		try
		{
			// Iterate the keys looking for the object we're seeking.
			keys = inputMap.keys();
			// keys() lists only this map, not its parent, and returns null when the map has no
			// entries.
			if (keys == null) return;
			for (i = 0; i < keys.length; i++)
			{
				// Remove the map entry.
				try
				{
					// keys is an array taken before the loop, so removing entries does not disturb
					// it. Non-String values fail the cast and are skipped.
					if (((String) inputMap.get(keys[i])).equals(listener))
						inputMap.remove(keys[i]);
				}
				catch(Throwable t)
				{
					// Ignore.
				}
			}
		}
		catch(Throwable t)
		{
		}
	}

	/**
	 * Unbinds all key bindings that we've registered in this component.
	 */
	public void unbindAll(JComponent component)
	{
		// Locals.
		ActionMap actionMap;
		Object[] keys;
		Object listener;
		int i;

		// Delegate.
		actionMap = component.getActionMap();
		keys = actionMap.keys();
		if (keys == null) return;
		for (i = 0; i < keys.length; i++)
		{
			listener = actionMap.get(keys[i]);
			// Only actions created by bind are unbound, and other action map entries stay.
			if (listener instanceof ForwardingAction)
				unbind(component, keys[i].toString());
		}
	}

	/** If a key binding exists for this component and target. */
	public boolean isBound(JComponent component, String listener)
	{
		// Locals.
		ActionMap actionMap;
		Object obj;

		// Component.
		if (component == null)
			return false;
		actionMap = component.getActionMap();
		if (actionMap == null)
			return false;

		// Lookup the map.
		obj = actionMap.get(listener);
		// ActionMap.get also searches parent maps, and a name can count as bound with no key
		// stroke mapped to it.
		return obj != null;
	}

	/** Easy check if someone is already registered into the input map. */
	public boolean isRegistered(JComponent obj, String name, KeyStroke keys, int condition)
	{
		// Locals.
		boolean ret = false;
		KeyStroke[] strokes;
		// A null component or key stroke reports true. The name is not checked, so any binding of
		// the stroke counts.
		InputMap inputs;

		// Null means yes.
		if (keys == null || obj == null)
			return true;

		// Iterate keys.
		try
		{
			// allKeys includes parent maps, so a stroke bound there also counts as registered.
			inputs = obj.getInputMap(condition);
			if (inputs != null)
			{
				// Map.
				strokes = inputs.allKeys();

				// Iterate.
				for (int i = 0; i < strokes.length; i++)
				{
					// Match.
					if (strokes[i].equals(keys))
					{
						ret = true;
						break;
					}
				}
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "Is key stroke registered");
		}

		// Return.
		return ret;
	}
}
