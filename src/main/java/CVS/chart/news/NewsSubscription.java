package CVS.chart.news;

import com.quicksuitetrading.microplatform.protos.QstMicroPlatformProtos;

import java.util.function.Consumer;

/**
 * One subscription of the chart news service: the request and listener it was registered for,
 * the outcome of the subscribe call, and the receiver of the service's messages, which it
 * converts to news items for the listener.
 */
class NewsSubscription implements Consumer<QstMicroPlatformProtos.AsyncMessage> {

	private final ChartNewsService service;
	private final NewsRequest request;
	private final NewsListener2 listener;
	private SubscribeResult result;

	NewsSubscription(ChartNewsService service, NewsRequest request, NewsListener2 listener)
	{
		this.service = service;
		this.request = request;
		this.listener = listener;
	}

	NewsRequest getRequest()
	{
		return request;
	}

	NewsListener2 getListener()
	{
		return listener;
	}

	SubscribeResult getResult()
	{
		return result;
	}

	void setResult(SubscribeResult result)
	{
		this.result = result;
	}

	@Override
	public void accept(QstMicroPlatformProtos.AsyncMessage message)
	{
		if (message == null || message.getNewsMessage() == null)
			return;
		NewsItem item = service.convertMessage(request, message.getNewsMessage());
		if (item != null)
			listener.onNewsItem(item);
	}
}
