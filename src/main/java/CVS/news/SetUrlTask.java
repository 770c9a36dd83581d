package CVS.news;

import CVS.util.RunnableTask;

import java.net.URL;
import java.util.Objects;

/**
 * Holds a URL set before the browser existed. setBrowserUrl ignores it if the browser is still null
 * when this runs.
 */
class SetUrlTask extends RunnableTask {
	final URL url;
	final WhatsNewBody body;

	SetUrlTask(WhatsNewBody body, URL url) {
		super();
		this.url = url;
		Objects.requireNonNull(body);
		this.body = body;
	}

	@Override
	protected void execute() {
		body.setBrowserUrl(url);
	}
}
