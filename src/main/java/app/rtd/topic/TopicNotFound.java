/*
 * A Topic whose value is set to "Topic not found" and queued for broadcast when it is created.
 */
package app.rtd.topic;

import CVS.k.server.QelServer;

public class TopicNotFound extends Topic
{

	public TopicNotFound(String topicName, QelServer feed)
	{
		super(topicName, feed);
		setValue("Topic not found");
	}

}
