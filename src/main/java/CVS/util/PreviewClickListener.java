package CVS.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A click on the screenshot switches the preview between the view fitted to the window and the
 * full-size view on the whole screen.
 */
class PreviewClickListener extends MouseAdapter {
    final ScreenshotPreview preview;

    PreviewClickListener(ScreenshotPreview preview)
    {
        this.preview = Objects.requireNonNull(preview);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (preview.previewPanel.getScaleMode() == ImageScaleMode.Scaled) {
            preview.applyDisplayMode(ImageScaleMode.Maximized);
        } else {
            preview.applyDisplayMode(ImageScaleMode.Scaled);
        }
        preview.updateImageSize();
    }
}
