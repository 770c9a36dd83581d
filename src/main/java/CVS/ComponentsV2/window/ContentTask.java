/*
 * Wraps the installation of a popup's content into a RepositionableWindow as a task, so a window's
 * constructor can hand it to ThreadSupport.invokeNowOrLater instead of calling setContentPane
 * directly. The window is required to be non-null; the content is passed through unchecked.
 */
package CVS.ComponentsV2.window;

import CVS.ComponentsV2.PopupContent;
import CVS.util.RunnableTask;

import java.util.Objects;

class ContentTask extends RunnableTask {
    private PopupContent content;
    final RepositionableWindow owner;

    public ContentTask(RepositionableWindow owner, PopupContent content) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void execute() {
        this.owner.setContentPane(content);
    }
}
