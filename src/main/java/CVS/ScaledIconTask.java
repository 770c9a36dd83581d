/*
 * Task that looks up an icon by name through IconLoader.loadIcon and scales it to the given pixel
 * size, leaving the result in icon for the caller to read after execute.
 */
package CVS;

import CVS.util.ImageTools;
import CVS.util.RunnableTask;

import javax.swing.ImageIcon;

class ScaledIconTask extends RunnableTask
{
    private int width, height;
    private String path;
    ImageIcon icon;

    public ScaledIconTask(String path, int width, int height)
    {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void execute()
    {
        icon = ImageTools.scaleIcon(IconLoader.loadIcon(path), width, height);
    }
}
