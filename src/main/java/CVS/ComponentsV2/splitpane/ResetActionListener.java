/*
 * Calls resetLayout on its SingleSplitterPane when it receives the exact command "Reset".
 */
package CVS.ComponentsV2.splitpane;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ResetActionListener implements StringActionListener
{
	final SingleSplitterPane	target;

	ResetActionListener(SingleSplitterPane target)
	{
		Objects.requireNonNull(target);
		this.target = target;
	}

	@Override
	public void actionPerformed(String cmd)
	{
		// Any other command is ignored. A null cmd throws, because equals is called on it.
		if (cmd.equals("Reset"))
		{
			target.resetLayout();
		}
	}
}
