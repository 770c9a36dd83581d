/*
 * Task that writes a fixed text into a dialog's body pane and then moves the caret to 0 so the
 * view starts at the top.
 */
package CVS.news.dialog;

import CVS.util.RunnableTask;

import java.util.Objects;

class NewsBodySetter extends RunnableTask
{
    final String text;

    final NewsDialog dialog;

    NewsBodySetter(NewsDialog dialog, String text)
    {
        this.text = text;
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    protected void execute()
    {
        dialog.bodyPane.setBodyText(text);
        dialog.bodyPane.getTextPane().setCaretPosition(0);
    }
}
