/*
 * Range listener that asks the preview's notifier to ensure it is started on every reported move,
 * while begin and end events are ignored.
 */
package CVS.util;

import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

class PreviewSizeListener implements RangeListener {
    final ScreenshotPreview preview;
    PreviewSizeListener(ScreenshotPreview preview)
    {
        Objects.requireNonNull(preview);
        this.preview = preview;
    }

    @Override
    public void onEnd()
    {
        // Ignore
    }

    @Override
    public void onBegin()
    {
        // Ignore
    }

    @Override
    public void onMove(int newX, int newY)
    {
        preview.notifier.ensureStarted();
    }

}
