/*
 * Runnable task that calls capture on its ScreenshotCapture2 owner when executed.
 */
package CVS.util;

class CaptureTask extends RunnableTask
{
	final ScreenshotCapture2 owner;

	CaptureTask(ScreenshotCapture2 owner)
	{

		super();
        this.owner = owner;

	}

    @Override
	protected void execute()
    {
		owner.capture();
	}
}
