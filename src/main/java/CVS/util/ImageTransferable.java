/*
 * Wraps one Image so it can be placed on the clipboard, offering the image flavor and no other. It
 * also acts as the clipboard owner and does nothing when it loses ownership.
 */
package CVS.util;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * A transferable {@link Image} object.
 *
 */

public final class ImageTransferable implements ClipboardOwner, Transferable {

    private final DataFlavor imageFlavor = DataFlavor.imageFlavor;
    /**
     * The same array instance is returned on every call to getTransferDataFlavors.
     */
    private final DataFlavor[] flavors = new DataFlavor[]{DataFlavor.imageFlavor};
    private final Image image;

    public ImageTransferable(Image image) {
        this.image = image;
    }

    /**
     * @see Transferable#getTransferData
     */
    @Override
    public Object getTransferData(DataFlavor flavor) {
        // Any flavor other than imageFlavor yields null rather than an exception.
        if (flavor.equals(imageFlavor)) {
            return image;
        } else {
            return null;
        }
    }

    /**
     * @see Transferable#getTransferDataFlavors
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    /**
     * @see Transferable#isDataFlavorSupported
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(imageFlavor);
    }

    /**
     * @see ClipboardOwner#lostOwnership
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
