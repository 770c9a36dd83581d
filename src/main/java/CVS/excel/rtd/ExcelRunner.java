/*
 * Runs one ExcelConnector.runExcel call on its own thread and reports whether it is still going
 * and what it returned.
 */
package CVS.excel.rtd;

import CVS.platform.log.FileLogger;

import java.util.Objects;

class ExcelRunner extends Thread
{
   private volatile boolean running = false;

   private int exitCode = 0;

   final ExcelConnector owner;

   public ExcelRunner(ExcelConnector owner)
   {
      super("XLS Runner " + ExcelConnector.runnerCount++);
      Objects.requireNonNull(owner);

      this.owner = owner;
   }

   @Override
   public void start()
   {
      // Set before the thread starts, so a poll right after start() sees true.
      running = true;
      super.start();
   }

   @Override
   public void run()
   {
      try
      {
         exitCode = owner.runExcel();
      }
      catch (Throwable exc)
      {
         FileLogger.logExceptionInContext(exc, this.getClass(), "Failed to run Excel");

         // A crash counts as finished, so the connector stops instead of restarting Excel.
         exitCode = 1;
      }

      running = false;
   }

   public boolean isRunning()
   {
      return running;
   }

   public int getExitCode()
   {
      return exitCode;
   }
}
