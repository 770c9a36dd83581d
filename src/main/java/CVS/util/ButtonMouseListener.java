package CVS.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Clicks on the first / previous / next / last buttons of the screenshot preview: moves to that
 * screenshot and loads it. Clicks on a disabled button are ignored.
 */
class ButtonMouseListener extends MouseAdapter {
    final ScreenshotPreview preview;

    ButtonMouseListener(ScreenshotPreview preview)
    {
        this.preview = Objects.requireNonNull(preview);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        Object source = e.getSource();
        if (!(source instanceof Component) || !((Component) source).isEnabled()) {
            return;
        }

        int last = preview.screenshots.size() - 1;
        int index;
        if (source == preview.firstButton) {
            index = 0;
        } else if (source == preview.previousButton) {
            index = Math.max(0, preview.currentIndex - 1);
        } else if (source == preview.nextButton) {
            index = Math.min(last, preview.currentIndex + 1);
        } else if (source == preview.lastButton) {
            index = last;
        } else {
            return;
        }

        preview.currentIndex = index;
        preview.loadScreenshot(index);
    }
}
