/*
 * Worker thread that runs EmailSender.sendEmail for one message, so callers on the Swing event
 * thread return at once; any Throwable is reported together with the message.
 */
package CVS;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

class SendEmailTask extends WorkerThread
{
   final EmailMessage message;

   SendEmailTask(String name, EmailMessage message)
   {
      super(name);
      this.message = message;
   }

   @Override
   public void doWork() 
   {
      try
      {
         EmailSender.sendEmail(this.message);
      }
      catch (Throwable th)
      {
         ErrorReporter.report(th, this.getClass(),
               "CVSSendToEmail - execute() - "+ this.message );
      }
   }
}
