/*
 * Forwards each string command from the scenario frame's buttons to ScenarioFrame.onAction,
 * holding the frame it was built with.
 */
package CVS.orderchart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ButtonActionListener implements StringActionListener {
   	final ScenarioFrame frame;
   	
	ButtonActionListener(ScenarioFrame frame)
	{
		Objects.requireNonNull(frame);
		this.frame = frame;
   	}

	@Override
	public void actionPerformed(String cmd)
	{
		frame.onAction(cmd);
	}
}
