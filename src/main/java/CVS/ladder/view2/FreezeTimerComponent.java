package CVS.ladder.view2;

/**
 * Panel owning a scheduled task that dispose cancels before the superclass disposes the
 * panel.
 */
class FreezeTimerComponent extends CVS.ComponentsV2.DisposablePanel
{
    private CVS.util.ScheduledTask timerTask;

    @Override
    public void dispose()
    {
        if (canClose())
            return;
        if (timerTask != null)
            timerTask.cancelSafely();
        super.dispose();
    }
}
