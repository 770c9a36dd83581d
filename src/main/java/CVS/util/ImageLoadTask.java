/*
 * Reads an image file on a waiting thread that shows a loading message over the loader's
 * component. It stores the first decoded image in the owning ScreenshotLoader, then asks that
 * loader to notify its listeners. doWork runs readImage and then notifyLoaded, in that order.
 */
package CVS.util;

import CVS.ComponentsV2.state.WaitingThread;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class ImageLoadTask extends WaitingThread
{
    private File file;
    final ScreenshotLoader owner;

    ImageLoadTask(ScreenshotLoader screenshotLoader, File file)
    {
        super(screenshotLoader.component, CVS.i18n.Messages.getMessage("General", "id_loading_image"));

        Objects.requireNonNull(screenshotLoader);
        owner = screenshotLoader;

        this.file = file;
    }

    @Override
    protected void doWork()
    {
        try
        {
            // Read errors are reported inside readImage, so notifyLoaded still runs and listeners
            // may find the previous image or a null one.
            readImage(this.file);
            owner.notifyLoaded();
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, this.getClass());
        }
    }

    private void readImage(File file)
    {
        ImageInputStream imageIn;
        try
        {
            imageIn = ImageIO.createImageInputStream(file);
            // ImageIO returns null when it cannot make a stream for the file; in that case nothing
            // is read.
            if (imageIn != null)
            {
                try
                {
                    Iterator readers = ImageIO.getImageReaders(imageIn);
                    if (readers.hasNext())
                    {
                        ImageReader reader = (ImageReader) readers.next();
                        if (reader != null)
                        {
                            try
                            {
                                // Only the first matching reader and the first image (index 0) are
                                // used; the true flag allows forward-only seeking.
                                reader.setInput(imageIn, true);
                                owner.image = reader.read(0);
                            }
                            catch (IOException e)
                            {
                                ErrorReporter.report(e, this.getClass());
                            }
                            finally
                            {
                                // Disposed in the inner finally, so the reader is released before
                                // the stream is closed.
                                reader.dispose();
                            }
                        }
                    }
                    imageIn.flush();
                }
                finally
                {
                    imageIn.close();
                }
            }
        }
        catch (IOException e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }
}
