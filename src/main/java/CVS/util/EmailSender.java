/*
 * Sends a mail by writing its subject and body to mail.txt in settings/mail under the working
 * folder. It then runs sendMail.jar in that folder with FROM, DEST, SERVER, FILE and optional
 * ATTACH arguments, and waits for the process to end. One lazily created shared instance serves
 * all callers. The command and texts are logged before the launch, a flagged attachment is deleted
 * afterwards, and failures go to ErrorReporter instead of being thrown.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.xml.XmlFile;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class EmailSender {

    private static volatile EmailSender instance = null;

    /** Return the shared instance (thread safe method).
     *  @return an instance of the EmailSender class.
     */
    public static EmailSender getInstance()
    {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (EmailSender.class) {
                if (instance == null) {
                    // Thread safe instance generation.
                    instance = new EmailSender();
                }
            }
        }
        return instance;
    }

    /** Private constructor.
     */  
    private EmailSender()
    {
    }
    
    /** Send an email.
     */
    public void sendMail(EmailMessage mail)
    {   
        try {
            if (mail == null) return;
            
            Iterator i = mail.getDestinations();
            // This iterator is only checked for null; a second call below supplies the one
            // actually read.
            if (i == null) return;
            
            String workingFolder = CVSApplication.getWorkingFolder();
            String setupFolder = workingFolder + "settings" + XmlFile.SEPARATOR + "mail";
            File sourcesFolder = new File(setupFolder);
            // Without the settings/mail folder, nothing is written or sent and no error is
            // reported.
            if (!sourcesFolder.exists()) return;
            
            String mailFileName = "mail.txt";
            String textFileName = setupFolder + XmlFile.SEPARATOR + mailFileName;
            FileWriter fileWriter = new FileWriter(textFileName);
            try {
            fileWriter.write("SUBJECT-START");
            // write(10) emits one line feed character, so each marker and each text starts on its
            // own line.
            fileWriter.write(10);
            fileWriter.write(mail.getSubject());
            fileWriter.write(10);
            fileWriter.write("SUBJECT-STOP");
            fileWriter.write(10);
            fileWriter.write("BODY-START");
            fileWriter.write(10);
            fileWriter.write(mail.getBody());
            fileWriter.write(10);
            fileWriter.write("BODY-STOP");
            fileWriter.write(10);
            } finally {
                fileWriter.close();
            }
                                    
            LinkedList args = new LinkedList();
            args.add("java");
            args.add("-jar");
            args.add("sendMail.jar");
            args.add("FROM=" + mail.getFrom());
            
            i = mail.getDestinations();
            if (i != null) {
                StringBuilder sb = new StringBuilder("DEST=");
                // w marks the first recipient, so ", " goes only between names: a and b give
                // DEST=a, b.
                int w = 0;
                while (i.hasNext()) {
                    if (w != 0) {
                        sb.append(", ");
                    } else {
                        w = 1;
                    }
                    sb.append((String) i.next());
                }
                args.add(sb.toString());
            }
        
            args.add("SERVER=" + mail.getServer());
            args.add("FILE=" + mailFileName);

            if (mail.getAttachmentPath() != null) {
                args.add("ATTACH=" + "\"" + mail.getAttachmentPath() + "\"");
            }

            DebugLogger.archiveLog("EMAIL - START");
            DebugLogger.log((Object) "Command:");
            Iterator argIterator = args.iterator();
            // j works like w, logging a space between arguments but not before the first.
            int j = 0;
            while (argIterator.hasNext()) {
                if (j != 0) {
                    DebugLogger.log(Character.valueOf(' '));
                } else {
                    j = 1;
                }
                DebugLogger.log(argIterator.next());
            }
            
            DebugLogger.flushLog();
            DebugLogger.log((Object) "Subject:");
            DebugLogger.archiveLog(mail.getSubject());
            DebugLogger.log((Object) "Body:");
            DebugLogger.archiveLog(mail.getBody());
            DebugLogger.archiveLog("EMAIL - STOP");
            DebugLogger.flushLog();
           
            ProcessBuilder pb = new ProcessBuilder(args);
            // The child process runs in the mail folder, so the relative sendMail.jar and
            // FILE=mail.txt resolve there.
            pb.directory(sourcesFolder);
            Process p = pb.start();
            // waitFor blocks the caller until the child exits; the exit code is not checked, so
            // the attachment is deleted whatever the outcome.
            p.waitFor();
            p.destroy();
            
            // Delete the attached file if necessary
            if (mail.getAttachmentPath() != null && mail.isDeleteAttachment()) {
                File f = new File(mail.getAttachmentPath());
                if (f.exists()) {
                    f.delete();
                }
            }
            
        } catch (Throwable t) {
            // Throwable is caught, so an interrupted wait or a write failure also ends here.
            ErrorReporter.report(t, getClass(), "send email");
        }
    }
}
