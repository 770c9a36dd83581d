/*
 * Connects to the news platform on a background thread, fetches one page of headlines and streams
 * them into the panel's output area. fetchNews runs from doInBackground and hands each line to
 * publish, and process appends the batched lines on the event thread. done then reads the static
 * connected flag to post the final status through finishLoading.
 */
package CVS.test;

import com.quicksuitetrading.microplatform.clientlib.MicroPlatformApiManager;
import com.quicksuitetrading.microplatform.clientlib.exceptions.QstPlatformApiException;
import com.quicksuitetrading.microplatform.clientlib.news.NewsApi;
import com.quicksuitetrading.microplatform.clientlib.news.NewsPageQuery;
import com.quicksuitetrading.microplatform.clientlib.properties.ApiProperties;
import com.quicksuitetrading.microplatform.protos.NewsProtos.GetSharedLinkResponse;
import com.quicksuitetrading.microplatform.protos.NewsProtos.NewsEvent;
import com.quicksuitetrading.microplatform.protos.NewsProtos.NewsFileMetadata;

import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingWorker;

class NewsLoadWorker extends SwingWorker<Void, String> {
    final NewsTestPanel panel;

    NewsLoadWorker(NewsTestPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    protected Void fetchNews() {
        // The properties are built from the host that the panel read from its config file, so
        // loadConfig must already have run.
        ApiProperties config = ApiProperties.builder().uri(panel.hostName).maxContentLength(8000).heartbeatInterval(Duration.ofMinutes(1L)).requestTimeout(Duration.ofSeconds(10L)).authToken("...").reconnectMaxAttempts(3).build();

        try {
            MicroPlatformApiManager.init(config);
            // The flag is set as soon as init succeeds, so done reports a connection even if the
            // page request below later fails.
            NewsTestPanel.connected = true;
            NewsApi newsApi = MicroPlatformApiManager.getNewsApi();
            List categories = Arrays.asList("DowJonesCategory");
            // Requests only the first page, 10 items, filtered to the Dow Jones category. The
            // other criteria are left null.
            Iterator iterator = newsApi.getNewsPage(NewsPageQuery.newBuilder().pageIndex(0).pageSize(10).sortOrders(null).releasedBefore(null).releasedAfter(null).headline(null).headlineSearchOption(null).hasCategories(categories).marketData(null).filterValues(null).build()).getContentList().iterator();

            while(iterator.hasNext()) {
                NewsEvent event = (NewsEvent)iterator.next();
                // Headlines already end in a newline and process adds another, so each headline is
                // followed by a blank line.
                this.publish(new String[]{event.getHeadline() + "\n"});
                // Only the first attachment is used, and each one costs an extra shared-link
                // request.
                if (event.getAttachmentsCount() > 0) {
                    NewsFileMetadata attachment = event.getAttachments(0);
                    String bucketLink = attachment.getBucketLink();
                    GetSharedLinkResponse sharedLink = MicroPlatformApiManager.getNewsApi().getSharedLink(bucketLink);
                    this.publish(new String[]{"Shared Link: " + sharedLink.getSharedLink()});
                    this.publish(new String[]{"Source Link: " + attachment.getSourceLink()});
                }
            }
        } catch (QstPlatformApiException e) {
            // Only QstPlatformApiException is caught here. Anything else ends the background work
            // and goes straight to done.
            this.publish(new String[]{"[FAIL] Error: " + e.getMessage()});
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void process(List<String> lines) {
        // Several publish calls may arrive together in one list, and each entry becomes its own
        // line.
        Iterator<String> iterator = lines.iterator();

        while(iterator.hasNext()) {
            String line = iterator.next();
            this.panel.outputArea.append(line + "\n");
        }

    }

    @Override
    protected void done() {
        // Runs on the event thread after the background work ends, whether it failed or not.
        if (NewsTestPanel.connected) {
            this.panel.finishLoading("[OK] Connected to news!");
        } else {
            this.panel.finishLoading("[FAIL] Failed to connect.");
        }

    }

    @Override
    protected Void doInBackground() {
        return this.fetchNews();
    }
}
