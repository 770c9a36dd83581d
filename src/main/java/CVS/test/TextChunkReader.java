/*
 * Feeds a string to a TextAccess consumer in pieces of at most 1024 characters, with offset
 * marking how much has been handed out. Text given to setText is stored as pending and returned by
 * the next getText before any further chunk. Once the text is used up, getText returns null and
 * drops the text, and hasMore then reports false.
 */
package CVS.test;

import CVS.LifecycleObject;
import CVS.xml.TextAccess;

import java.util.Objects;

/**
 * Reader for giving a large text in chunks
 *
 */
class TextChunkReader extends LifecycleObject implements TextAccess
{
    //text we are reading
    private String pending;
    private String text;

    //number of characters handed out per chunk
    private int chunkSize =1024;
    private int offset =0;

    public TextChunkReader(RfqTestPanel panel, String text)
    {
        super();
        Objects.requireNonNull(panel);

        //keep
        this.text=text;
        pending=null;
    }

    @Override
    public synchronized void release()
    {
        if (isReleased())
            return;
        //release
        text=null;
        pending=null;
        super.release();
    }

    @Override
    public synchronized String getText()
    {
        String ret;
        String contents=text;
        if (pending!=null)
        {
            //get text
            ret=pending;
            pending=null;
        }
        else if (text!=null && text.length()> offset + chunkSize)
        {
            //get next part
            ret=text.substring(offset, offset + chunkSize);
            // With 2500 characters, successive calls return 1024, 1024 and 452 characters, and
            // then null.
            offset+= chunkSize;
        }
        else if (text!=null && text.length()>offset)
        {
            //use till end
            ret=text.substring(offset);
            offset=text.length();
        }
        else
        {
            //no more
            ret=null;
            text=null;
        }
        return ret;
    }

    @Override
    public synchronized void setText(String text)
    {
        this.pending=text;
    }

    public synchronized boolean hasMore()
    {
        return pending!=null || (text!=null && text.length()>offset);
    }
}
