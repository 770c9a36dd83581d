package CVS.quotes;

import CVS.LifecycleObject;
import CVS.connection.CertificateFilter;
import CVS.connection.ServerConnection;
import CVS.xml.XmlNode;

/**
 * Takes the news messages off the connection as they are read and hands them straight to the
 * news API, instead of queueing them behind the quote updates.
 */
class MessageRouter extends LifecycleObject implements CertificateFilter {
	private final NewsApi2 news;
	private final ServerConnection connection;

	MessageRouter(NewsApi2 news, ServerConnection connection) {
		this.news = news;
		this.connection = connection;
		connection.addOnlineListener(this);
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		connection.removeEventListener(this);
		super.release();
	}

	@Override
	public boolean isAccepted(XmlNode element) {
		return "news-message".equals(element.getCode());
	}

	@Override
	public void accept(XmlNode element) {
		news.inject(element);
	}

	@Override
	public boolean isRejected(XmlNode element) {
		return false;
	}

	@Override
	public void reject(XmlNode element) {
	}
}
