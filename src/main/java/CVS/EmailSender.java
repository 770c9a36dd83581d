/*
 * Passes an email to a local mail client chosen by operating system: send.exe in the working
 * folder on Windows, Thunderbird or Apple Mail through generated scripts on macOS, and a mailto
 * URI on Linux. When called on the Swing event thread, sendEmail hands the message to a
 * SendEmailTask, which calls it again off that thread, so the blocking waits on external processes
 * stay off the event thread. After the client is invoked, the attachment may be deleted. No
 * exception escapes sendEmail; errors are reported through ErrorReporter. Each value is escaped
 * for the syntax it is embedded in: a Windows command line, an AppleScript string, shell double
 * quotes or percent-encoding.
 */
package CVS;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EmailSender 
{

   /**
    * A null message does nothing. On the event thread the method returns right after starting the
    * task, and the task's own call to this method then takes the send path below.
    */
   public static void sendEmail( EmailMessage message) throws WrappedException
   {
      if(message==null) return;

      if (SwingUtils.isOnEventThread() )
      {
         new SendEmailTask( "Send Email", message).start();
         return;
      }


      try 
      {
         String attachment = message.getAttachmentPath();
         String subject = message.getSubject();
         String recipient= message.getRecipient();
         String body = message.getBody();

         // An operating system that matches none of the three branches sends nothing but still
         // reaches the deletion step.
         if(OperatingSystem.detect()==OperatingSystem.WINDOWS)
         {
            sendWindows(attachment, subject, recipient, body);
         }else if(OperatingSystem.detect()==OperatingSystem.MAC)
         {

            if(isThunderbirdDefault())
            {
               sendViaThunderbird(message);
            }else {
               sendViaAppleScript(message);
            }
         }else if(OperatingSystem.detect()==OperatingSystem.LINUX)
         {
            sendViaMailto(message);
         }


         // If a helper throws, control jumps to the catch block and the attachment is kept;
         // otherwise deletion runs after the helper returns.
         if(message.isDeleteAfterSend())
         {
            File toDelete = new File(attachment);
            if(toDelete.exists())
            {
               toDelete.delete();
            }

         }
      } catch( Throwable th ) 
      {
         ErrorReporter.report(th, EmailSender.class, "sending email for [" + message.getRecipient()+ "], [" + message.getSubject()
               +"], [" +message.getBody() + "], [" + message.getAttachmentPath() + "]");

      }
   }
   /**
    * Builds a single command line for send.exe in the working folder with -files, -subject, -to
    * and -body switches, each value in double quotes. -to is always added, so an empty recipient
    * is replaced by a fixed text. The method blocks until the process exits and rethrows any
    * failure as a WrappedException that carries the command.
    */
   private static void sendWindows(String attachment, String subject, String recipient, String body) throws WrappedException 
   {
      String executablePath = CVSApplication.getWorkingFolder() + "send.exe";

      StringBuilder executable = new StringBuilder(executablePath);

      if(attachment!=null&&!attachment.isEmpty())
      {
         executable.append(" -files "+"\""+attachment+"\"");

      }

      if(subject!=null&&!subject.isEmpty())
      {
         executable.append(" -subject "+"\""+quoteWindowsArg(subject)+"\"");
      }

      if(recipient==null||recipient.isEmpty())
      {
         recipient="...";
      }
      executable.append(" -to "+"\""+quoteWindowsArg(recipient)+"\"");

      if(body!=null&&!body.isEmpty())
      {
         executable.append(" -body "+"\""+quoteWindowsArg(body)+"\"");
      }

      String command = executable.toString();
      try 
      {
         Process pr = Runtime.getRuntime().exec(command);
         pr.waitFor();
      } catch (Throwable th) 
      {
         throw new WrappedException( th, command);
      }
   }


   // escapes text placed inside a double-quoted Windows command-line argument
   private static String quoteWindowsArg(String text)
   {
      // Backslashes that come right before a quote are doubled and the quote gets its own
      // backslash; a trailing run of backslashes is doubled so it cannot escape the closing quote
      // that the caller adds. For example, a\"b becomes a\\\"b and C:\dir\ becomes C:\dir\\.
      return text.replaceAll("(\\\\*)\"", "$1$1\\\\\"").replaceAll("(\\\\+)$", "$1$1");
   }

   /**
    * Each space, slash, backslash, asterisk, question mark, angle bracket, colon, pipe, double
    * quote or newline becomes an underscore, and a title longer than 20 characters is cut to 20
    * with a tilde before the dot. For example, "My chart: Oil" with png gives My_chart__Oil.png,
    * and a 30-character title gives its first 20 characters plus ~.png. The title must not be
    * null.
    */
   public static String sanitizeFileName(String title, String fileExtension)
   {

      char[] invalidChars = {' ','\\', '/', '*', '?', '<', '>', ':', '|', '"', '\n'};

      for(int i=0;i<invalidChars.length;i++)
      {

         for (int j=0;j<title.length();j++)
         {
            if(title.charAt(j)==invalidChars[i])
               title=title.replace(invalidChars[i], '_');
         }

      }
      if(title.length()<=20)
         return title+"."+fileExtension;
      else
         return (title.substring(0, 20)+"~."+fileExtension);
   }





   /**
    * Generates an AppleScript that makes Mail open a visible new message with the subject and the
    * attachment, with the content and recipient address set to empty strings. It runs the script
    * with osascript, waits for it, then deletes script.scpt whether or not the run succeeded.
    */
   private static void sendViaAppleScript(EmailMessage message)
   {
      StringBuffer sb=new StringBuffer();



      // Escaping keeps a quote or backslash in the subject or path from ending the AppleScript
      // string early; a null value comes back null and is appended as the text null.
      sb.append("property theSubject:\""+escapeAppleScript(message.getSubject())+"\"");
      sb.append("\n");
      sb.append("set theAttachment to \""+escapeAppleScript(message.getAttachmentPath())+"\"");
      sb.append("\n");
      sb.append("tell application \"Mail\"");
      sb.append("\n");
      sb.append("set newMessage to make new outgoing message with properties {visible:true, subject:theSubject, content:\"\"}");
      sb.append("\n");
      sb.append("tell newMessage");
      sb.append("\n");
      sb.append("make new to recipient with properties {address:\"\"}");
      sb.append("\n");
      sb.append("tell content");
      sb.append("\n");
      sb.append("make new attachment with properties {file name:theAttachment} at after the last paragraph");
      sb.append("\n");
      sb.append("end tell");
      sb.append("\n");
      sb.append("end tell");
      sb.append("\n");
      sb.append("activate");
      sb.append("\n");
      sb.append("end tell");
      sb.append("\n");


      String baseFolder = CVSApplication.getWorkingFolder();
      String scriptPath=baseFolder+"script.scpt";
      File script=new File(scriptPath);
      FileWriter fw=null;

      if(script.exists())script.delete();
      try {
         script.createNewFile();
      } catch (IOException e2) {
         ErrorReporter.report(e2, EmailSender.class, "create script for OSX");
      }
      try {
         fw = new FileWriter(script);
         BufferedWriter writer=new BufferedWriter(fw);
         writer.write(sb.toString());
         writer.close();
      } catch (IOException e1) {
         ErrorReporter.report(e1, EmailSender.class, "open stream");
      }

      try {
         Process p =
            Runtime.getRuntime().exec("osascript "+scriptPath);
         try {
            p.waitFor();
         } catch (InterruptedException e) {
            ErrorReporter.report(e, EmailSender.class, "process waitFor");
         }
      } catch (IOException e) {
         ErrorReporter.report(e, EmailSender.class, "execute instruction in terminal");
      }
      script.delete();
   }

   // escapes text placed inside an AppleScript string literal
   private static String escapeAppleScript(String text)
   {
      if(text==null) return null;
      return text.replace("\\", "\\\\").replace("\"", "\\\"");
   }

   /**
    * Quits Thunderbird, then builds an open command that launches it with a -compose argument
    * holding the subject and attachment. It writes that command to opentb.sh in the current
    * directory, runs sh on /tmp/toast.sh and waits, then deletes opentb.sh.
    */
   private static void sendViaThunderbird(EmailMessage message)
   {
      quitThunderbird();



      StringBuffer theCommand=new StringBuffer("open /Applications/thunderbird.app --args");
      theCommand.append(" -compose \"subject='");
      // The compose value sits inside shell double quotes, so backslash, double quote, dollar and
      // backtick, the characters that are still special there, are escaped.
      theCommand.append(escapeShellDoubleQuoted(message.getSubject()));
      theCommand.append("',attachment='");
      theCommand.append(escapeShellDoubleQuoted(message.getAttachmentPath()));
      theCommand.append("'\"");




      writeOpenScript(theCommand.toString());

      try {
         Process p =
            Runtime.getRuntime().exec("sh /tmp/toast.sh");
         try {
            p.waitFor();
         } catch (InterruptedException e) {
            ErrorReporter.report(e, EmailSender.class, "process interrupted");
         }
      } catch (IOException e) {
         ErrorReporter.report(e, EmailSender.class, "execution failed");
      }
      deleteOpenScript();






   }

   // escapes text placed inside a double-quoted shell word
   private static String escapeShellDoubleQuoted(String text)
   {
      if(text==null) return null;
      return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
   }

   /**
    * Reads the LaunchServices preferences plist in the user's Library folder line by line and
    * returns true as soon as a line contains the Thunderbird bundle id; a missing file is reported
    * and gives false.
    */
   private static boolean isThunderbirdDefault()
   {
      boolean isDefault=false;
      String userHome=System.getProperty("user.home");
      String separator="/";
      File plistFile = new File(userHome+separator+"Library"+separator+"Preferences"+separator+"com.apple.LaunchServices.plist");
      FileReader reader=null;
      try {
         reader=  new FileReader(plistFile);
      } catch (FileNotFoundException e) {
         ErrorReporter.report(e, EmailSender.class, "file com.apple.LaunchServices.plist not found ");
      }
      if(reader!=null)
      {
         BufferedReader br = new BufferedReader(reader);
         String line;
         try {
            while((line=br.readLine())!=null)
            {
               if(line.contains("org.mozilla.thunderbird"))
               {
                  isDefault=true;
                  break;
               }
            }
            br.close();
            reader.close();
         } catch (IOException e) {
            ErrorReporter.report(e, EmailSender.class, "Could not read from file");
         }
      }






      return isDefault;
   }

   /**
    * Asks the default mail client, through Desktop.mail, to open a mailto URI with no recipient
    * that carries the subject and attachment. If the URI cannot be built, mail receives null and
    * throws, and sendEmail's catch reports it.
    */
   private static void sendViaMailto(EmailMessage message)
   {
      StringBuffer mailTo=new StringBuffer();

      mailTo.append("mailto:?subject="+mailtoValue(message.getSubject())+"&attachment="+ mailtoValue(message.getAttachmentPath()));
      URI mailToURI=null;
      try {
         mailToURI=new URI(mailTo.toString());
      } catch (URISyntaxException e1) {
         ErrorReporter.report(e1, EmailSender.class, "create URI");
      }
      try {
         Desktop.getDesktop().mail(mailToURI);
      } catch (IOException e) {
         ErrorReporter.report(e, EmailSender.class, "start email client via mailto:");
      }
   }

   /** A value of the mailto query, percent-encoded as RFC 6068 has it (a space is %20). */
   private static String mailtoValue(String value)
   {
      // A literal plus is already encoded as %2B before the replace, so only spaces turn into %20:
      // a b+c becomes a%20b%2Bc. A null value is encoded as the text null.
      return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8).replace("+", "%20");
   }

   /**
    * Writes a Thunderbird quit script to tbscript.scpt in the current directory, runs it with
    * osascript and waits, then deletes it; an IOException from starting osascript is ignored.
    */
   private static void quitThunderbird()
   {

      StringBuffer sb=new StringBuffer();



      sb.append("tell application \"Thunderbird\"");
      sb.append("\n");
      sb.append("quit");
      sb.append("\n");
      sb.append("end tell");
      sb.append("\n");

      File script=new File("tbscript.scpt");
      FileWriter fw=null;

      if(script.exists())script.delete();
      try {
         script.createNewFile();
      } catch (IOException e2) {
         ErrorReporter.report(e2, EmailSender.class, "create script for OSX");
      }
      try {
         fw = new FileWriter(script);
         BufferedWriter writer=new BufferedWriter(fw);
         writer.write(sb.toString());
         writer.close();
      } catch (IOException e1) {
         ErrorReporter.report(e1, EmailSender.class, "open stream");
      }
      try {
         Process p =
            Runtime.getRuntime().exec("osascript tbscript.scpt");
         try {
            p.waitFor();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      } catch (IOException e) {

      }
      script.delete();
   }



   /**
    * The command becomes the whole content of opentb.sh. chmod is started without waiting for it,
    * and the finally block closes the writer if writing failed before the explicit close.
    */
   private static void writeOpenScript(String theCommand)
   {
      Writer output = null;
      try{
         File file = new File("opentb.sh");
         output = new BufferedWriter(new FileWriter(file));
         output.write(theCommand);
         output.close();
         Runtime.getRuntime().exec("chmod u+x opentb.sh");
      }catch(IOException e){
         ErrorReporter.report(e, EmailSender.class, "write open script");
      }finally{
         if(output!=null) try{ output.close(); }catch(IOException e){}
      }

   }

   private static void deleteOpenScript()
   {
      File toBeDeleted=new File("opentb.sh");
      if(toBeDeleted.exists())toBeDeleted.delete();
   }

}
