// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP and from files but renders nothing and runs no script.
package com.teamdev.jxbrowser.navigation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.NetError;

/**
 * Loads pages of a browser with an HTTP GET, following redirects as a browser does (also from an
 * https page to an http one). A loaded page becomes the browser's main frame, the
 * InjectJsCallback is called with it, and NavigationFinished observers are told how the load ended;
 * a load that fails leaves an empty page of that address as the main frame, as a browser shows its
 * error page.
 */
public class Navigation {
    private final Browser browser;
    private final HttpClient client;
    private volatile Frame frame;
    private volatile CompletableFuture<?> loading = CompletableFuture.completedFuture(null);

    public Navigation(Browser browser) {
        this.browser = browser;
        this.client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS)
                .cookieHandler(browser.engine().cookieStore()).build();
    }

    /** The frame of the last page loaded, or null. */
    public Frame frame() {
        return frame;
    }

    public boolean isLoading() {
        return !loading.isDone();
    }

    public <E> void on(Class<E> type, Consumer<? super E> observer) {
        browser.on(type, observer);
    }

    /** Starts loading and returns at once. */
    public void loadUrl(String url) {
        loadUrl(LoadUrlParams.newBuilder(url).build());
    }

    /** Starts loading with the extra headers and post data of the parameters, and returns at once; a file: page is read from its file. */
    public void loadUrl(LoadUrlParams params) {
        String url = params.url();
        if (url.startsWith("file:")) {
            loading = CompletableFuture.supplyAsync(() -> readFile(url))
                    .handle((body, error) -> finish(url, body, error));
            return;
        }
        loading = client.sendAsync(request(params, null), HttpResponse.BodyHandlers.ofString())
                .handle((response, error) -> finish(url, response == null ? null : response.body(), error));
    }

    private static String readFile(String url) {
        try {
            return Files.readString(Path.of(URI.create(url)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads and waits; throws TimeoutException past the timeout, NavigationException when the load fails. */
    public void loadUrlAndWait(String url, Duration timeout) {
        HttpResponse<String> response = null;
        Throwable error = null;
        try {
            response = client.send(request(LoadUrlParams.newBuilder(url).build(), timeout), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            error = e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            error = e;
        }
        NetError result = finish(url, response == null ? null : response.body(), error);
        if (error instanceof HttpTimeoutException) throw new TimeoutException("no answer in " + timeout + ": " + url);
        if (result != NetError.OK) throw new NavigationException(result, url);
    }

    private HttpRequest request(LoadUrlParams params, Duration timeout) {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(params.url()));
        if (params.postData() == null) {
            b.GET();
        } else {
            b.header("Content-Type", "application/x-www-form-urlencoded");
            b.POST(HttpRequest.BodyPublishers.ofString(params.postData()));
        }
        for (HttpHeader h : params.extraHeaders()) b.header(h.name(), h.value());
        String agent = browser.userAgent();
        if (agent != null) b.header("User-Agent", agent);
        if (timeout != null) b.timeout(timeout);
        return b.build();
    }

    private NetError finish(String url, String body, Throwable error) {
        if (error instanceof ExecutionException || error instanceof java.util.concurrent.CompletionException) error = error.getCause();
        NetError result = error == null ? NetError.OK
                : error instanceof HttpTimeoutException ? NetError.CONNECTION_TIMED_OUT : NetError.ABORTED;
        Frame loaded = new Frame(url, body == null ? "" : body);
        frame = loaded;
        if (body != null) {
            InjectJsCallback inject = browser.get(InjectJsCallback.class);
            if (inject != null) inject.on(new InjectJsCallback.Params(loaded));
        }
        browser.fire(new NavigationFinished(url, result));
        return result;
    }
}
