/*
 * Immutable holder for the fields EmailSender reads. The full constructor stores each value as
 * given, including nulls; the short constructor leaves the body null and takes the recipient from
 * the Default Email Recipient general setting.
 */
package CVS;

public class SimpleEmailMessage implements EmailMessage
{
   
   
   private String recipient, subject;
   private String body, attachment;
   private boolean deleteAfterSend;
   
   public SimpleEmailMessage(String recipient, String subject, String body, String attachment, boolean deleteAfterSend)
   {
      this.recipient = recipient;
      this.subject = subject;
      this.body = body;
      this.attachment = attachment;
      this.deleteAfterSend = deleteAfterSend;
   }
   
   public SimpleEmailMessage(String subject, String attachment, boolean deleteAfterSend)
   {
      // The setting is read once here, so later changes to it do not affect this message.
      this.recipient = GeneralSettings.getInstance().getValue("Default Email Recipient").toString();
      this.subject = subject;
      this.body = null;
      this.attachment = attachment;
      this.deleteAfterSend = deleteAfterSend;
   }
   
   
   
   @Override
   public String getSubject()
   {
      return this.subject;
   }

   @Override
   public String getBody()
   {
      return this.body;
   }

   @Override
   public String getAttachmentPath()
   {
      return this.attachment;
   }

   @Override
   public String getRecipient()
   {
      return this.recipient;
   }

   @Override
   public boolean isDeleteAfterSend()
   {
      return this.deleteAfterSend;
   }
   
}
