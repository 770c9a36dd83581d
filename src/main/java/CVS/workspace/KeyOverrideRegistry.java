/*
 * Keeps one shared list of key overrides and hands a stroke to the listener of the newest override
 * that matches it. register wraps a stroke, listener and component in a KeyOverride and appends
 * it. unregister removes the newest entry with the same stroke and listener. processOverride scans
 * from the end and fires at most one listener. Every access to the list is synchronized on the
 * list, and each method reports any Throwable through ErrorReporter instead of throwing it.
 */
package CVS.workspace;

import java.awt.Component;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;

public class KeyOverrideRegistry {

  /**
   * Volatile so that the double-checked lock in getInstance lets other threads see a fully
   * constructed registry.
   */
  private static volatile KeyOverrideRegistry instance = null;

  public static KeyOverrideRegistry getInstance()
  {
    if (instance == null)
      synchronized (KeyOverrideRegistry.class)
      {
        if (instance == null)
          instance = new KeyOverrideRegistry();
      }
    return instance;
  }
  
  private KeyOverrideRegistry()
  {}
  
  private ObjectList keyOverrides = new ObjectList();

  public void register(KeyStroke keyStroke, KeyOverrideListener listener, 
        Component component)
  {
    try
    {
      KeyOverride keyOverride = new KeyOverride(this);
      keyOverride.stroke = keyStroke;
      keyOverride.component = component;
      keyOverride.listener = listener;
      // Appending at the end puts the newest registration first in both reverse scans.
      synchronized (keyOverrides)
      {
        keyOverrides.add(keyOverride);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, this.getClass(), "GUI - register a key stroke override");
    }
  }

  public void unregister(KeyStroke keyStroke, KeyOverrideListener listener)
  {
    try
    {
      synchronized (keyOverrides)
      {
        for (int i = keyOverrides.size() - 1; i >= 0; --i)
        {
          KeyOverride keyOverride = (KeyOverride)keyOverrides.get(i);
          // Both checks compare references. KeyStroke.getKeyStroke returns shared instances, so a
          // KeyStrokes constant matches itself. Only the newest match is removed, so a pair
          // registered twice needs two calls.
          if ((keyOverride.stroke == keyStroke) && (keyOverride.listener == listener))
          {
            keyOverrides.removeRange(i, 1);
            return;
          }
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, this.getClass(), "GUI - unregister a key stroke override");
    }
  }

  public boolean processOverride(KeyStroke keyStroke, Component component)
  {
    try
    {
      // Identify Override
      KeyOverride override = null;
      synchronized (keyOverrides)
      {
        // Search in reverse order
        for (int i = keyOverrides.size() - 1; i >= 0; --i)
        {
          KeyOverride keyOverride = (KeyOverride)keyOverrides.get(i);
          Component overrideComponent = keyOverride.component;
          // Matches when the registered component is the given component or lies inside it.
          if ((keyOverride.stroke == keyStroke) && 
                SwingUtilities.isDescendingFrom(overrideComponent, component))
          {
            override = keyOverride;
            break;
          }
        }
      }

      // Try to Fire
      if (override != null)
      {
        // The listener runs after the synchronized block, so the list lock is not held while it
        // executes.
        override.listener.onKeyStroke(keyStroke);
        return true;
      }

      return false;
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, this.getClass(), "GUI - process an overriden key stroke");
      return false;
    }
  }

}
