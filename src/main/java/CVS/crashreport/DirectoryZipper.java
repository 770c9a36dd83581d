/*
 * Recursively writes a directory tree into a zip file, with entry names relative to the top folder
 * so the folder itself is not part of any path. All working state lives in static fields that
 * zipDirectory sets before walking the tree, so every call shares that state. I/O errors are
 * swallowed, and the archive keeps whatever was written before the stream is closed.
 */
package CVS.crashreport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DirectoryZipper
{

    private static final int BUFFER_SIZE = 1024;
    /**
     * Length of the top folder's absolute path plus one for the separator; taking the substring
     * from here yields the relative entry name.
     */
    private static int basePathLength;
    private static ZipOutputStream zipOut;
    private static BufferedInputStream currentInput;
    private static byte[] buffer;

    private static void addDirectory(File folder) throws IOException
    {
        // An empty folder still gets an entry, named with a trailing platform separator, so it
        // appears in the archive.
        if (folder.listFiles().length == 0)
        {
            ZipEntry entry = new ZipEntry(folder.getAbsolutePath()
                    .substring(basePathLength)
                    + File.separator);
            zipOut.putNextEntry(entry);
            zipOut.closeEntry();
        }
        for (File file : folder.listFiles())
        {
            if (file.isDirectory())
            {
                addDirectory(file);
            }
            else
            {
                currentInput = new BufferedInputStream(new FileInputStream(file),
                        BUFFER_SIZE);
                // Example: for the top folder C:\logs\crash the base length is 13 + 1 = 14, so
                // C:\logs\crash\a\b.txt becomes a\b.txt, keeping the platform separator.
                ZipEntry entry = new ZipEntry(file.getAbsolutePath()
                        .substring(basePathLength));

                zipOut.putNextEntry(entry);
                int length = -1;
                while ((length = currentInput.read(buffer, 0, BUFFER_SIZE)) != -1)
                {
                    zipOut.write(buffer, 0, length);

                }
                currentInput.close();
            }
        }
    }


    /**
     * Does nothing when src is not a directory; otherwise dest is created or overwritten.
     */
    public static void zipDirectory(String src, String dest)
    {
        File folder = new File(src);
        if (!folder.isDirectory())
        {
            return;
        }

        try
        {
            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
            buffer = new byte[BUFFER_SIZE];
            basePathLength = folder.getAbsolutePath().length() + 1;

            addDirectory(folder);
        }
        catch (IOException ioe)
        {
        }
        finally
        {
            if (zipOut != null)
            {
                try
                {
                    // Runs after a failed walk too, so the archive is still finished and closed.
                    zipOut.flush();
                    zipOut.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
}
