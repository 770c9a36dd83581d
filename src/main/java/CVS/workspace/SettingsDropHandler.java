package CVS.workspace;

import CVS.util.ErrorReporter;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Accepts one dropped settings archive (a .zip file) and hands it to its listener.
 */
class SettingsDropHandler extends TransferHandler
{
    private SettingsDropListener listener;

    SettingsDropHandler(SettingsDropListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean canImport(TransferSupport support)
    {
        return listener != null && support.isDrop() && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support)
    {
        if (!canImport(support))
        {
            return false;
        }
        try
        {
            List files = (List) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            if (files.size() != 1)
            {
                return false;
            }
            File file = (File) files.get(0);
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".zip"))
            {
                return false;
            }
            listener.onFileDropped(file);
            return true;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Drop settings file");
            return false;
        }
    }

    /**
     * Drops the listener; later drops are refused.
     */
    void release()
    {
        listener = null;
    }
}
