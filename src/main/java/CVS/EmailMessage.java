/*
 * Read-only fields of an email that EmailSender dispatches.
 */
package CVS;

public interface EmailMessage
{
   public String getSubject();
   public String getBody();
   public String getAttachmentPath();
   public String getRecipient();
   public boolean isDeleteAfterSend();
}
