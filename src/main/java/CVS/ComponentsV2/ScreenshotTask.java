package CVS.ComponentsV2;

import CVS.util.RunnableTask;
import CVS.util.ScreenshotCapture;

import java.awt.Component;
import java.awt.Frame;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Saves a screenshot of the screens to the log folder, painted with the application's frames, or
 * with only the frame that holds the component.
 */
public class ScreenshotTask extends RunnableTask {
    final Component component;
    final boolean allFrames;

    public ScreenshotTask(Component component, boolean allFrames)
    {
      Objects.requireNonNull(component);
      this.component = component;
      this.allFrames = allFrames;
    }

    @Override
    protected void execute()
    {
      Frame[] frames;
      if (allFrames) {
        frames = Frame.getFrames();
      } else {
        // A component outside any frame (a dialog owned by no frame) captures no frame at all.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
        frames = (frame != null) ? new Frame[] { frame } : new Frame[0];
      }
      ScreenshotCapture.getInstance().captureApp(frames);
    }
}
