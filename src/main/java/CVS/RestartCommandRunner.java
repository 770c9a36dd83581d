/*
 * Thread that logs and launches the restart command for the current operating system. The log
 * buffer gets a header and the command text and is written to the host's logger at INFO; only then
 * is the process started, without waiting for it. Any exception is logged as SEVERE instead of
 * propagating.
 */
package CVS;

import java.util.Objects;
import java.util.logging.Level;

class RestartCommandRunner extends Thread
{
   /**
    * Appended to, not copied, so the caller's buffer also receives the header and command.
    */
   final StringBuffer outputLog;
   final StringBuffer command;
   final ApplicationRestarter host;

   RestartCommandRunner(ApplicationRestarter host, StringBuffer log, StringBuffer command)
   {
      super();
      this.outputLog = log;
      this.command = command;
      Objects.requireNonNull(host);
      this.host = host;
   }

   @Override
   public void run()
   {
      try
      {
         outputLog.append("\n-----This command will be executed to start the application-----\n\n");
         
         // Windows and the fallback branch pass the whole string to Runtime.exec, which splits it
         // on whitespace; Linux and macOS run it through bash -c, so the shell parses quoting,
         // pipes and redirection.
         if (OperatingSystem.detect().getKey()==OperatingSystem.WINDOWS.getKey())
         {
         
            outputLog.append(command.toString()).append("\n");
            outputLog.append("\n----------------------------------------------------------------\n");
            
            host.logger.log(Level.INFO, outputLog.toString());
            
            Runtime.getRuntime().exec(command.toString());
         }
         else if (OperatingSystem.detect().getKey()==OperatingSystem.LINUX.getKey() || OperatingSystem.detect().getKey()==OperatingSystem.MAC.getKey())
         {   
            String[] cmd = new String[]{"/bin/bash", "-c", command.toString()};
            for(String s : cmd)
            {
               outputLog.append(s);
            }
            outputLog.append("\n\n----------------------------------------------------------------\n");
            
            host.logger.log(Level.INFO, outputLog.toString());
            
            new ProcessBuilder(cmd).start();
         }
         else
         {
            outputLog.append(command.toString()).append("\n");
            outputLog.append("\n------------------------------------------------------\n");
            
            host.logger.log(Level.INFO, outputLog.toString());
            
            Runtime.getRuntime().exec(command.toString());
         }
      }
      catch (Exception ex)
      {
         host.logger.log(Level.SEVERE,"Exception at executing the restart command: "+ex);
      }
   }
}
