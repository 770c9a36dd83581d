/*
 * Describes a named collection of images, each entry read by index as a label and an icon URL,
 * plus a size, an availability flag and a description.
 */
package CVS.ComponentsV2.dialogs;

import java.net.URL;

public interface ImageCatalog {
    public String name();
    public int count();
    public String labelAt(int i);
    public URL iconUrlAt(int i);
    public int size();
    public boolean isAvailable();
    public String description();
}
