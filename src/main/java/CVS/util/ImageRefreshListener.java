/*
 * Handler that makes the wrapped preview recompute its image size on each call; a null preview is
 * rejected.
 */
package CVS.util;

import java.util.Objects;

class ImageRefreshListener implements Handler {
    final ScreenshotPreview preview;
    ImageRefreshListener(ScreenshotPreview preview)
    {
        Objects.requireNonNull(preview);
        this.preview = preview;
    }

    @Override
    public void handle()
    {
        preview.updateImageSize();
    }
}
