package CVS.chart.news;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.auth2.ProviderRegistry;
import CVS.auth2.JwtToken;
import CVS.auth2.TokenListener;
import CVS.auth2.TokenManager;
import CVS.collections.ObjectList;
import CVS.util.LogManager2;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Timestamp;
import com.quicksuitetrading.microplatform.clientlib.MicroPlatformApiManager;
import com.quicksuitetrading.microplatform.clientlib.news.NewsApi;
import com.quicksuitetrading.microplatform.clientlib.news.NewsPageQuery;
import com.quicksuitetrading.microplatform.clientlib.properties.ApiProperties;
import com.quicksuitetrading.microplatform.protos.NewsProtos;
import com.quicksuitetrading.microplatform.protos.QstMicroPlatformProtos;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * News service is the interface between the charting project and the Micro Platform API.
 * It allows to request news items for a particular request and to subscribe
 * such requests to receive notifications about new incoming news items.
 */
class ChartNewsService extends LifecycleObject implements TokenListener
{
	/**
	 * The log.
	 */
	private NewsLog log;

	/**
	 * Current subscriptions for new items.
	 * The list contains the subscription descriptors.
	 */
	private ObjectList subscriptions;

	/**
	 * Initializes the news service.
	 *
	 * @param log The log.
	 */
	public ChartNewsService(NewsLog log)
	{
		this.log = log;
		this.subscriptions = new ObjectList();

		// Load the host URL
		XmlFile pref = new XmlFile(CVSApplication.getSettingsFolder() + "config_news.xml");
		XmlNode node = pref.load();
		node = node.getChild("host");
		String host = node.getText();

		// The heartbeat interval is in minutes, as it is passed to Duration.ofMinutes.
		int maxLength = 8000;
		long interval = 1;
		long timeout = 10;

		// Read the access token
		JwtToken token = ProviderRegistry.getInstance().getAccessToken("primary");
		ProviderRegistry.getInstance().getProvider("primary").addListener(this);

		// Create API properties
		ApiProperties properties = ApiProperties
				.builder()
				.uri(host)
				.maxContentLength(maxLength)
				.heartbeatInterval(Duration.ofMinutes(interval))
				.connectTimeout(Duration.ofSeconds(timeout))
				.requestTimeout(Duration.ofSeconds(timeout))
				.authToken(token.getAccessToken())
				.build();

		log.info("SVR initialize:");
		log.info(" - URL = " + host);
		log.info(" - max length = " + maxLength);
		log.info(" - heartbeatInterval = " + interval);
		log.info(" - connection timeout seconds = " + timeout);
		log.info(" - request timeout seconds = " + timeout);

		try
		{
			// A failed init is only reported, so the service is still built. Later API calls then
			// fail inside their own try blocks and return null or error results.
			MicroPlatformApiManager.init(properties);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Chart News Service - connect to API");
		}
	}

	/**
	 * Disposes the service.
	 */
	@Override
	public void release()
	{
		// A second call is a no-op, so release may be called more than once.
		if (isReleased2())
			return;

		// Dispose the API
		log.info("SVR shutdown");
		try
		{
			// The API is shut down before the subscriptions are released. Shutdown failures are
			// only reported, so the rest of the cleanup still runs.
			MicroPlatformApiManager.shutdown();
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Chart News Service - disconnect from API");
		}

		this.subscriptions.release();

		// Stop observing access token changes
		TokenManager manager = ProviderRegistry.getInstance().getProvider("primary");
		if (manager != null)
			manager.removeListener(this);

		// The token listener is removed before the log is cleared, because onTokenChanged writes
		// to the log. After this, getLog returns null.
		this.log = null;

		super.release();
	}

	/**
	 * Listener for access token changes.
	 */
	@Override
	public void onTokenChanged(JwtToken token)
	{
		// The renewed token goes straight to the API, and no new properties are built.
		MicroPlatformApiManager.renewToken(token.getAccessToken());
		log.info("Access token refreshed");
	}

