package CVS.util;

import java.util.Objects;

/** Callback of the image loader.
 */
class NavigationRefreshListener implements Callback {
    final ScreenshotPreview preview;
    NavigationRefreshListener(ScreenshotPreview preview)
    {
        Objects.requireNonNull(preview);
        this.preview = preview;
    }

    /** Refresh the image size and the buttons. */
    @Override
    public void call()
    {
        // Sizes the newly loaded image first, then enables the buttons that loadScreenshot
        // disabled.
        preview.updateImageSize();
        preview.updateButtons();
    }
}
