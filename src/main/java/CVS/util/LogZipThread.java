/*
 * Background worker that compresses one finished log file into a sibling .zip holding a single
 * entry named after the log, then deletes the log. The zip path replaces the last four characters
 * of the given path, so "logs/app_007.log" becomes "logs/app_007.zip". Failures anywhere are
 * reported, and the finally block closes whatever streams were opened.
 */
package CVS.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class LogZipThread extends WorkerThread
{
	private String path;

	public LogZipThread(RollingLogWriter owner, String path)
    {
		super("Zipping Thread");
		this.path = path;
	}

    @Override
	public void doWork()
    {
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try
		{
			fos = new FileOutputStream(
				path.substring(0, path.length()-4)+".zip");
			zos = new ZipOutputStream(
				new BufferedOutputStream(fos));

			// Reads and writes in 512 KiB chunks, and the buffered input uses the same size.
			int BUFFER = 512*1024;
			int count;
            byte []data = new byte[BUFFER];

			fis = new FileInputStream(path);
			bis = new BufferedInputStream(fis, BUFFER);

			ZipEntry te = new ZipEntry(new File(path).getName());
			zos.putNextEntry(te);

			while ((count = bis.read(data, 0, BUFFER)) != -1)
            {
				zos.write(data, 0, count);
            }

			// The streams are closed before deleting so the log is no longer held open; the
			// finally block repeats these closes for the case where an exception jumps past this
			// point.
			this.closeInput(bis);
            this.closeInput(fis);
            this.closeOutput(zos);
            this.closeOutput(fos);

			File f = new File(path);
			boolean deleteSucc = false;
			// Deletion is retried every five seconds until it succeeds; a SecurityException counts
			// as done, and an interrupt during the wait falls back to deleteOnExit and ends the
			// loop.
			while(!deleteSucc)
            {
				try
                {
					deleteSucc = f.delete();
				}
                catch (java.lang.SecurityException e)
                {
					// ignore
                    deleteSucc = true;
				}
				if(!deleteSucc)
                {
					try
                    {
						Thread.sleep(5*1000);
					}
                    catch (InterruptedException e)
                    {
						try
                        {
							f.deleteOnExit();
						}
                        catch (java.lang.SecurityException e2)
                        {
                            // ignore
						}
                        deleteSucc = true;
					}
				}
			}
		}
        catch (Throwable t)
        {
			ErrorReporter.report(t, this.getClass(), "zip the file " + path);
		}
		finally
		{
			this.closeInput(bis);
			this.closeInput(fis);
			this.closeOutput(zos);
			this.closeOutput(fos);
		}
	}

    private void closeInput(InputStream s)
    {
        try
        {
            if (s != null)
            {
                s.close();
            }
        }
        catch (IOException ex)
        {
            ErrorReporter.report(ex, this.getClass(), "close input stream " + s);
        }
    }

    private void closeOutput(OutputStream s)
    {
        try
        {
            if (s != null)
            {
                s.close();
            }
        }
        catch (IOException ex)
        {
            ErrorReporter.report(ex, this.getClass(), "close output stream" + s);
        }
    }
}
