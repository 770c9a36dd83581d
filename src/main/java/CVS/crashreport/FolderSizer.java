/*
 * Adds up the byte length of every file under a folder, descending into subfolders; a null folder
 * or a null listing counts as zero.
 */
package CVS.crashreport;

import java.io.File;

class FolderSizer
{

    static long getFolderSize(File folder)
    {
        long f = 0;
        if (folder == null)
        {
            return f;
        }

        File[] files = folder.listFiles();
        if (files == null)
        {
            return f;
        }

        for (File file : files)
        {
            if (file.isDirectory())
            {
                f += getFolderSize(file);
            }
            else
            {
                f += file.length();
            }
        }
        return f;
    }
}
