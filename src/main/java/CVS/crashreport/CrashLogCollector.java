/*
 * Finds crash log files in the application's working folder, zips them into one timestamped
 * archive and uploads it over SFTP. The logs are deleted only when the upload reports success, and
 * the archive itself is deleted afterwards either way. Zipping goes through ArchiveTask with no
 * listener and uploading goes through SftpUploader, each released right after use.
 */
package CVS.crashreport;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.auth3.LoginCredentials;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.Timestamps;

import java.io.File;

public class CrashLogCollector
{
    private File crashDir = new File(CVSApplication.getWorkingFolder());
    /**
     * Matched case-insensitively anywhere in the part of the name before the first dot.
     */
    private String crashLogPrefix = "hs_err_pid";

    public void collect()
    {
        uploadCrashLogs();
    }

    private void uploadCrashLogs()
    {
        ObjectList toZip = new ObjectList();

        String[] fileNames = crashDir.list();

        for (int i = 0; i < fileNames.length; i++)
        {
            if (isCrashLog(fileNames[i]))
            {
                toZip.add(fileNames[i]);
            }
        }

        // Nothing matched, so no archive is built and no upload happens.
        if (toZip.size() == 0)
        {
            return;
        }


        String zip = buildArchiveName();

        zipAndSave(zip, toZip.getView());

        // Logs are removed only after a successful upload, so a failed one leaves them for the
        // next run.
        if (uploadArchive(zip))
        {
            for (int i = 0; i < toZip.size(); i++)
            {
                File file = new File((String) toZip.get(i));
                if (file.exists())
                {
                    file.delete();
                }
            }
        }

        File zipFile = new File(zip);
        if (zipFile.exists())
        {
            zipFile.delete();
        }
    }

    /**
     * Splits at the first dot only. For example, hs_err_pid123.log matches, hs_err_pid123.log.1
     * does not because the rest is log.1, and a name starting with a dot never matches because pos
     * must be above 0.
     */
    private boolean isCrashLog(String fileName)
    {
        int pos = fileName.indexOf(".");

        if (pos > 0)
        {
            String part1 = fileName.substring(0, pos);
            String part2 = fileName.substring(pos + 1, fileName.length());

            if (part1.toLowerCase().indexOf(crashLogPrefix) >= 0)
            {
                if ("log".equals(part2.toLowerCase()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private String buildArchiveName()
    {
        // The name is the firm id, user name, crashreport, timestamp, full version and version
        // type joined by underscores, then .zip, placed inside the crash folder.
        String name = LoginCredentials.load().getFirmId() + "_" + LoginCredentials.load().getUserName() + "_";
        name += "crashreport_";
        name += Timestamps.timestampFor(System.currentTimeMillis());

        name += "_" + ProductConfig.getFullVersion() + "_" + ProductConfig.getVersionType().toString();
        name += ".zip";

        return crashDir.getAbsolutePath() + File.separator + name;
    }

    private void zipAndSave(String path, ObjectListView files)
    {
        ArchiveTask e = new ArchiveTask(files, path, null);
        e.zipFiles();

        e.release();
        e = null;
    }

    /**
     * SftpUploader gets only the archive path, with no owner or listener; its result decides
     * whether the logs are deleted.
     */
    private boolean uploadArchive(String path)
    {
        SftpUploader ftpUploader = new SftpUploader(null, path, null);
        boolean ok = ftpUploader.uploadLogs();

        ftpUploader.release();
        ftpUploader = null;

        return ok;
    }


}
