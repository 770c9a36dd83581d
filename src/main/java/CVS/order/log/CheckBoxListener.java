package CVS.order.log;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Rebuilds the archive window's table when the live or paper trading checkbox changes, so the
 * shown events follow the checkboxes.
 */
class CheckBoxListener implements CheckListener
{
	final ActivityArchiveWindow owner;

	CheckBoxListener(ActivityArchiveWindow owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void checkPerformed(String name, boolean checked)
	{
		owner.refreshActivityLog();
	}
}
