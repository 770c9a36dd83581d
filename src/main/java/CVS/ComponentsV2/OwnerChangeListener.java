/*
 * On each slider state change, copies the slider's transparency into its swatch's alpha, then
 * fires the slider's actions.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.ChangeListenerAdapter;

import java.util.Objects;

import javax.swing.event.ChangeEvent;

class OwnerChangeListener extends ChangeListenerAdapter
{
	final TransparencySlider owner;

	OwnerChangeListener(final TransparencySlider owner2)
	{
		this.owner = Objects.requireNonNull(owner2);
	}

	@Override
	public void handleStateChanged(final ChangeEvent e)
	{
		// The swatch is updated before the actions fire.
		this.owner.swatch.setAlpha(this.owner.getTransparency());
		this.owner.fireActions();
	}
}
