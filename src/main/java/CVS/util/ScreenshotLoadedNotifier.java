/*
 * Runs every registered loader callback in list order; ScreenshotLoader.notifyLoaded schedules it
 * through SwingUtils.invokeLater.
 */
package CVS.util;

import java.util.Objects;

class ScreenshotLoadedNotifier extends RunnableTask
{
    final ScreenshotLoader loader;

    ScreenshotLoadedNotifier(ScreenshotLoader loader)
    {
        Objects.requireNonNull(loader);

        this.loader = loader;
    }

    @Override
    public void execute()
    {
        // The catch wraps the whole loop, so an exception from one callback skips the remaining
        // ones.
        try
        {
            for (int i = 0; i < this.loader.listeners.size(); i++)
            {
                ((Callback) this.loader.listeners.get(i)).call();
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, this.getClass(), "Tools / CVSScreenshotsPreviewWindow - imageLoaded");
        }
    }
}
