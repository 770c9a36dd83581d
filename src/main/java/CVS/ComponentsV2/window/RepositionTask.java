/*
 * Task that recenters a RepositionableWindow when run; the window posts it again through
 * ThreadSupport.invokeLater while recentering has to wait until the window is visible.
 */
package CVS.ComponentsV2.window;

import CVS.util.RunnableTask;

import java.util.Objects;

class RepositionTask extends RunnableTask {
    final RepositionableWindow window;

    RepositionTask(RepositionableWindow window) {
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void execute() {
        this.window.recenter();
    }
}
