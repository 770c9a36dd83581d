/*
 * Holds one named RTD value shared by the subscribers of that name and tells the feed's
 * TopicUpdater whenever it must be pushed. A reference count starting at 1 tracks subscribers:
 * acquire adds one and queues the topic again so a new subscriber receives the current value,
 * release removes one, and isUnused reports a count of zero or less. Equality and hash use only
 * the name, so the updater's pending set keeps one entry per name.
 */
package app.rtd.topic;

import CVS.k.server.QelServer;

public class Topic
{
	protected int refCount = 0;
	
	protected String topicName;
	
	private String value;
	
	protected TopicUpdater updater;

	protected QelServer feed;

	private boolean closed;
	
	public Topic(String topicName, QelServer feed)
	{
        this.updater = feed.getSubscriptionManager();
        this.feed = feed;
		refCount = 1;
		this.topicName = topicName;
		this.closed = false;
	}
	
	
	public void markClosed() {
		// Clearing to "" ends up stored as a single space, because setValue never keeps a blank
		// value.
		setValue("");
		this.closed = true;
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	public String getTopicName()
	{
		return topicName;
	}

	public String getValue()
	{
		return value;
	}

	public void acquire()
	{
		refCount++;
		updater.markDirty( this );
	}

	public void release()
	{
		refCount--;
	}

	public boolean isUnused()
	{
		return refCount <= 0;
	}

	/**
	 * Values are normalized before storing: null and blank become a single space, and text longer
	 * than 200 characters is cut to its first 200. The topic is queued for broadcast only when the
	 * incoming value differs from the stored one.
	 */
	public void setValue( String value )
	{
		//null or empty values are not allowed
		if ( value == null )
			value = " ";

		if ( value != null && !value.equals( this.value ) )
		{
			if ( value.trim().length() == 0 )
				value = " ";
			
			if (value.length() > 200) { 
				this.value = value.substring(0, 200);						
			} else {
				this.value = value;
			}
			
			updater.markDirty( this );
		}
	}
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Topic) {
            String nameA = ((Topic) obj).getTopicName();
            String nameB = getTopicName();
            if (nameA == null && nameB == null) {
                return true;
            } else if (nameA != null && nameB != null) {
                return nameA.equals(nameB);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (getTopicName()== null) {
            return 0;
        } else {
            return getTopicName().hashCode();
        }
    }
    
}
