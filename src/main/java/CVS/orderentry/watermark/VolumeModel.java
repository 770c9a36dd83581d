package CVS.orderentry.watermark;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Objects;

/**
 * Mode for volume drawings.
 */
public class VolumeModel extends LifecycleObject
{
	private boolean enabled;
	private SeriesKind mode;
	private ObjectList listeners;

	/** Creates a model with the default mode. */
	public VolumeModel()
	{
		super();
		enabled = false;
		// A new model starts disabled in BIDS_ASKS mode, so copyFrom returns early when the source
		// equals these defaults.
		mode = SeriesKind.BIDS_ASKS;
		listeners = new ObjectList(0);
	}

	/** Creates a copy of the given model. */
	public VolumeModel(VolumeModel p_model)
	{
		this();
		copyFrom(p_model);
	}

	/** Releases the model and its listeners. */
	@Override
	public void release()
	{
		if (isReleased2()) return;

		// Listeners are dropped without being notified.
		listeners.release();

		super.release();
	}

	/**
	 * Returns TRUE if the model is enabled.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Gets the drawing mode used for volumes.
	 * @return The drawing mode used for volumes.
	 */
	public SeriesKind getMode()
	{
		return mode;
	}

	/**
	 * Enables or disables the model.
	 * @param p_enabled TRUE if the model should be enabled.
	 */
	public void setEnabled(boolean p_enabled)
	{
		// Listeners hear only real changes, and onModeChanged also fires for enable changes.
		if (enabled == p_enabled) return;
		enabled = p_enabled;
		notifyListeners();
	}

	/**
	 * Sets the drawing mode used for volumes.
	 * @param p_mode The drawing mode used for volumes.
	 */
	public void setMode(SeriesKind p_mode)
	{
		// Null is ignored, so the mode is never null.
		if (p_mode == null) return;
		if (p_mode == mode) return;
		mode = p_mode;
		notifyListeners();
	}

	/** Returns TRUE when this model equals another VolumeModel. */
	@Override
	public boolean equals(Object p_model)
	{
		boolean ret = false;

		if (p_model != null && p_model instanceof VolumeModel)
		{
			VolumeModel temp = (VolumeModel)p_model;
			// Equality compares only the enabled flag and the mode, never listeners. hashCode uses
			// the same two fields to stay consistent.
			ret = (enabled == temp.enabled && mode == temp.mode);
		}

		return ret;
	}

	/** Returns the model hash code. */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + Boolean.hashCode(enabled);
		result = prime * result + Objects.hashCode(mode);
		return result;
	}

	public void copyFrom(VolumeModel p_model)
	{
		if (p_model == null) return;
		// An equal model causes no change and no notification.
		if (this.equals(p_model)) return;

		enabled = p_model.enabled;
		mode = p_model.mode;

		notifyListeners();
	}

	/** Adds the given mode listener. */
	public void addListener(ModeListener p_listener)
	{
		listeners.add(p_listener);
	}

	/** Removes the given mode listener. */
	public void removeListener(ModeListener p_listener)
	{
		listeners.removeIdentity(p_listener);
	}

	/** Notifies all listeners on the current mode. */
	private void notifyListeners()
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			Object obj = listeners.get(i);
			// Null entries are skipped.
			if (obj != null)
			{
				ModeListener cur = (ModeListener)obj;
				cur.onModeChanged();
			}
		}
	}
}
