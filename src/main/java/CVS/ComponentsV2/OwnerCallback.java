/*
 * Turns separator state events into calls on its tools bar: compress and expand set its compressed
 * state, and customize runs only while the bar's customizable flag is set.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.toolbar.SeparatorStateListener;

import java.util.Objects;

class OwnerCallback	implements SeparatorStateListener
{
	final ToolsBar owner;
	
	OwnerCallback(ToolsBar owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void onCompress()
	{owner.setCompressed(true);}
	
	@Override
	public void onExpand()
	{owner.setCompressed(false);}
	
	@Override
	public void onCustomize()
	{
		if (owner.customizable)
		owner.customize();
	}
}
