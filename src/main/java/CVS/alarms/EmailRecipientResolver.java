/*
 * Builds the recipient list for a notification from the notifier's current selection mode. ALL
 * adds every known address, DEFAULT adds the sender's default recipient, and SELECTED adds either
 * that default recipient or the recipients attached to the notification. Every entry this method
 * creates is marked selected.
 */
package CVS.alarms;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.EmailSender;
import CVS.util.ErrorReporter;

public class EmailRecipientResolver extends LifecycleObject
{
   public ObjectList resolveRecipients(EmailNotification notification)
   {
      ObjectList destinations = new ObjectList(1);
      try
      {
         EmailNotifier notifier = EmailNotifier.getInstance();
         

         // build the list of recipients
         EmailScope scope = notifier.getSelectionMode();
         if (scope == EmailScope.ALL)
         {
            Iterable<String> addresses = (Iterable<String>) notifier.getAddresses();
            for (String address : addresses)
            {
               destinations.add(new EmailRecipient(true, address));
            }
         }
         if (scope == EmailScope.DEFAULT)
         {
            // send to default recipient
            String recipient = EmailSender.getInstance().getDefaultRecipient();
            destinations.add(new EmailRecipient(true, recipient));
         }
         if (scope == EmailScope.SELECTED)
         {
            // A visible notification goes to the default recipient; otherwise the notification's
            // attachments view supplies the recipients.
            if (notification.isVisible())
            {
               // send to default recipient
               String recipient = EmailSender.getInstance().getDefaultRecipient();
               destinations.add(new EmailRecipient(true, recipient));               
            }
            else
            {
               destinations.addAll(notification.getAttachments().getView());
            }
         }
      }
      catch (Throwable e)
      {
         // Any failure is reported rather than thrown, and the list built so far, possibly empty,
         // is returned.
         ErrorReporter.report(e, getClass(), "EmailRecipientResolver.resolveRecipients()");
      }
      
      return destinations;
   }

   @Override
   public void release()
   {
   }

}
