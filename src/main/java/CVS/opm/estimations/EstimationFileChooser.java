/*
 * Shows a save dialog with a timestamped estimations file name filled in. It uses one shared
 * instance, created on first use, which remembers the directory of the last approved choice so the
 * next dialog opens there. A cancelled dialog or any failure returns null, and failures are sent
 * to the error reporter rather than thrown.
 */
package CVS.opm.estimations;

import CVS.util.ErrorReporter;
import CVS.util.Timestamps;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Selects a file where to save the estimation data.
 */
public class EstimationFileChooser
{
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile EstimationFileChooser instance = null;

    private File lastDirectory = null;

    public static EstimationFileChooser getInstance()
    {
        if( instance == null )
        {
            synchronized( EstimationFileChooser.class )
            {
                // Checked again under the lock because another thread may have created the
                // instance between the first test and taking the lock.
                if( instance == null )
                    instance = new EstimationFileChooser();
            }
        }

        return instance;
    }

    private EstimationFileChooser()
    {
    }

    /**
     * Choose a file where to save estimations.
     *
     * @param parent
     *     The parent component.
     *
     * @return The chosen file.
     */
    public File chooseFile( Component parent )
    {
        File file = null;

        try {
            String fileName = "opm_estimations_" + Timestamps.currentTimestamp() + ".txt";

            File fileSelection = null;

            if( lastDirectory != null ) {
                fileSelection = new File( lastDirectory, fileName );
            }
            else {
                fileSelection = new File( fileName );
            }

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setSelectedFile( fileSelection );

            int result = fileChooser.showSaveDialog( parent );

            if( result == JFileChooser.APPROVE_OPTION ) {
                file = fileChooser.getSelectedFile();
                // Only an approved choice updates the remembered directory, and it becomes null
                // when the chosen file has no parent part.
                lastDirectory = file.getParentFile();
            }
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - choose file to save estimations" );
        }

        return file;
    }
}