	/**
	 * Registers for news.
	 * In case something went wrong, an error is reported to log, and null is returned.
	 * <p>Registering for news for a particular request means that a subscription for new items to
	 * the news service API is created, and that all existing items are returned immediately.
	 * Later, whenever a new news item appears, it is sent to the subscribers via the listener.
	 *
	 * @param request The request for news.
	 * @param listener The news listener.
	 * @return List of items (null if an error occurred).
	 */
	public ObjectList register(NewsRequest request, NewsListener2 listener)
	{
		// Read the request parameters (symbol)
		String symbol = request.getSymbol();
		log.info("SRV register: " + symbol);

		// This stays null if any step throws, including the subscription, so items already read
		// are dropped in that case.
		ObjectList result = null;
		try
		{
			// Create the paging parameters
			Integer pageIndex = 0;
			// Only the first page is read, so at most 100 existing items are returned.
			Integer pageSize = 100;

			// Sorting order of the returned entries
			List<NewsProtos.SortOrder> sortOrder = null;

			// Search parameters
			Timestamp releasedBefore = null;
			Timestamp releasedAfter = null;
			String headline = null;
			NewsProtos.SearchOption headlineSearch = null;
			List<String> categories = null;
			String categorySearch = null;
			List<String> bucketIds = null;

			// Set the request for the particular symbol only
			NewsProtos.MarketData data = NewsProtos.MarketData
					.newBuilder()
					.setType(NewsProtos.MarketDataType.SYMBOL)
					.setValue(symbol)
					.build();

			log.info("SRV news page:");
			log.info(" - pageIndex: " + pageIndex);
			log.info(" - pageSize: " + pageSize);
			log.info(" - marketData: SYMBOL=" + symbol);

			// Read the results from the API
			NewsApi api = MicroPlatformApiManager.getNewsApi();
			NewsProtos.GetNewsEventPageResponse response = api.getNewsPage(
					NewsPageQuery
					.newBuilder()
					.pageIndex(pageIndex)
					.pageSize(pageSize)
					.sortOrders(sortOrder)
					.releasedBefore(releasedBefore)
					.releasedAfter(releasedAfter)
					.headline(headline)
					.headlineSearchOption(headlineSearch)
					.hasCategories(categories)
					.marketData(data)
					.filterValues(bucketIds)
					.build());

			// Convert the items and add them to the list
			int count = response.getContentCount();
			result = new ObjectList(count);
			log.info("SRV page items: " + count);

			int index = 0;
			for (NewsProtos.NewsEvent event : response.getContentList())
			{
				NewsItem item = convertEvent(request, event);
				result.add(item);
				log.info(" - item[" + index++ + "]: " + item.getTitle());
			}

			// Prepare response descriptor (the set of parameters required for providing notifications of new items)
			NewsSubscription subs = new NewsSubscription(this, request, listener);

			// Create the filter
			Map<NewsProtos.MarketDataType, String> filter = new HashMap<>(1);
			filter.put(NewsProtos.MarketDataType.SYMBOL, symbol);

			log.info("SRV subscribe:");
			log.info(" - filter: SYMBOL=" + symbol);

			// Add the subscription to the news service
			QstMicroPlatformProtos.SubscribeResponse subsResponse = api.subscribeToNews(filter, subs);
			if (subsResponse.getStatus() == QstMicroPlatformProtos.Status.OK)
			{
				// We have a new subscription
				long id = subsResponse.getSubscriptionId();

				SubscribeResult result2 = new SubscribeResult(this, id);
				// The result is attached before the subscription is stored, so unregister always
				// finds a result to inspect.
				subs.setResult(result2);
				log.info("SRV subscription:" + id);
			}
			else
			{
				// Error occurred. Report the error and set the response
				String error = subsResponse.getError();
				SubscribeResult result2 = new SubscribeResult(this, error);
				subs.setResult(result2);
				log.logError("SRV error: " + error);
			}

			// Failed subscriptions are stored too. This lets unregister find them and log their
			// error instead of calling the broker.
			this.subscriptions.add(subs);
		}
		catch (Throwable e)
		{
			// Report the caught error
			ErrorReporter.report(e, getClass(), "Chart News Service API - register: " + request.getSymbol());
			log.logException("SRV register", e, "register: " + request.getSymbol());
		}

		return result;
	}

