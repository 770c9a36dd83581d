/*
 * Adds one folder tree to a zip stream owned by an ArchiveTask, sharing that task's buffer and
 * reading its cancel flag. Entry names start with the folder's own name because zipFolder measures
 * the base length from the parent path, so several folders zipped into the same stream stay apart.
 * The stream is not closed here; the owning task closes it after all paths are written.
 */
package CVS.crashreport;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class FolderZipper extends LifecycleObject
{

    private ZipOutputStream zipStream;

    private byte[] buffer;
    private int basePathLength;
    /**
     * Only its cancelled flag is read, between buffer-sized chunks.
     */
    final ArchiveTask owner;


    FolderZipper(ArchiveTask owner, ZipOutputStream zipStream, byte[] buffer)
    {
        this.owner = Objects.requireNonNull(owner);
        this.zipStream = zipStream;
        this.buffer = buffer;

    }


    /**
     * A null listing skips the folder. An empty folder gets an entry ending in a forward slash so it
     * still appears in the archive.
     */
    private void addFolder(File folder) throws IOException
    {
        File[] files = folder.listFiles();
        if (files == null)
        {
            return;
        }

        if (files.length == 0)
        {
            ZipEntry entry = new ZipEntry(folder.getAbsolutePath()
                .substring(basePathLength).replace(File.separatorChar, '/') + "/");
            zipStream.putNextEntry(entry);
            zipStream.closeEntry();
        }

        for (File file : files)
        {
            if (file.isDirectory())
            {
                addFolder(file);
            }
            else
            {
                addFile(file);
            }
        }
    }


    private void addFile(File file) throws IOException
    {
        BufferedInputStream input = null;
        try
        {
            InputStream fis = Files.newInputStream(file.toPath());
            input = new BufferedInputStream(fis, 1024);
            // Unlike the empty-folder entries, file entry names keep the platform separator.
            ZipEntry entry = new ZipEntry(file.getAbsolutePath()
                .substring(basePathLength));
            zipStream.putNextEntry(entry);

            int length = -1;
            while ((length = input.read(buffer, 0, 1024)) != -1)
            {
                // A cancel stops the copy, and the finally block still closes the entry, so a
                // partial file entry remains.
                if (owner.cancelled)
                {
                    break;
                }
                zipStream.write(buffer, 0, length);
            }
        }
        catch (IOException e)
        {
            // A read failure is reported and swallowed, so the other files of the folder are still
            // added.
            ErrorReporter.report(e, getClass(),
                "Failed to add file to archive: " + file.getAbsolutePath());
        }
        finally
        {
            zipStream.closeEntry();
            if (input != null)
            {
                input.close();
            }
        }
    }


    void zipFolder(File folder) throws IOException
    {
        // Example: for /var/log/app the parent /var/log has length 8, so the base is 9 and
        // /var/log/app/x.txt becomes app/x.txt.
        basePathLength = folder.getParentFile().getAbsolutePath().length() + 1;
        addFolder(folder);
    }


    @Override
    public void release()
    {
        zipStream = null;
        buffer = null;
    }
}
