/*
 * Zips a log target's crash folder, found under its app-data path and named after its label, into
 * a zip file named after the same label. The zip goes into the given destination directory or,
 * when none was given, into the log manager's current directory. Archiving runs only when the
 * os.name property contains Windows; otherwise nothing is written and getZipPath returns null.
 */
package CVS.crashreport;

import CVS.util.LogManager2;

import java.io.File;

public class CrashArchiver
{

    private LogTarget source;
    private String destinationDir;
    private String zipPath;

    public CrashArchiver(LogTarget source)
    {
        this.source = source;
    }

    public CrashArchiver(LogTarget source, String destinationDir)
    {
        this.source = source;
        this.destinationDir = destinationDir;
    }

    private void zipCrashFolder(File crashFolder)
    {
        if (!(crashFolder.exists() && crashFolder.isDirectory()))
        {
            return;
        }

        // For a label of crash this is a separator followed by crash.zip, which is appended to
        // whichever directory is chosen below.
        String suffix = File.separator + source.getLabel() + ".zip";

        String src = crashFolder.getPath();
        String t;

        if (destinationDir == null)
        {
            String cwd = LogManager2.getInstance().getCurrentDirectory();
            t = cwd + suffix;
            DirectoryZipper.zipDirectory(src, t);
            this.zipPath = t;
        }
        else
        {
            t = destinationDir + suffix;
            DirectoryZipper.zipDirectory(src, t);
            this.zipPath = t;
        }
    }

    public void archiveCrashReport()
    {
        String os = System.getProperty("os.name");

        if (os.indexOf("Windows") < 0)
        {
            return;
        }

        File crashFolder = new File(source.getAppDataPath() + File.separator + source.getLabel());
        zipCrashFolder(crashFolder);

    }



    public String getZipPath()
    {
        return zipPath;
    }


    /**
     * Clears the inputs but keeps zipPath, so getZipPath still answers after clearing.
     */
    public void clear()
    {
        source = null;
        destinationDir = null;
    }

}
