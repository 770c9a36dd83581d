/*
 * On each run, copies the pending topics into the owner's name-to-value table under the shared
 * lock, clears the pending set, and broadcasts the table outside the lock.
 */
package app.rtd.topic;

import CVS.util.ScheduledTask;

import java.util.Iterator;

class UpdateTask extends ScheduledTask
{
    final TopicUpdater owner;
    
    UpdateTask(TopicUpdater owner) {
        super();
        this.owner = owner;
    }
	
	@Override
	public void execute( )
	{
		boolean valuesChanged = false;
		synchronized ( owner.lock )
		{	
			if ( !owner.pendingTopics.isEmpty() )
			{
				owner.values.clear();
				Iterator pendingTopicsIter = owner.pendingTopics.iterator();
				while ( pendingTopicsIter.hasNext() )
				{
					Topic topic = (Topic) pendingTopicsIter.next();
					// A null value is sent as a single space; topic names must be non-null, since
					// Hashtable rejects null keys.
					owner.values.put( topic.getTopicName(), (topic.getValue() != null ? topic.getValue() : " "));
				}
				owner.pendingTopics.clear();
                valuesChanged = true;
			}
		}
        // broadcast outside the lock
        if(valuesChanged) {
            owner.listener.broadcast( owner.values );
        }
	}
}
