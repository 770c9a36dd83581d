/*
 * Supplies what EmailSender reads for one mail: sender, server, texts, recipients, attachment path
 * and deletion flag.
 */
package CVS.util;

import java.util.Iterator;

public interface EmailMessage {

    public String getFrom();

    public String getServer();

    public String getSubject();

    public String getBody();

    public String getAttachmentPath();
    
    public Iterator getDestinations();
    
    public boolean isDeleteAttachment();    
}
