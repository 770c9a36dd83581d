/*
 * Decides whether the application is running for the first time from three XML files under the
 * working folder's settings directory, and records a saved flag for later checks.
 * isFirstInstallation answers false as soon as the status file has saved="true" or the saved
 * shortcuts file has child nodes; otherwise it answers from the saved content file.
 * markSettingsSaved writes the flag that the first check reads, so once it succeeds, later checks
 * stop at the first file.
 */
package CVS;

import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

public class FirstRunChecker
{
    private FirstRunChecker(){}

    public static boolean isFirstInstallation()
    {
        try
        {
            XmlFile save_stats_file=new XmlFile(CVSApplication.getWorkingFolder()+
                                                "settings"+XmlFile.SEPARATOR+"config_gui_status.xml");
            XmlNode saveStatusRootNode=save_stats_file.load();
            if (saveStatusRootNode!=null){
                String saved=saveStatusRootNode.getAttribute("saved");
                // A missing attribute, or any value other than a case-insensitive "true", falls
                // through to the next file.
                if (saved!=null && Boolean.parseBoolean(saved))return false;
            }

            XmlFile full_shortcuts_file=new XmlFile(CVSApplication.getWorkingFolder()+
                    "settings"+XmlFile.SEPARATOR+"saved"+XmlFile.SEPARATOR+"shortcuts.xml");
            XmlNode shortcuts_node=full_shortcuts_file.load();
            if (shortcuts_node!=null){
                Vector contents=shortcuts_node.getChildren();
                if (contents!=null && !contents.isEmpty()) return false;
            }

            XmlFile full_content_file=new XmlFile(CVSApplication.getWorkingFolder()+
                                                  "settings"+XmlFile.SEPARATOR+"saved"+XmlFile.SEPARATOR+"content.xml");
            XmlNode content_node=full_content_file.load();
            // A missing or childless content file means a first run.
            if (content_node==null) return true;
            Vector contents=content_node.getChildren();
            if (contents==null || contents.isEmpty()) return true;
        }catch(Throwable any){
            ErrorReporter.report(any, FirstRunChecker.class, "Login v2 - is first installation?");
            // Any failure while reading counts as a first installation.
            return true;
        }
        return false;
    }


    public static void markSettingsSaved(){
        try
        {
            XmlFile save_stats_file=new XmlFile(CVSApplication.getWorkingFolder()+
                                                  "settings"+XmlFile.SEPARATOR+"config_gui_status.xml");
            XmlNode  saveStatusRootNode=save_stats_file.load();
            // With no status file yet, a new "status" root is created so the flag can still be
            // written.
            if (saveStatusRootNode ==null) saveStatusRootNode=new XmlNode("status");
            saveStatusRootNode.setAttribute("saved", String.valueOf(true));
            save_stats_file.saveWithRetry(saveStatusRootNode, true);
        }catch(Throwable any){
            ErrorReporter.report(any, FirstRunChecker.class, "Login v2 - mark saved settings locally");
        }
    }
}
