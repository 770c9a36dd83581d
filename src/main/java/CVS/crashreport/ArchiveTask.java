/*
 * Compresses a list of file and folder paths into one zip archive while a repeating timer pushes a
 * percent-complete figure to an optional listener. zipFiles first sums the byte size of every
 * existing path, using FolderSizer for folders. It then writes plain files itself as top-level
 * entries and hands folders to a lazily built FolderZipper that shares the same stream, buffer and
 * cancel flag. Progress is stored under the object lock so the ProgressReporter thread reads a
 * consistent value. cancel only sets a volatile flag that the write loops check between chunks.
 * Call release after zipFiles returns.
 */
package CVS.crashreport;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveTask extends LifecycleObject
{
    private String zipPath;
    private ObjectListView files;
    private UploadProgress listener;
    /**
     * Written by cancel on another thread and read both by the file loop here and by FolderZipper,
     * so it is volatile to make the change visible without locking.
     */
    volatile boolean cancelled;
    /**
     * Percent done, normally 0 to 100, written by the zipping thread and read by ProgressReporter
     * through getProgress.
     */
    private int progress = 0;


    /**
     * Created on the first folder path and reused for later folders; it writes into the same zip
     * stream as the plain files.
     */
    private FolderZipper folderZipper;


    public ArchiveTask(ObjectListView files, String zipPath, UploadProgress listener)
    {

        this.files = files;
        this.zipPath = zipPath;
        this.listener = listener;
        this.cancelled = false;
    }


    /**
     * Drops the inputs and the listener and releases the folder zipper; zipFiles reads these
     * fields, so call this only after it has returned.
     */
    @Override
    public void release()
    {
        files = null;
        zipPath = null;
        listener = null;

        if (folderZipper != null)
        {
            folderZipper.release();
        }
    }


    /**
     * Runs synchronously on the caller's thread. The listener, when present, enters the ZIP state
     * before any work and exits it afterwards, even when an exception ends the work early.
     */
    public void zipFiles()
    {
        if (listener != null)
        {
            listener.enterState(UploadState.ZIP);
        }

        // One 1 KB buffer serves every file copy here and is also passed to the FolderZipper.
        byte[] data = new byte[1024];

        TimerGroup timerGroup = null;
        ProgressReporter progressReporter = null;
        try
        {
            timerGroup = TimerRegistry.getInstance().getDefaultGroup();
            progressReporter = new ProgressReporter(this, listener);
            // Reports progress immediately and then every 1000 ms until the task is removed below.
            timerGroup.scheduleRepeating(progressReporter, 0, 1000);

            // First pass: total source bytes, the denominator of the percentage. Missing paths are
            // skipped in both passes, so they add nothing.
            long size = 0;

            for (String path : (Iterable<String>) files)
            {
                File file = new File(path);
                if (!file.exists())
                {
                    continue;
                }

                if (!file.isDirectory())
                {
                    size += file.length();
                }
                else
                {
                    size += FolderSizer.getFolderSize(file);
                }
            }

            long compressedLength = 0;
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipPath));
            try
            {
                for (String path : (Iterable<String>) files)
                {
                    // Second pass: a cancel stops before the next path, and entries already
                    // written stay in the archive.
                    if (cancelled)
                    {
                        break;
                    }
                    File file = new File(path);

                    if (!file.exists())
                    {
                        continue;
                    }

                    if (!file.isDirectory())
                    {
                        FileInputStream in;
                        try
                        {
                            in = new FileInputStream(file);
                        }
                        catch (Exception e)
                        {
                            ErrorReporter.report(e, getClass(), "zip entry");
                            continue;
                        }
                        try
                        {
                            // Only the bare file name is used, so plain files land at the archive
                            // root; a second file with the same name makes putNextEntry throw, and
                            // the catch below reports it before moving on.
                            String entryName = file.getName();
                            zipOut.putNextEntry(new ZipEntry(entryName));

                            int length;
                            // The cancel check after each read lets a large file stop mid-copy;
                            // the entry is then closed holding only part of its data.
                            while ((length = in.read(data)) > 0 && !cancelled)
                            {
                                zipOut.write(data, 0, length);
                                compressedLength += length;
                                // Multiplying in long before dividing keeps small fractions from
                                // truncating to zero: for example, 307200 bytes copied out of
                                // 1228800 gives 100*307200/1228800 = 25. This counter only grows
                                // while plain files are copied here.
                                setProgress((int)(100*compressedLength/size));
                            }

                            zipOut.closeEntry();
                        }
                        catch (Throwable t)
                        {
                            ErrorReporter.report(t, getClass(), "zip entry");
                        }
                        in.close();
                    }
                    else
                    {
                        if (folderZipper == null)
                        {
                            folderZipper = new FolderZipper(this, zipOut, data);
                        }
                        try
                        {
                            folderZipper.zipFolder(file);
                        }
                        catch (Exception e)
                        {
                            ErrorReporter.report(e, getClass(), "failed to zip folder");
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                // A failure outside a single entry ends the loop but still reaches the close
                // below, so the archive is finished with whatever was written.
                ErrorReporter.report(t, getClass(), "zip files");
            }
            // Closing writes the zip directory at the end of the file. The timer task is removed
            // on this path and in the outer catch.
            zipOut.close();
            timerGroup.removeTask(progressReporter);
        }
        catch (Exception e)
        {
            // Reached when the output file can't be opened or the timer setup fails; the reporter
            // is removed only if it was already created.
            e.printStackTrace();
            if (progressReporter != null)
            {
                timerGroup.removeTask(progressReporter);
            }
        }

        if (listener != null)
        {
            listener.exitState(UploadState.ZIP);
        }
    }


    /**
     * Synchronized together with getProgress so the timer thread sees the latest value.
     */
    private synchronized void setProgress(int progress)
    {
        this.progress = progress;
    }


    final synchronized int getProgress()
    {
        return this.progress;
    }


    public void cancel()
    {
        cancelled = true;
    }
}
