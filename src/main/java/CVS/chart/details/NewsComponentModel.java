/*
 * Turns the NewsBars of the current ChartNewsData into ChartNewsOverlay components, one per bar,
 * which the layers paint and hit-test. It listens to one data object at a time. setData moves the
 * subscription and then clears or rebuilds the components, and the ChartNewsListener callbacks
 * keep the list in step: onInitialized rebuilds, an added or removed bar adds or drops one
 * component, and an updated bar refreshes one in place. Every change to the list is made while
 * holding its monitor, and the layers lock the list returned by the view's getList while they
 * iterate.
 */
package CVS.chart.details;

import CVS.LifecycleObject;
import CVS.chart.PriceBar;
import CVS.chart.overlay.stories.ChartNewsOverlay;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

class NewsComponentModel extends LifecycleObject implements ChartNewsListener
{
    private DetailsStyle host;
    private ChartNewsData data;
    private ObjectList components;

	public NewsComponentModel(DetailsStyle host)
	{
		this.host = host;
        this.data = null;
        components = new ObjectList();
    }

    @Override
    public void release()
    {
        if (isReleased2()) return;
        clearComponents();
        if (data != null) {
            data.removeListener(this);
            data = null;
        }
        host = null;
        super.release();
    }

	public ObjectListView getComponents()
	{
		return components.getView();
	}

    public void setData(ChartNewsData data)
    {
        // Passing the data already held does nothing.
        if (this.data == data) return;

        if (this.data != null) {
            this.data.removeListener(this);
        }
        this.data = data;
        if (data != null) {
            data.addListener(this);
        }
        if (data == null) {
            clearComponents();
        } else {
            // Uninitialized data leaves the current components as they are; they are built when
            // its onInitialized arrives.
            if (data.isInitialized()) {
                rebuildComponents();
            }
        }
    }

    private void clearComponents()
    {
        // Each overlay is released before the list is cleared. An exception is reported and leaves
        // the list as far as it had got.
        try {
            synchronized (components) {
                for (ChartNewsOverlay component : (Iterable<ChartNewsOverlay>)components) {
                    component.release();
                }
                components.clear();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Chart News Model - clear components");
        }
    }

    private void rebuildComponents()
    {
        try {
            // Takes the components lock and then the data's bar list lock, in that order. It walks
            // the price bars in insertion order and skips any that have no NewsBar.
            synchronized (components) {
                for (ChartNewsOverlay component : (Iterable<ChartNewsOverlay>)components) {
                    component.release();
                }
                components.clear();

                if (data != null) {
                    ObjectListView news = data.getBars();
                    synchronized (news.getList()) {
                        for (PriceBar pb : (Iterable<PriceBar>)news) {
                            NewsBar newsBar = data.getBar(pb);
                            if (newsBar == null) continue;

                            ChartNewsOverlay component = new ChartNewsOverlay(newsBar, host);
                            components.add(component);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Chart News Model - rebuild components");
        }
    }

    private void addComponent(NewsBar bar)
    {
        try {
            // Overlays are matched by identity of the PriceBar. An existing overlay for the same
            // bar is released and replaced, not duplicated. The new one is appended at the end, so
            // the layers' end-first hit tests reach it first.
            synchronized (components) {
                ChartNewsOverlay old = null;
                for (ChartNewsOverlay component : (Iterable<ChartNewsOverlay>)components) {
                    if (component.getChart().getBar() == bar.getBar()) {
                        old = component;
                        break;
                    }
                }
                if (old != null) {
                    components.removeIdentity(old);
                    old.release();
                }

                ChartNewsOverlay component = new ChartNewsOverlay(bar, host);
                components.add(component);
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Chart News Model - add component");
        }
    }

    private void removeComponent(NewsBar bar)
    {
        try {
            // Uses the same identity match; a bar that has no overlay is ignored.
            synchronized (components) {
                ChartNewsOverlay old = null;
                for (ChartNewsOverlay component : (Iterable<ChartNewsOverlay>)components) {
                    if (component.getChart().getBar() == bar.getBar()) {
                        old = component;
                        break;
                    }
                }
                if (old != null) {
                    components.removeIdentity(old);
                    old.release();
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Chart News Model - remove component");
        }
    }

    private void updateComponent(NewsBar bar)
    {
        try {
            // Unlike add, keeps the existing overlay and its position in the list and only points
            // it at the new NewsBar through setChart; an overlay is created only if none matches.
            synchronized (components) {
                ChartNewsOverlay old = null;
                for (ChartNewsOverlay component : (Iterable<ChartNewsOverlay>)components) {
                    if (component.getChart().getBar() == bar.getBar()) {
                        old = component;
                        break;
                    }
                }
                if (old != null) {
                    old.setChart(bar);
                } else {
                    ChartNewsOverlay component = new ChartNewsOverlay(bar, host);
                    components.add(component);
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Chart News Model - update component");
        }
    }

    // ChartNewsListener
    @Override
    public void onInitialized(ChartNewsData data)
    {
        if (isReleased2()) return;
        // Events from a data object this model no longer holds are ignored; the same check guards
        // each callback below.
        if (this.data != data) return;

        rebuildComponents();
    }

    @Override
    public void onBarAdded(ChartNewsData data, NewsBar bar)
    {
        if (isReleased2()) return;
        if (this.data != data) return;

        addComponent(bar);
    }

    @Override
    public void onBarRemoved(ChartNewsData data, NewsBar bar)
    {
        if (isReleased2()) return;
        if (this.data != data) return;

        removeComponent(bar);
    }

    @Override
    public void onBarUpdated(ChartNewsData data, NewsBar bar)
    {
        if (isReleased2()) return;
        if (this.data != data) return;

        updateComponent(bar);
    }
}
