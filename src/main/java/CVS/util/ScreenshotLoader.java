/*
 * Holds an image loaded from a file by an ImageLoadTask, together with the callbacks to run once
 * loading finishes. notifyLoaded hands the callback loop to SwingUtils.invokeLater through a
 * ScreenshotLoadedNotifier.
 */
package CVS.util;

import java.awt.Component;
import java.awt.Image;
import java.io.File;

class ScreenshotLoader
{
    Image image;
    CVS.collections.ObjectList listeners;
    Component component;

    ScreenshotLoader(Component component)
    {
        this.component = component;
        listeners = new CVS.collections.ObjectList(1);
    }

    public void clear()
    {
        listeners.release();

        if (image != null)
        {
            image.flush();
        }
    }

    final void notifyLoaded()
    {
        ScreenshotLoadedNotifier deferredCall = new ScreenshotLoadedNotifier(this);
        SwingUtils.invokeLater(deferredCall);
    }

    public void loadImage(File file)
    {
        if (image != null)
        {
            // The old image is flushed but kept in the field until the background read replaces
            // it, so getImage may still return it in the meantime.
            image.flush();
        }

        ImageLoadTask loader = new ImageLoadTask(this, file);
        loader.start();
    }

    public Image getImage()
    {
        return image;
    }

    public void addListener(Callback listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(Callback listener)
    {
        this.listeners.removeIdentity(listener);
    }
}
