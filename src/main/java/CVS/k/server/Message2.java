/*
 * Represents one wire message: key=value pairs separated by the SOH character (code 1) and ended
 * by a newline. The keys "#f", "#version" and "#sender" set the type, version and sender instead
 * of being stored as fields. This holds both when building with put and when parsing with read, so
 * getKeyNames and isEmpty see only the other fields.
 */
package CVS.k.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Message2
{
    private Hashtable fields;
    private Boolean flag = false;
    private String type;
    private String version;
    private String sender;
    
    /**
     * These defaults apply to every new message, including one being read, so a received message
     * without "#version" or "#sender" reports the defaults.
     */
    public Message2()
    {
        fields = new Hashtable();
        type = "null";
        version = "1.2.0";
        sender = "QST";
    }
    
    public String getVersion() { return version; }
    public void setVersion(String newValue) { version = newValue; }
    
    public String getType() { return type; }
    public void setType(String newValue) { type = newValue; }
    
    public String getSender() { return sender; }
    public void setSender(String newValue) { sender = newValue; }
    
    
    public void put(String key, String value) 
	{
        if (key.equals("#f")) 
        {
            this.setType(value);
        } 
        else if (key.equals("#version")) 
        {
            this.setVersion(value);
        }
        else if (key.equals("#sender")) 
        {
            this.setSender(value);
        }
        else 
        {
            fields.put(key, value);            
        }
    }
    
    /**
     * Only ordinary fields count, so a message holding just a type is empty; sendUpdates skips
     * such messages.
     */
    public boolean isEmpty() { return fields.isEmpty(); }
    
    /**
     * The type always comes first; version and sender follow when non-null, then the fields in
     * Hashtable order, which is not fixed. For type upd and field X=5 the text is "#f=upd", SOH,
     * "#version=1.2.0", SOH, "#sender=QST", SOH, "X=5", then a newline.
     */
    public String toString()
    {    
        StringBuffer buffer = new StringBuffer();
        
        // start with the f field, which contains the type
        char delim = 1; // Start of Header (SOH)
        buffer.append("#f");
        buffer.append("=");
        buffer.append(this.type);
        
        if (version != null)
        {
            buffer.append(delim);
            buffer.append("#version");
            buffer.append("=");
            buffer.append(this.version);
        }
        
        if (sender != null)
        {
            buffer.append(delim);
            buffer.append("#sender");
            buffer.append("=");
            buffer.append(this.sender);
        }
        
        Enumeration keys = fields.keys();
        while(keys.hasMoreElements()) 
        {
        	String key = (String)keys.nextElement();
            
            buffer.append(delim);
        	buffer.append(key);
        	buffer.append("=");
        	buffer.append((String)fields.get(key));        	      
        }
        
        buffer.append('\n');
        
        return buffer.toString();
    }
    
    public Vector getKeyNames()
    {
        Vector keyNames = new Vector();
        
        Enumeration keys = fields.keys();
        while(keys.hasMoreElements()) 
        {
            keyNames.add((String)keys.nextElement());
        }
        
        return keyNames;
    }
    
    /**
     * Reads one byte at a time, cast to char with no charset decoding, gathering a pair until SOH
     * or newline; the newline ends the message. Each pair splits at its first "=", so "a=b=c"
     * stores key "a" with value "b=c", and a pair without "=" gets an empty value. readByte throws
     * at end of stream, which ends ClientConnection's read loop.
     */
    public static Message2 read(DataInputStream reader) throws IOException
    {
        Message2 message = new Message2();
        
        boolean endOfMessage = false;
        
        do
        {
            String buffer = "";
            char c;
            do
            {
                c = (char)reader.readByte();
                if(c == 1 || c == '\n') // EOL                
                    break;
                else
                    buffer += c;
            } while(true);
            
            String pair[] = buffer.split("=", 2);
            
            endOfMessage = c == '\n'; // EOL
            
            if(pair.length <= 0) continue;
            
            if(pair.length < 2)
                message.put(pair[0], "");
            else
                message.put(pair[0], pair[1]);
        } while(!endOfMessage);
        
        return message;
    }
}
