/*
 * Keeps the settings XML files of a login in a local working area and moves them between that
 * area, a saved folder, a per-user backup folder and the server reached through ServiceLocator.
 * loadSettings, restoreBackup and clearSettings reset the working area and the trackers. readFile
 * and writeFile then serve files through the working area while recording names in filesTracker,
 * and saveSettings pushes the recorded files out and stores the tracker. A save first copies every
 * file to the per-user backup and marks the tracker incomplete, then deletes each copy once its
 * server save succeeds. This lets the next server load detect an interrupted save and choose a
 * fallback through serverCorrupted or useLocalCopy.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.FirstRunChecker;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashSet;

class SettingsManager
{
    /**
     * Saved folder: the working folder, then settings/saved/, ending in a separator so file names
     * can be appended directly.
     */
    private static final String savedPath = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "saved" + File.separatorChar;
    /**
     * Name of the subfolder, under backupPath and the user name, that holds the per-file backup
     * copies made during a save.
     */
    private static final String corruptedName = "corrupted_server_settings" + File.separatorChar;
    /**
     * Root of the per-user backup folders, under the working folder's settings/backup/.
     */
    private static final String backupPath = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "backup" + File.separatorChar;
    /**
     * Names that bypass the working area and the trackers: readFile sends them straight to
     * readInternal, and writeFile sends them straight to saveToServer.
     */
    private String[] systemFiles = {"status.xml", "indicators.xml", "oe_account_groups.xml"}; 
    /**
     * Supplies the working-area folder that readLocal, writeLocal and the clearing code use.
     */
    private TempDirManager settingsDir;
    /**
     * Name lists by category: 0 receives every name read or written through this manager, 1 the
     * names whose working copy saveSettings writes out, and 2 the names written with force. The
     * lists are stored as files_tracker.xml.
     */
    private FileTracker filesTracker;
    private FilesIndexTracker syncer;
    /**
     * Updated by updateTracker and sent as server_files_tracker.xml at the end of every save.
     */
    private FileTracker serverFilesTracker;
    /**
     * Decides where readFile looks after a miss in the working area; while it is null, readFile
     * falls back to a server read.
     */
    private SettingsSource source = null;
    /**
     * Set when the server tracker is incomplete and its timestamp matches the backup tracker;
     * readInternal then prefers backup copies.
     */
    private boolean serverCorrupted;
    /**
     * Set when the user confirms the corrupted-settings prompt; readInternal then reads every
     * non-forced file from the saved folder.
     */
    private boolean useLocalCopy;
    /**
     * Names whose last server load returned null; isLoading, markLoading and unmarkLoading lock on
     * the set itself.
     */
    private HashSet loadingFiles;

    public SettingsManager()
    {
        filesTracker = new FileTracker();
        serverFilesTracker = new FileTracker();
        syncer = new FilesIndexTracker(this);
        settingsDir = TempDirManager.ensureInstance();
        serverCorrupted = false;
        useLocalCopy = false;
        loadingFiles = new HashSet();
    }

    /**
     * Deletes the files in the working area but keeps the folder, then releases all trackers and
     * starts new ones. File errors, including listFiles returning null, are swallowed.
     */
    public void clearSettings()
    {
        
        try
        {
            File dir = new File(settingsDir.getTempDir());
            if (dir.exists())
            {
                final File[] files = dir.listFiles();
                for (int index = 0; index < files.length; index++)
                {
                    files[index].delete();
                }
            }
        }
        catch (Throwable t)
        {
        }

        filesTracker.releaseAll();
        serverFilesTracker.releaseAll();
        syncer.release();
        // the next login goes on with this manager
        filesTracker = new FileTracker();
        serverFilesTracker = new FileTracker();
        syncer = new FilesIndexTracker(this);
        // Both fallback flags are reset, so readInternal goes back to the server for the next
        // login.
        serverCorrupted = false;
        useLocalCopy = false;
    }

    
    
    /**
     * Rebuilds the working area for a login, from the saved folder or, when forceServer is set,
     * from the server, and reports progress from 0 to 100 through listener. The trackers are
     * loaded first. On the server path, the completeness check below decides whether later reads
     * use backup copies, the saved folder or the server. The method ends by calling clearFiles on
     * list 0.
     */
    public void loadSettings(boolean forceServer, IntListener listener)
    {
        // The source steers readFile's fallback for names missing from the working area.
        source = (forceServer) ? SettingsSource.SETTINGS_SERVER : SettingsSource.SETTINGS_LOCAL;

        try
        {
            // Unlike clearSettings, this removes and recreates the folder itself; errors are
            // ignored so loading continues.
            File dir = new File(settingsDir.getTempDir());
            if (dir.exists())
            {
                final File[] files = dir.listFiles();
                for (int index = 0; index < files.length; index++)
                {
                    files[index].delete();
                }
                dir.delete();
            }
            dir.mkdirs();
        }
        catch (Throwable t)
        {
        }

        listener.onTick(0);

        // Read through readInternal, so the useLocalCopy and serverCorrupted values as they stand
        // at this point apply.
        XmlNode tracker = readFile("server_files_tracker.xml");
        serverFilesTracker.load(tracker);

        syncer.loadFiles();
        if (!forceServer)
        {
            try
            {
                // Local path: the tracker and every file it lists come from the saved folder and
                // are copied into the working area.
                tracker = readSaved("files_tracker.xml");
                filesTracker.load(tracker);

                ObjectListView files = filesTracker.getFiles((byte) 0);
                int count = files.size();
                int offset = 0;

                for (int index = 0; index < files.size(); index++)
                {
                    String str = (String)files.get(index);
                    if (str == null)
                    {
                        continue;
                    }

                    XmlNode node = readSaved(str);
                    if (node != null)
                    {
                        writeLocal(str, node);
                    }

                    // Progress is the share of list-0 names handled; with 4 names the ticks are
                    // 25, 50, 75 and 100. Null names are skipped without a tick, and an empty list
                    // skips the loop, so count is never used as a zero divisor.
                    listener.onTick((++offset * 100) / count);
                }
            }
            catch (Throwable t)
            {
                ConsoleLogger.println("Files tracker err");
            }
        }
        else
        {
            // Server path: the tracker comes from the server, and both fallback flags are cleared
            // before the completeness check.
            tracker = readFile("files_tracker.xml");
            filesTracker.load(tracker);

            serverCorrupted = false;
            useLocalCopy = false;

            // Only a complete attribute that is present and parses as false counts as an
            // interrupted save; a tracker without the attribute is treated as complete.
            if ((tracker != null)
                && (tracker.getAttribute("complete") != null)
                && !Boolean.parseBoolean(tracker.getAttribute("complete")))
            {
                final XmlNode corruptedTracker = readCorrupted("files_tracker.xml");
                String timestamp = null;

                if (corruptedTracker != null)
                {
                    // The server tracker's timestamp is read only when a backup tracker exists, so
                    // a missing backup always leads to the prompt.
                    timestamp = tracker.getAttribute("timestamp");
                }

                // Equal timestamps mean the backup was written by the same save that left the
                // server tracker incomplete. For example, "123" on both sides sets
                // serverCorrupted, while "123" against "456", or no backup, shows the prompt.
                if ((timestamp == null)
                    || (corruptedTracker == null)
                    || (corruptedTracker.getAttribute("timestamp") == null)
                    || !corruptedTracker.getAttribute("timestamp").equals(timestamp))
                {
                    ResultHolder holder = new ResultHolder();
                    // The dialog is built on the event thread and passed back in the holder; this
                    // thread then sleeps in 100 ms steps until the dialog is no longer showing.
                    SwingUtils.invokeAndWait(new CorruptedSettingsPrompt(holder));
                    final ConfirmationDialog dialog = (ConfirmationDialog)holder.value;
                    while (dialog.isShowing())
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt is reported, and polling goes on.
                            ErrorReporter.report(e, getClass());
                        }
                    }

                    // Confirming sends every later non-forced read to the saved folder; declining
                    // leaves reads on the server.
                    if (dialog.wasConfirmed())
                    {
                        useLocalCopy = true;
                        
                       
                        EventReporter.report("The settings from server are corrupted." + 
                                "The user agreed to load them from local harddrive", 
                                getClass(),null, LogDestination.SERVER);
                    }
                    else
                    {
                         EventReporter.report("The settings from server are corrupted." + 
                                "The user didn't agree to load them from local harddrive", 
                                getClass(),null, LogDestination.SERVER);
                    }
                }
                else
                {
                    // Later non-forced reads try the per-file backup copies first and fall back to
                    // the server for names without a copy.
                    serverCorrupted = true;
                    EventReporter.report("The settings from server are corrupted." +
                            "They will be recovered from local tmp directory", 
                            getClass(),null, LogDestination.SERVER);
                       
                }
            }

            // desktop.xml and content.xml are fetched into the working area at once, and progress
            // jumps to 50 and then 100.
            writeLocal("desktop.xml", readFile("desktop.xml")); 
            listener.onTick(50);
            writeLocal("content.xml", readFile("content.xml"));
            listener.onTick(100);
        }

        listener.onTick(100);
        filesTracker.clearFiles((byte) 0);
    }

    
   
    /**
     * Writes every working-area file in list 1 to up to three destinations chosen by access: the
     * server when readable, the saved folder when writable, and a saved subfolder of
     * access.getFile() when hasFile. Progress goes to listener. Around the server writes it
     * follows the backup sequence: backup copies and an incomplete tracker first, deletion of each
     * copy on success, and a final tracker whose complete attribute records whether every server
     * save worked. The server files tracker is sent last, even after an error in the main block.
     */
    public void saveSettings(FileAccess access, IntListener listener)
    {
        // A null access returns before any folder is touched or any progress is reported.
        if (access == null)
        {
            return;
        }

        // Destination folders are created up front, so the per-file writes below can assume they
        // exist.
        if (access.isWritable())
        {
            File dir = new File(SettingsManager.savedPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
        }

        if (access.hasFile())
        {
            File dir = access.getFile();
            if (!dir.exists())
            {
                dir.mkdirs();
            }
        }
        
        
        //Delete the previous corrupted files 

        File dir = new File(backupPath + ServiceLocator.getInstance().getUserName() + File.separatorChar + corruptedName);
        // The backup folder is emptied so it holds only copies from this save; copies deleted
        // after successful server saves leave just the failed ones.
        if (!dir.exists())
            dir.mkdirs();
        else
        {
            File[] files = dir.listFiles();
            if (files != null)
            {
                for (int index = 0; index < files.length; index++)
                {
                    File file = files[index];
                    if (file != null)
                        file.delete();
                }
            }
        }



        // step 1: ensure the environment files are in the working area //
        try
        {
            // Forced names in list 2 must be present in the working area before the main loops,
            // which read only from there.
            ObjectListView files = filesTracker.getFiles((byte) 2);

            for (int index = 0; index < files.size(); index++)
            {
                String str = (String)files.get(index);
                if (str == null)
                {
                    continue;
                }

                XmlNode node = readLocal(str);
                if (node == null)
                {
                    // A missing working copy is reloaded through readFile, which falls back to the
                    // source chosen at load time.
                    node = readFile(str, false);
                    if (node == null)
                    {
                        // A name found nowhere is dropped; the view is fetched again and index
                        // stepped back, so the entry that moved into this slot is not skipped.
                        filesTracker.removeFile((byte) 2, str);
                        files = filesTracker.getFiles((byte) 2);
                        --index;
                        continue;
                    }
                    writeLocal(str, node);
                }
                // Adding the name to list 1 puts the forced file into the set saved below.
                filesTracker.addFile((byte) 1, str);
            }
        }
        catch (Throwable t)
        {
            System.err.println("Cannot transfer environment files in working area:" + t.getLocalizedMessage());
           
        }

        //save current file to tmp dir
        try
        {
            // Backup copies are made only when a server save will follow; a file that fails is
            // reported, and the remaining files are still copied.
            if (access.isReadable())
            {
                ObjectListView files = filesTracker.getFiles((byte) 1);
                for (int index = 0; index < files.size(); index++)
                {
                    String str = (String)files.get(index);
                    if (str == null)
                    {
                        continue;
                    }

                    final XmlNode node = readLocal(str);
                    if (node != null)
                    {
                        try
                        {
                            writeCorrupted(str, node);
                        }
                        catch (Throwable throwable)
                        {
                            ErrorReporter.report(throwable, this.getClass(), "file: " + str + " wasn't saved to tmp");
                        }
                    }
                }
            }
        }
        catch (Throwable thr)
        {
          ErrorReporter.report(thr, this.getClass(), "error saving to tmp");   
        }

        // One timestamp ties together the incomplete tracker, the backup tracker and the final
        // tracker of this save; loadSettings compares these values.
        final String timestamp = String.valueOf(System.currentTimeMillis());

        try
        {
            // step 2: save all current files //
            boolean success = true;
            if (access.isReadable())
            {
                syncer.updateFromFilesTracker(filesTracker);
                
                final XmlNode trackerElement = filesTracker.toElement();
                trackerElement.setAttribute("timestamp", timestamp);
                // The tracker goes to the backup and the server marked incomplete before any file
                // is sent. If the save stops midway, the server keeps this incomplete tracker and
                // the backup holds one with the same timestamp.
                trackerElement.setAttribute("complete", String.valueOf(false));

                writeCorrupted("files_tracker.xml", trackerElement);

                saveToServer("files_tracker.xml", trackerElement);
            }
            
            // View of list 1 after step 1; removals inside the loops below fetch it again.
            ObjectListView files = filesTracker.getFiles((byte) 1);

            //When enabled, several threads save the files to the server,
            //else they are saved sequentially
            if (CVSApplication.isParallelSaveEnabled())
            {
                // Progress units are 2 for the tracker milestones plus one per file for each
                // enabled destination; e.g. readable and writable with 5 files gives 2 + 5 + 5 =
                // 12.
                int total = 0;
                total += 2; // files tracker extra files

                if (access.isReadable())
                {
                    total += files.size(); // files to server
                }

                if (access.isWritable())
                {
                    total += files.size(); // files to saved
                }

                if (access.hasFile())
                {
                    total += files.size(); // files to local directories
                }

                int offset = 0;
                // Server saves are spread over at most ten worker threads; the slot is index
                // modulo ten, and a saver is created when that slot yields null.
                final int maxSavers = 10;
                final ObjectList savers = new ObjectList(maxSavers);

                for (int index = 0; index < files.size(); index++)
                {
                    String str = (String)files.get(index);
                    if (str == null)
                    {
                        continue;
                    }

                    XmlNode node = readLocal(str);
                    if (node == null)
                    {
                        filesTracker.removeFile((byte) 1, str);
                        files = filesTracker.getFiles((byte) 1);

                        --index;
                        // A dropped name ticks without advancing offset.
                        listener.onTick((offset * 100) / total);
                        continue;
                    }

                    try
                    {
                        if (access.isReadable())
                        {
                            SaveToServerThread saver =(SaveToServerThread) savers.get(index % maxSavers);
                            if (saver == null)
                            {
                                saver = new SaveToServerThread(this);
                                savers.add(saver);
                            }

                            // Nothing is sent yet; the saver only queues the node until start is
                            // called below.
                            saver.enqueue(str, node);
                        }
                    }
                    catch (Throwable t)
                    {
                        success = false;
                        ErrorReporter.report(t, this.getClass(), "file: " + str + " wasn't saved to server");
                    }

                    try
                    {
                        if (access.isWritable())
                        {
                            writeSaved(str, node);
                            // Local writes advance offset at once; server progress is counted
                            // later, as the savers report.
                            ++offset;
                        }
                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.report(t, this.getClass(), "file: " + str + " wasn't saved local");
                    }

                    try
                    {
                        if (access.hasFile())
                        {
                            writeToDirectory(access.getFile(), str, node);
                            ++offset;
                        }
                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.report(t, this.getClass(), "file: " + str + " wasn't saved local");
                    }

                    listener.onTick((offset * 100) / total);
                }

                // First tracker milestone: all local writes for the listed files are done.
                ++offset;
                listener.onTick((offset * 100) / total);

                int totalExpected = 0;
                for (int index = 0; index < savers.size(); index++)
                {
                    SaveToServerThread saver =(SaveToServerThread) savers.get(index);

                    // The expected count is taken before start, while every queued entry still has
                    // content; e.g. savers holding 4, 3 and 3 files expect 10.
                    totalExpected += saver.countReady();
                    saver.start();
                }

                int totalSaved = 0;
                int successful = 0;

                // Polls every 100 ms. The loop ends when the number of attempted saves, successful
                // or not, reaches the expected count, or when the sleep is interrupted.
                while (totalSaved < totalExpected)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Throwable t)
                    {
                        break;
                    }

                    // successful holds the previous poll's sum, so the difference is the number of
                    // saves finished since then; e.g. 4 and then 7 advances offset by 3.
                    successful = totalSaved;
                    totalSaved = 0;

                    for (int index = 0; index < savers.size(); index++)
                    {
                        SaveToServerThread saver =(SaveToServerThread) savers.get(index);

                        totalSaved += saver.countPending();
                        // Any saver with a failed save turns success false, and that value ends up
                        // in the final tracker.
                        success &= saver.succeeded();
                    }

                    if (successful < totalSaved)
                    {
                        offset += (totalSaved - successful);
                        listener.onTick((offset * 100) / total);
                    }
                }

                // Second tracker milestone; when no name was dropped, offset now equals total and
                // the tick is 100.
                ++offset;
                listener.onTick((offset * 100) / total);

                for (int index = 0; index < savers.size(); index++)
                {
                    SaveToServerThread saver =(SaveToServerThread) savers.get(index);
                    // markFinished ends each saver's wait loop and releases its queue; the list of
                    // savers is released only afterwards.
                    saver.markFinished();
                }

                savers.release();

            }
            else
            {

                // Sequential path: each file is sent, written locally and ticked in turn, so
                // progress is files handled divided by the list size.
                int count = files.size();
                int offset = 0;

                for (int index = 0; index < files.size(); index++)
                {
                    String str = (String)files.get(index);
                    if (str == null)
                    {
                        continue;
                    }

                    XmlNode node = readLocal(str);
                    if (node == null)
                    {
                        filesTracker.removeFile((byte) 1, str);
                        files = filesTracker.getFiles((byte) 1);

                        --index;
                        listener.onTick((++offset * 100) / count);
                        continue;
                    }

                    try
                    {
                        if (access.isReadable())
                        {
                            if (saveToServer(str, node))
                            { 
                                // Deleting the backup copy after a successful send leaves only the
                                // failed files in the backup folder.
                                deleteCorrupted(str);
                                EventReporter.report("Saved " + str + " to server successfully",
                                        this.getClass(),null, LogDestination.SERVER);
                            }
                            else
                            {
                                 EventReporter.report("Unable to save " + str + " to server ",
                                        this.getClass(),null, LogDestination.SERVER);
                                success = false;
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        success = false;
                        ErrorReporter.report(t, this.getClass(), "file: " + str + " wasn't saved to server");
                    }

                    try
                    {
                        if (access.isWritable())
                        {
                            writeSaved(str, node);
                        }
                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.report(t, this.getClass(), "file: " + str + " wasn't saved local");
                    }

                    try
                    {
                        if (access.hasFile())
                        {
                            writeToDirectory(access.getFile(), str, node);
                        }
                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.report(t, this.getClass(), "file: " + str + " wasn't saved local");
                    }

                    listener.onTick((++offset * 100) / count);
                }
            }

            if (access.isWritable())
            {
                FirstRunChecker.markSettingsSaved();
            }

            // clearFiles on list 1 runs before toElement, so the stored tracker reflects the list
            // after clearing.
            filesTracker.clearFiles((byte) 1);

            // step 3: save and transfer files tracker //
            final XmlNode trackerElement = filesTracker.toElement();
            // The final tracker reuses the step 2 timestamp; the local copies carry no complete
            // attribute.
            trackerElement.setAttribute("timestamp", timestamp);

            if (access.isWritable())
            {
                writeSaved("files_tracker.xml", trackerElement);
            }

            if (access.hasFile())
            {
                writeToDirectory(access.getFile(), "files_tracker.xml", trackerElement);
            }

            if (access.isReadable())
            {
                // complete is true only if every server save succeeded. The backup tracker is then
                // rewritten, and cleanupCorruptedTracker removes it when it is the only file left.
                trackerElement.setAttribute("complete", String.valueOf(success));

                writeCorrupted("files_tracker.xml", trackerElement);

                saveToServer("files_tracker.xml", trackerElement);
                cleanupCorruptedTracker();
            }

            listener.onTick(100);
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, this.getClass(), "error while saving");
        }

        // Runs even when the main block threw, because it sits outside that try.
        saveToServer("server_files_tracker.xml", serverFilesTracker.toElement());
        syncer.updateFromServerTracker(serverFilesTracker);
    }

    /**
     * Checks whether a backup files tracker can be loaded
     */
    public boolean hasBackup()
    {
        // Goes through readInternal, so the fallback flags apply, and the server is asked for the
        // name backup/files_tracker.xml.
        XmlNode tracker = readFile("backup/files_tracker.xml");
        if (tracker == null)
            return false;
        return true;
    }
    
    /**
     * Loads the settings from the backup into the working area
     */
    public void restoreBackup(IntListener listener)
    {
        // Backup mode makes later readFile misses read names with the backup/ prefix.
        source = SettingsSource.SETTINGS_BACKUP;

        // Clear the working area
        try
        {
            File dir = new File(settingsDir.getTempDir());
            if (dir.exists())
            {
                final File[] files = dir.listFiles();
                for (int index = 0; index < files.length; index++)
                {
                    files[index].delete();
                }
                dir.delete();
            }
            dir.mkdirs();
        }
        catch (Throwable t)
        {
        }

        listener.onTick(0);

        // Same copy loop as the local load, but names are read with the backup/ prefix through
        // readInternal. Any error silently abandons the remaining files, and progress is still set
        // to 100.
        try
        {
            XmlNode tracker = readFile("backup/server_files_tracker.xml");
            serverFilesTracker.load(tracker);

            tracker = readFile("backup/files_tracker.xml");
            filesTracker.load(tracker);

            ObjectListView files = filesTracker.getFiles((byte) 0);
            int count = files.size();
            int offset = 0;

            for (int index = 0; index < files.size(); index++)
            {
                String str = (String)files.get(index);
                if (str == null)
                {
                    continue;
                }

                XmlNode node = readFile("backup/" + str);
                if (node != null)
                {
                    writeLocal(str, node);
                }

                listener.onTick((++offset * 100) / count);
            }
        }
        catch (Throwable t)
        {
        }

        listener.onTick(100);
    }
    
    /**
     * Serves a settings file through the working area. System names and forced reads go straight
     * to readInternal without tracking. Other names are recorded in list 0 and read from the
     * working area; on a miss they are fetched according to source. A fetched node is cached in
     * the working area and added to list 1, so the next save writes it out.
     */
    public XmlNode readFile(String fileName, boolean force)
    {
        if (isSystemFile(fileName) || force)
        {
            return readInternal(fileName, force);
        }

        filesTracker.addFile((byte) 0, fileName);
        XmlNode node = readLocal(fileName);
        if (node == null)
        {
            if (source == SettingsSource.SETTINGS_LOCAL)
            {
                node = readSaved(fileName);
            }
            else if (source == SettingsSource.SETTINGS_SERVER)
            {
                // Without access rights, a server-sourced login reads the saved folder instead.
                if(ServiceLocator.getInstance().hasAccessRights())
                {
                    node = readFile(fileName);
                    
                }
                else
                {
                   node = readSaved(fileName); 
                   
                }
                      
            }
            else if (source == SettingsSource.SETTINGS_BACKUP)
            {
                node = readFile("backup/" + fileName);
            }

            // Every source except the server falls back to a server read, including a null source
            // before any load.
            if (node == null && source != SettingsSource.SETTINGS_SERVER)
            {
                node = readFile(fileName);
            }

            if (node != null)
            {
                writeLocal(fileName, node);
                filesTracker.addFile((byte) 1, fileName);
            }
        }

        return node;
    }

    /**
     * System names are sent to the server at once, and force is ignored for them. Other names only
     * reach the working area here; they are recorded in lists 0 and 1, plus list 2 when force is
     * set, and saveSettings sends them later.
     */
    public void writeFile(String fileName, boolean force, XmlNode element)
    {
        if (isSystemFile(fileName))
        {
            saveToServer(fileName, element);
        }
        else
        {
            filesTracker.addFile((byte) 0, fileName);
            filesTracker.addFile((byte) 1, fileName);

            if (force)
            {
                filesTracker.addFile((byte) 2, fileName);
            }

            writeLocal(fileName, element);
        }
    }

    private XmlNode readLocal(String fileName)
    {
        return (new XmlFile(settingsDir.getTempDir() + fileName)).load();
    }

    private void writeLocal(String fileName, XmlNode element)
    {
        (new XmlFile(settingsDir.getTempDir() + fileName)).save(element);
    }

    private XmlNode readSaved(String fileName)
    {
        return (new XmlFile(SettingsManager.savedPath + fileName)).load();
    }

    private void writeSaved(String fileName, XmlNode element)
    {
        (new XmlFile(SettingsManager.savedPath + fileName)).save(element);
    }

    /**
     * Writes into a saved subfolder of dir, giving it the same layout as the saved folder.
     */
    private void writeToDirectory(File dir, String fileName, XmlNode element)
    {
        (new XmlFile(dir.getAbsolutePath() + File.separatorChar + "saved" + File.separatorChar + fileName)).save(element);
    }

    /**
     * Backup copies live under backupPath, then the user name, then corruptedName.
     */
    private XmlNode readCorrupted(String fileName)
    {
        ServiceLocator instance = ServiceLocator.getInstance();
        return (new XmlFile(SettingsManager.backupPath + instance.getUserName() + File.separatorChar + corruptedName + fileName, true)).load();
    }

    private void writeCorrupted(String fileName, XmlNode element)
    {
        ServiceLocator instance = ServiceLocator.getInstance();
        (new XmlFile(SettingsManager.backupPath + instance.getUserName() + File.separatorChar + corruptedName + fileName, true)).save(element);
    }

    /**
     * Package-private; SaveToServerThread also calls it after a successful send.
     */
    final void deleteCorrupted(String fileName)
    {
        ServiceLocator instance = ServiceLocator.getInstance();
        new File(SettingsManager.backupPath + instance.getUserName() + File.separatorChar + corruptedName + fileName).delete();
    }

    public XmlNode readFile(String fileName)
    {
        return readInternal(fileName, false);
    }

    /**
     * Reads a file from the server unless a fallback applies; force skips both fallbacks.
     */
    private XmlNode readInternal(String fileName, boolean force)
    {
        // useLocalCopy takes priority over serverCorrupted, and unlike it never falls through to
        // the server, even when the saved copy is missing.
        if (useLocalCopy && !force)
        {
            EventReporter.report("Loaded " + fileName + " from local settings forced", 
                    this.getClass(),null, LogDestination.SERVER);
            return readSaved(fileName);
        }

        // A missing backup copy falls through to the server read.
        if (serverCorrupted && !force)
        {
            XmlNode node = readCorrupted(fileName);
            if (node != null)
            {
                EventReporter.report("Loaded " + fileName + " from local tmp recover dir", 
                        this.getClass(),null, LogDestination.SERVER);
                return node;
            }
        }
        // A name whose last server load returned null is not requested again and reads as null
        // until unmarkLoading, a successful saveToServer or clearLoading removes the mark.
        if(isLoading(fileName))
        {
            return null;
        }
        ServiceLocator instance = ServiceLocator.getInstance();
        if (!instance.isEnabled())
        {
            return null;
        }

        // Loads with force carried in the key; null marks the name as loading, and a node clears
        // the mark.
        XmlNode node = instance.loadFile(new LoadKey(fileName, force));

        if (node == null)
        {
            //Mark the file as in process of loading
            markLoading(fileName);
        }
        else
        {
            //Mark the file as finished
            unmarkLoading(fileName);
        }

        return node;
    }

    /**
     * Returns the service's success flag; success also clears any loading mark, so the name can be
     * read from the server again.
     */
    public boolean saveToServer(String fileName, XmlNode element)
    {
        boolean b = ServiceLocator.getInstance().saveFile(new LoadKey(fileName), element);
        if (b)
        {
            unmarkLoading(fileName);
        }
        return b;
    }

    void updateTracker(LoadKey key)
    {
        // Auto-load keys go to list 0 of the server tracker; other keys go to list 1 and are also
        // passed to syncer.
        int index = key.isAutoLoad() ? 0 : 1;
        serverFilesTracker.addFile((byte) index, key.getName());
        if (!key.isAutoLoad())
        {
            syncer.addFile(key.getName());
        }
    }

    void updateTracker(String fileName, boolean force)
    {
        // Same as the key overload, with force in place of the auto-load flag.
        int index = force ? 0 : 1;
        serverFilesTracker.addFile((byte) index, fileName);
        if (!force)
        {
            syncer.addFile(fileName);
        }
    }

    boolean isLoading(String file)
    {
        // In console or servlet mode no marks are kept, so every name counts as not loading.
        if (ProductConfig.isConsoleOrServlet())
        {
            return false;
        }

        boolean isLoadingFile = false;
        synchronized (loadingFiles)
        {
            isLoadingFile = loadingFiles.contains(file);
        }
        return isLoadingFile;
    }

    void markLoading(String file)
    {
        if (ProductConfig.isConsoleOrServlet())
        {
            return;
        }

        //Mark the file as in process of loading

        synchronized (loadingFiles)
        {
            loadingFiles.add(file);
        }
    }

    void unmarkLoading(String file)
    {
        if (ProductConfig.isConsoleOrServlet())
        {
            return;
        }

        //Mark the file as finished

        synchronized (loadingFiles)
        {
            loadingFiles.remove(file);
        }
    }

//checks if the file is one of the system files that are kept only on the server
    private boolean isSystemFile(String str)
    {
        // Exact, case-sensitive comparison; str must not be null.
        for (int index = 0; index < systemFiles.length; index++)
        {
            if (str.equals(systemFiles[index]))
            {
                return true;
            }
        }
        return false;
    }

    void clearLoading()
    {
        try
        {
            // Empties the set, so every name can be requested from the server again; errors are
            // reported rather than thrown.
            loadingFiles.clear();
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "Files - clear the manager");
        }
    }

    /**
     * Removes files_tracker.xml from the corrupted backup when it is the only file left there.
     */
    private void cleanupCorruptedTracker()
    {
        try
        {
            String userName = ServiceLocator.getInstance().getUserName();
            String path = backupPath + userName + File.separatorChar + corruptedName;
            File dir = new File(path);
            if (!dir.exists() || !dir.isDirectory())
                return;

            File[] files = dir.listFiles();
            // A lone tracker means no per-file copy remained after the save, so the tracker copy
            // is removed as well; any other file keeps the backup for the next load.
            if (files != null && files.length == 1 && "files_tracker.xml".equals(files[0].getName()))
            {
                files[0].delete();
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "Files - clear files_tracker");
        }
    }
}
