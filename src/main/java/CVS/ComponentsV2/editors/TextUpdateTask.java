/*
 * Sets deferred text on an EditorField, lowers its pending-text counter without going below zero,
 * and clears the pending text and stack trace once it reaches zero.
 */
package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

class TextUpdateTask extends RunnableTask
{
	final String		text;
	final EditorField	owner;

	TextUpdateTask(EditorField owner, String text)
	{
		this.text	= text;
		this.owner	= Objects.requireNonNull(owner);
	}

	@Override
	public void execute()
	{
		owner.setText(text);

		if (owner.pendingTextCount > 0)
		{
			owner.pendingTextCount--;
		}

		if (owner.pendingTextCount == 0)
		{
			owner.pendingText		= null;
			owner.textStackTrace	= null;
		}
	}
}
