/*
 * Immutable holder for one memory alert email, built by MemoryAlertMonitor.sendAlert with an
 * already formatted subject and body and then handed to EmailSender. It never carries an
 * attachment, so the attachment path is null and deletion is never requested.
 */
package CVS.util;

import CVS.collections.ObjectListView;

import java.util.Iterator;

class AlertEmail implements EmailMessage 
{
    private ObjectListView recipients;
    private String subject;
    private String body;
    private String sender;
    private String server;
    
    public AlertEmail(MemoryAlertMonitor owner, String sender, String server, String 
            subject, String body, ObjectListView recipients) 
    {
        this.sender = sender;
        this.server = server;
        this.subject = subject;
        this.body = body;
        this.recipients = recipients;
    }

    public String getFrom() 
    {
        return sender;
    }

    public String getServer() 
    {
        return server;
    }

    public String getSubject() 
    {
        return subject;
    }

    public String getBody() 
    {
        return body;
    }

    public String getAttachmentPath() 
    {
        return null;
    }

    public Iterator getDestinations() 
    {
        // Returns null rather than an empty iterator when no recipients were configured, which
        // happens when the recipients element is missing from the settings file.
        return (recipients == null) ? null : recipients.iterator();
    }

    public boolean isDeleteAttachment() 
    {
        return false; // no attachments are sent
    }
}
