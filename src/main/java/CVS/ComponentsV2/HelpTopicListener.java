/*
 * Opens the video help topic fixed at construction on each string action.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.VideoHelp;

import java.util.Objects;

class HelpTopicListener implements StringActionListener
{
	final String topic;

	HelpTopicListener(final VideoHelpPanel owner2, final String topic2)
	{
		this.topic = topic2;
		Objects.requireNonNull(owner2);
	}

	@Override
	public void actionPerformed(final String command)
	{
		// The incoming command is ignored; the stored topic alone decides what opens.
		VideoHelp.openTopic(this.topic);
	}
}
