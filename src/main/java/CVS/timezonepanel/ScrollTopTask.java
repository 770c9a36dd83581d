package CVS.timezonepanel;

import CVS.util.RunnableTask;

import java.util.Objects;

// Task that scrolls the lists of the time zone panel back to the top
class ScrollTopTask extends RunnableTask {

    /**
     * Holds a strong reference to the panel; the panel drops this task on release.
     */
    final TimeZonePanel panel;

    ScrollTopTask(TimeZonePanel panel)
    {
        super();

        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    protected void execute()
    {
        panel.scrollToTop();
    }
}
