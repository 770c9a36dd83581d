/*
 * Extracts a .zip file into a destination folder, reporting progress through a ProgressReporter2.
 * That reporter polls and sends start, progress and end calls to the listener. unzipFile checks
 * the source and destination first; any failed check throws an Exception that is caught, reported
 * and ends the run. Entries that would land outside the destination are skipped. Each file entry
 * is copied in 1024-byte chunks, and the reporter is released at the end whatever happened.
 */
package CVS.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask extends CVS.LifecycleObject {

    private File source;

    private File destination;

    private ProgressListener listener;

    public UnzipTask(File source, File destination, ProgressListener listener) {
        this.source = source;
        this.destination = destination;
        this.listener = listener;
    }

    public void release() {
        if (isReleased2()) {
            return;
        }

        // After release, a later unzipFile builds its reporter with a null listener, so no
        // progress calls are made.
        listener = null;

        super.release();
    }

    public void unzipFile() {
        final ProgressReporter2 reporter = new ProgressReporter2(this, listener);

        try {
            if (source == null) {
                throw new Exception("UNZIP: the source file is not defined!");
            }

            if (!source.exists()) {
                throw new Exception("UNZIP: the source file (" + source.getName() + ") could not be found!");
            }

            if (source.isDirectory()) {
                throw new Exception("UNZIP: the source file (" + source.getName() + ") cannot be a directory!");
            }

            if (!source.getName().toLowerCase().endsWith(".zip")) {
                throw new Exception("UNZIP: the source file (" + source.getName() + ") is not a zip!");
            }

            if (destination == null) {
                throw new Exception("UNZIP: the destination folder is not defined!");
            }

            // The result of mkdirs is ignored; the check below catches a folder that could not be
            // created.
            if (!destination.exists()) {
                destination.mkdirs();
            }

            if (!destination.exists()) {
                throw new Exception("UNZIP: the destination folder (" + destination.getName() + ") could not be created!");
            }

            if (!destination.isDirectory()) {
                throw new Exception("UNZIP: the destination (" + destination.getName() + ") must be a folder!");
            }

            FileInputStream fis = null;
            ZipInputStream zis = null;

            try {
                fis = new FileInputStream(source);
                zis = new ZipInputStream(fis);

                byte[] buffer = new byte[1024];

                final long sourceSize = source.length();
                long position = 0;

                ZipEntry entry;

                    while ((entry = zis.getNextEntry()) != null) {
                    String entryName = entry.getName();

                    // On macOS, backslashes in entry names become the local separator, so such
                    // entries form subfolders, not file names containing backslashes.
                    if (CVS.OperatingSystem.MAC.equals(CVS.OperatingSystem.detect())) {
                        entryName = entryName.replace("\\", File.separator);
                    }

                    final File file = new File(destination.getPath() +
                        File.separatorChar + entryName);

                    // skip entries that would be written outside the destination folder
                    if (!file.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                        // The skipped entry's data is closed, not read, and the loop moves to the
                        // next entry without updating progress.
                        zis.closeEntry();
                        continue;
                    }

                    if (entry.isDirectory()) {
                        file.mkdirs();
                    }
                    else {
                        // An existing file at the target path is deleted first, so the entry
                        // replaces it.
                        if (file.exists()) {
                            file.delete();
                        }
                        // an archive lists no folder that holds files (ZipFolderWriter)
                        file.getParentFile().mkdirs();

                        FileOutputStream fos = new FileOutputStream(file);

                        try {
                            int r = 0;

                            while ((r = zis.read(buffer, 0, buffer.length)) > 0) {
                                fos.write(buffer, 0, r);
                            }

                        } catch (Throwable t) {
                            // A copy failure is reported for this entry only; the file is still
                            // closed, and extraction continues with the next entry.
                            ErrorReporter.report(t, this.getClass(), "UNZIP: unzip the entry (" + entryName + ") from file (" + source.getName() + ")");
                        }

                        fos.close();
                    }

                    zis.closeEntry();

                    // Progress is derived from the running total of compressed entry sizes against
                    // the zip file's length.
                    position += entry.getCompressedSize();
                    reporter.setProgress((int) (position / sourceSize));
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "UNZIP: open the zip file (" + source.getName() + ")");
            } finally {
                if (zis != null) {
                    zis.close();
                }

                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "UNZIP: " + (source == null ? null : source.getName()));
        }

        // Reached after any failure has been reported, so onEnd is still sent and the polling task
        // is cancelled.
        reporter.release();
    }
}