	/**
	 * Removes a previously made registration
	 *
	 * @param request The request.
	 * @param listener The listener.
	 * @see #register(NewsRequest, NewsListener2)
	 */
	public void unregister(NewsRequest request, NewsListener2 listener)
	{
		String symbol = request.getSymbol();
		log.info("SRV unregister: " + symbol);

		try
		{
			// Locate the subscription
			NewsSubscription subs = null;
			synchronized (this.subscriptions)
			{
				for (NewsSubscription s : (Iterable<NewsSubscription>) this.subscriptions)
				{
					// Matching is by identity, so unregister must receive the same request and
					// listener instances that were passed to register.
					if (s.getRequest() == request && s.getListener() == listener)
					{
						subs = s;
						break;
					}
				}
			}

			// Unregister from the news service
			if (subs != null)
			{
				// Get the bridge
				SubscribeResult result = subs.getResult();
				// Only successful subscriptions have a broker ID to cancel.
				if (result.isSuccess())
				{
					// We need to unsubscribe from the broker
					log.info("SRV unsubscribe:");
					log.info(" - filter: SYMBOL=" + symbol);

					// Unregister from broker
					NewsApi newsService = MicroPlatformApiManager.getNewsApi();
					newsService.unsubscribeFromNews(result.getSubscriptionId());
				}
				else
				{
					// The subscription failed: report the error
					log.logError("SRV error: " + result.getError());
				}
			}
			else
			{
				// No such bridge. Report error
				log.logError("SRV error: cannot find a bridge for this descriptor");
			}
		}
		catch (Throwable e)
		{
			// Report the caught error
			ErrorReporter.report(e, getClass(), "Chart News Service API - unregister: " + request.getSymbol());
			log.logException("SRV unregister", e, "unregister: " + request.getSymbol());
		}
	}

	/**
	 * Converts a news event from the news service protocol to {@code NewsItem}.
	 *
	 * @param request The news request.
	 * @param event News event from the news service protocol.
	 * @return The converted object.
	 */
	private NewsItem convertEvent(NewsRequest request, NewsProtos.NewsEvent event)
	{
		// Convert integral values
		long id = event.getId();
		// Seconds become milliseconds and the nanosecond part is dropped; for example, 90 s and
		// 500000000 ns give 90000.
		long released = 1000 * event.getReleasedAt().getSeconds();

		// Convert text properties
		String title = event.getHeadline().trim();
		String source = event.getSource().getName().trim();
		String link = event.getSourceLink();
		String text = event.getContent();
		String trackingId = event.getTrackId();

		// Convert content type
		ContentKind ct = convertContentType(event.getContentType());

		// Extract all the additional parameters from the event
		HashMap<String, String> props = new HashMap<>();
		// Protobuf getAllFields lists only fields that are set, so fields left at their default
		// value do not appear in props.
		Map<FieldDescriptor, Object> fieldMap = event.getAllFields();
		if (fieldMap != null)
		{
			for (Map.Entry<FieldDescriptor, Object> entry : fieldMap.entrySet())
			{
				FieldDescriptor key = entry.getKey();
				Object value = entry.getValue();
				// Keys are the field descriptor's name text, and values are their toString form.
				props.put(key.toString(), value.toString());
			}
		}

		// Generate the item
		NewsItem item = new NewsItem(request, id, title, source, released, ct, text, link, trackingId, props);
		return item;
	}

	/**
	 * Converts the content type from the service protocol.
	 *
	 * @param ct Input content type.
	 * @return Converted content type.
	 */
	private ContentKind convertContentType(NewsProtos.ContentType ct)
	{
		// Convert the content type
		ContentKind ckd = ContentKind.UNKNOWN;
		// Any value not matched below, including UNRECOGNIZED, stays UNKNOWN.
		if (ct == NewsProtos.ContentType.CONTENT_TYPE_UNSPECIFIED)
			ckd = ContentKind.UNSPECIFIED;
		else if (ct == NewsProtos.ContentType.FILE)
			ckd = ContentKind.FILE;
		else if (ct == NewsProtos.ContentType.HTML)
			ckd = ContentKind.HTML;
		else if (ct == NewsProtos.ContentType.TEXT)
			ckd = ContentKind.TEXT;
		else if (ct == NewsProtos.ContentType.TEXT_AND_FILE)
			ckd = ContentKind.TEXT_AND_FILE;
		else if (ct == NewsProtos.ContentType.UNRECOGNIZED)
			ckd = ContentKind.UNKNOWN;

		return ckd;
	}

	/**
	 * Converts a news message from the news service protocol to {@code NewsItem}.
	 *
	 * @param request The news request.
	 * @param event News message from the news service protocol.
	 * @return The converted object.
	 */
	NewsItem convertMessage(NewsRequest request, NewsProtos.AsyncNewsEventsMessage event)
	{
		// Create the sub item
		NewsItem item = convertEvent(request, event.getEvents(0));
		return item;
	}

