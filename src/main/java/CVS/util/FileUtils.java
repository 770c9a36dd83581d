/*
 * Copies and moves files, reporting any failure through ErrorReporter instead of throwing.
 */
package CVS.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Utility methods for manipulations with files
 */
public class FileUtils {

    public static final char SEPARATOR = java.io.File.separatorChar;

    /**
     * Tries renameTo first. If that fails the file is copied, and the source is only scheduled for
     * deletion at JVM exit, and only when the target is a file of the same length.
     */
    public static void moveFile(File from, File to) {

        try {
            if ( !from.renameTo(to) ) {
                copyFile(from, to);
                if ( to.isFile() && to.length() == from.length() )
                    from.deleteOnExit();
            }
        }
        catch ( Throwable err ) {
            ErrorReporter.report(err, FileUtils.class, "can't delete file " + from);
        }
    }


    /**
     * Copy file.
     *
     * @param from the file to copy
     * @param to the file to copy to
     */
    public static void copyFile(File from, File to) {

        try {

            // Creates missing parent directories of the target; a target with no parent path makes
            // getParentFile null, and that failure is reported.
            to.getParentFile().mkdirs();

            // Creates the source if it is absent, so a missing source yields an empty target.
            from.createNewFile();

            FileInputStream fis = new FileInputStream(from);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(to);
            }
            catch ( Throwable err ) {
                // Closes the input before rethrowing to the outer handler when the target can't be
                // opened.
                fis.close();
                throw err;
            }

            try {
                byte[] buf = new byte[1024];

                int count;
                // Copies in 1 KB chunks until read returns -1; an error mid-copy is reported, and
                // both streams are still closed.
                while ((count = fis.read(buf)) > -1)
                 fos.write(buf, 0, count);
            }
            catch ( Throwable err ) {
                ErrorReporter.report(err, FileUtils.class, "can't copy from " + from + " to " + to);
            }
            fos.close();
            fis.close();
        }
        catch ( Throwable err ) {
            ErrorReporter.report(err, FileUtils.class, "can't copy from " + from + " to " + to);
        }
    }

}
