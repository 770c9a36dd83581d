/*
 * When run, recomputes the page tab's layout from its label and icon bounds and applies the
 * result.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

class DeferredTask extends RunnableTask {
    final PageTab page;

    DeferredTask(final PageTab page) {
        super();
        this.page = page;
    }

    @Override
    public void execute() {
        this.page.refreshLayout(this.page.computeLayout(this.page.label, this.page.iconBounds));
    }
}
