/*
 * Starts an import of one file. items holds every Messages key, read once when the class loads,
 * and ImportTask uses it as the list of categories.
 */
package CVS.translation.dialogs;

import CVS.i18n.Messages;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

public class ImportLauncher
{
    static final List items = Collections.list ( Messages.getAllKeys () );

    public static void launch ( String filePath, Component comp )
    {
        ImportTask ledger = new ImportTask ( comp, filePath );
        ledger.startDefault ();
    }

}