	/**
	 * Downloads the news content of the item.
	 * Depending on the content type, the result holds the text, the HTML, a downloaded file,
	 * or the text together with a downloaded file.
	 *
	 * @param item News item to load.
	 * @return The loaded content, or a result with an error message.
	 */
	public LoadResult load(NewsItem item)
	{
		this.log.info("SRV load: " + item);

		LoadResult result = null;
		try
		{
			long id = item.getStartTime();

			// Send the request
			NewsApi newsService = MicroPlatformApiManager.getNewsApi();
			NewsProtos.GetNewsEventResponse response = newsService.getNewsEvent(id);

			// Get the content type
			NewsProtos.NewsEvent newsEvent = response.getEvent();
			ContentKind ct = convertContentType(newsEvent.getContentType());

			// Content type = .TEXT
			// In this case, we simply take the text
			if (ct == ContentKind.TEXT)
			{
				String s = newsEvent.getContent();
				this.log.info("SRV loaded text: " + s);

				// Convert to result
				NewsContent ref = new NewsContent(ct);
				ref.setText(s);
				result = new LoadResult(ref);
			}
			// Content type = .HTML
			// In this case, we simply take the HTML
			else if (ct == ContentKind.HTML)
			{
				String s = newsEvent.getContent();
				this.log.info("SRV loaded html: " + s);

				// Convert to result
				NewsContent ref = new NewsContent(ct);
				ref.setHtml(s);
				result = new LoadResult(ref);
			}
			// Content type = .FILE
			// In this case, we pick one attachment and download it
			else if (ct == ContentKind.FILE)
			{
				// Pick the file to download
				NewsProtos.NewsFileMetadata fileData = pickAttachment(newsEvent);
				// When there is no attachment, result stays null and the caller gets the "Unknown
				// content type" error.
				if (fileData != null)
				{
					// Download the file
					File file = downloadFile(fileData);

					// In case of success, return it
					if (file != null)
					{
						this.log.info("SRV loaded file: " + fileData.getName());

						NewsContent ref = new NewsContent(ct);
						ref.setFile(file);
						result = new LoadResult(ref);
					}
					else
					{
						this.log.info("SRV could not load file: " + fileData.getName());
						result = new LoadResult("Cannot download the file: " + fileData.getName());
					}
				}
			}
			// Content type = .TEXT_AND_FILE
			// In this case, we first take the text. Then again, we pick the file to download
			else if (ct == ContentKind.TEXT_AND_FILE)
			{
				// The text is returned even if the attachment is missing or fails to download. In
				// that case no file is set.
				String s = newsEvent.getContent();

				// Create the result object
				NewsContent ref = new NewsContent(ct);
				ref.setText(s);
				this.log.info("SRV loaded text: " + s);

				// Pick the file to download
				NewsProtos.NewsFileMetadata fileData = pickAttachment(newsEvent);
				if (fileData != null)
				{
					// Download the file
					File file = downloadFile(fileData);

					// In case of success, return it
					if (file != null)
					{
						this.log.info("SRV loaded file: " + fileData.getName());
						ref.setFile(file);
					}
					else
					{
						this.log.info("SRV could not load file: " + fileData.getName());
					}
				}

				// Return the result
				result = new LoadResult(ref);
			}

			// This catches both unhandled content kinds and FILE events without attachments.
			if (result == null)
			{
				this.log.logError("Unknown content type");
				result = new LoadResult("Unknown content type");
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "Chart News Service API - load: " + item);
			this.log.logException("SRV load", e, "load: " + item);

			// Errors are returned as a result rather than thrown, so callers always get a non-null
			// LoadResult.
			result = new LoadResult("Exception: " + e.getMessage());
		}

		return result;
	}

	/**
	 * Returns the log.
	 * @return The log.
	 */
	final NewsLog getLog() {
		return this.log;
	}

	/**
	 * Picks one attachment for downloading.
	 * <p>The method selects the attachment as follows:
	 * <ul>
	 * <li>priority is given to PDF attachments (in case there is one)
	 * <li>otherwise, attachments in TXT format are used
	 * <li>if there are attachments in other formats only, the first one is used
	 * </ul>
	 *
	 * @param event The news event.
	 * @return Attachment metadata. Null if there are no attachments.
	 */
	private NewsProtos.NewsFileMetadata pickAttachment(NewsProtos.NewsEvent event)
	{
		// Check for PDFs or TXT in the files
		int pdfIndex = -1;
		int txtIndex = -1;
		for (int i = 0; i < event.getAttachmentsCount(); i++)
		{
			String name = event.getAttachments(i).getName();
			if (name.endsWith(".pdf"))
			{
				pdfIndex = i;
			}
			else if (name.endsWith(".txt"))
			{
				txtIndex = i;
			}
		}

		// Pick one
		NewsProtos.NewsFileMetadata fileData = null;
		if (pdfIndex >= 0)
			fileData = event.getAttachments(pdfIndex);
		else if (txtIndex >= 0)
			fileData = event.getAttachments(txtIndex);
		else if (event.getAttachmentsCount() > 0)
			fileData = event.getAttachments(0);

		return fileData;
	}

