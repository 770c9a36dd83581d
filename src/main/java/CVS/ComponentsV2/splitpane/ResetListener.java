/*
 * Calls reset on its Splitter when it receives the exact command "Reset"; other commands are
 * ignored.
 */
package CVS.ComponentsV2.splitpane;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ResetListener implements StringActionListener
{
	final Splitter target;

	ResetListener(Splitter target)
	{
		Objects.requireNonNull(target);
		this.target = target;
	}

	@Override
	public void actionPerformed(String cmd)
	{
		if (cmd.equals("Reset"))
		{
			target.reset();
		}
	}
}
