package CVS.ladder.view2;

/**
 * Panel owning a scheduled task that disposePanel cancels before the superclass disposes the
 * panel.
 */
class FreezeTimerComponent extends CVS.ComponentsV2.DisposablePanel
{
    private CVS.util.ScheduledTask timerTask;

    @Override
    public void disposePanel()
    {
        if (canClose())
            return;
        timerTask.cancelSafely();
        super.disposePanel();
    }
}
