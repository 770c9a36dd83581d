/*
 * Debug aid that, once a lazily built red checkbox is ticked, makes freezeIfEnabled sleep 2
 * seconds. FreezeCheckListener writes the package-private frozen flag, and
 * ResizeHandler.refreshLadder calls freezeIfEnabled around each resize step. release disposes
 * whichever components were created.
 */
package CVS.ladder.view2;

import CVS.ComponentsV2.CVSCheckBox;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

public class FreezeControl extends CVS.LifecycleObject
{
    boolean frozen = false;
    private CVSCheckBox freezeCheckBox;
    private FreezeTimerComponent freezeTask;

    protected FreezeControl(LogPanel aLogPanel)
    {
        super();
        Objects.requireNonNull(aLogPanel);

    }

    @Override
    protected void release()
    {
        if (isReleased2())
            return;

        if (freezeCheckBox != null)
        {
            freezeCheckBox.dispose();
            freezeCheckBox = null;
        }
        if (freezeTask != null)
        {
            freezeTask.dispose();
            freezeTask = null;
        }
        super.release();
    }

    public void freezeIfEnabled()
    {
        if (!frozen)
            return;
        // Never sleeps on the Swing event thread, so only callers on other threads are delayed.
        if (CVS.util.SwingUtils.isOnEventThread())
            return;
        try
        {
            Thread.sleep(2000L);
        } catch (Throwable e)
        {
            CVS.util.ErrorReporter.report(e, this.getClass(), "freeze");
        }
    }

    /**
     * Built on the first call and then reused, so only one listener is attached.
     */
    public Component getFreezeCheckBox()
    {
        if (freezeCheckBox == null)
        {
            freezeCheckBox = new CVS.ComponentsV2.CVSCheckBox("", "Freeze 2s on each operation");
            freezeCheckBox.setForeground(Color.RED);
            freezeCheckBox.addCheckListener(new FreezeCheckListener(this));
        }
        return freezeCheckBox;
    }
}