	/**
	 * Downloads the file pointed by the argument.
	 *
	 * @param fileData The file information.
	 * @return Loaded file. Null if something went wrong.
	 */
	private File downloadFile(NewsProtos.NewsFileMetadata fileData)
	{
		// Get the file URL and save the file
		File file = null;
		try
		{
			// The file URL is provided by the server via a protocol request
			NewsApi newsService = MicroPlatformApiManager.getNewsApi();
			String fileName = fileData.getName();
			String bucketLink = fileData.getBucketLink();

			// Get the URL and save it
			String linkStr = newsService.getSharedLink(bucketLink).getSharedLink();
			URL link = new URL(linkStr);
			file = saveToFile(link, fileName);
		}
		catch (Throwable e)
		{
			// Report the caught error
			ErrorReporter.report(e, getClass(), "Chart News Service API - download file: " + fileData.getName());
			// Errors are reported here and turned into null, which load treats as a failed
			// download.
			log.logException("SRV load", e, "download file: " + fileData.getName());
		}

		return file;
	}

	/**
	 * Loads the file from the URL and saves it in the current directory.
	 *
	 * @param link The link to download.
	 * @param fileName File name to use.
	 * @return The stored file (can be null if a problem occurred).
	 */
	private File saveToFile(URL link, String fileName)
	{
		// Create the name of the file to write to
		String directory = String.valueOf(LogManager2.getInstance().getCurrentDirectory());
		StringBuilder nameTmp = StringBuilderPool.borrow();
		nameTmp.append(directory);
		nameTmp.append(File.separatorChar);
		// The timestamp prefix keeps repeated downloads of the same attachment name from
		// overwriting each other.
		nameTmp.append(Timestamps.currentTimestamp());
		nameTmp.append('_');
		nameTmp.append(fileName);
		// The text is taken before the builder goes back to the pool, since the builder must not
		// be used after recycle.
		String finalName = nameTmp.toString();
		StringBuilderPool.recycle(nameTmp);

		// The file must be placed directly in the target directory
		if (!isDirectlyInFolder(directory + File.separatorChar, finalName))
		{
			this.log.logError("SRV error: invalid file name: " + fileName);
			return null;
		}

		// Copy the data to the file
		boolean success = false;
		try (
				BufferedInputStream in = new BufferedInputStream(link.openStream());
				FileOutputStream out = new FileOutputStream(finalName))
		{
			// Open and read the data
			final int b_length = 1024;
			byte data[] = new byte[b_length];
			int count;
			// read may return fewer bytes than the buffer holds, so only count bytes are written.
			// The value -1 marks the end of the stream.
			while ((count = in.read(data, 0, b_length)) != -1)
			{
				out.write(data, 0, count);
			}

			// The whole stream was copied
			success = true;
		}
		catch (Throwable e)
		{
			// Report the caught error
			ErrorReporter.report(e, getClass(), "Chart News Service API - download file: " + fileName);
			this.log.logException("SRV load", e, "download file: " + fileName);
		}

		// In case of success, return the file
		if (success)
		{
			File file = new File(finalName);
			return file;
		}

		return null;
	}

	/**
	 * Checks whether the file path denotes a file located directly in the given folder.
	 *
	 * @param folder The folder.
	 * @param filePath The file path.
	 * @return True if the file is located directly in the folder.
	 */
	private static boolean isDirectlyInFolder(String folder, String filePath)
	{
		try
		{
			// Normalizing removes "." and ".." parts, and a trailing separator on the folder does
			// not affect equality.
			Path base = Paths.get(folder).toAbsolutePath().normalize();
			Path target = Paths.get(filePath).toAbsolutePath().normalize();
			return base.equals(target.getParent());
		}
		catch (InvalidPathException e)
		{
			// Names the platform cannot parse as a path are treated as outside the folder.
			return false;
		}
	}
}
