/*
 * Builds and shows the live chat window for a LiveChatInvoker. It creates an embedded browser,
 * deletes cookies for the chat sites when that browser closes, and exposes a JsBridge to page
 * scripts. It then stores the frame on the invoker, adds the session hash as a query parameter and
 * loads the invoker's chat URL.
 */
package CVS.util;

import CVS.i18n.Messages;
import CVS.web_support.WebBrowser.Browsers.BrowserImplFactory;
import CVS.web_support.WebBrowser.Browsers.CVSBrowserFrame;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;

import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosing;
import com.teamdev.jxbrowser.js.JsObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

class LiveChatWindowTask extends RunnableTask {

	final LiveChatInvoker owner;

	LiveChatWindowTask(LiveChatInvoker owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute() {

		final IBrowserImpl impl = BrowserImplFactory.createSupportedBrowserImpl(false, "LiveChatInvoker.java");

		// Clearing these cookies on close means the next window does not reuse the previous chat
		// session's cookies.
		impl.getInternalBrowser().on(BrowserClosing.class, closing -> {

			impl.getInternalBrowser().engine().cookieStore().cookies("https://portal.example").forEach(cookie -> {
				impl.getInternalBrowser().engine().cookieStore().delete(cookie);
			});

			impl.getInternalBrowser().engine().cookieStore().cookies("https://www.hubspot.com").forEach(cookie -> {
				impl.getInternalBrowser().engine().cookieStore().delete(cookie);
			});

			impl.getInternalBrowser().engine().cookieStore().cookies("https://app.hubspot.com").forEach(cookie -> {
				impl.getInternalBrowser().engine().cookieStore().delete(cookie);
			});
		});

		// Runs for every frame that is ready for script injection, so each loaded page and frame
		// gets window.java before proceeding.
		impl.getInternalBrowser().set(InjectJsCallback.class, (InjectJsCallback.Params params) -> {
			JsObject jsObject = (JsObject) params.frame().executeJavaScript("window");

			// Use the putProperty method to insert a custom object
			// that will be accessible within the web page
			jsObject.putProperty("java", new JsBridge(owner));

			return InjectJsCallback.Response.proceed();
		});

		// Stored on the invoker before loading, so a later show() finds this frame and raises it
		// instead of building another.
		owner.browserFrame = new CVSBrowserFrame(impl, false);
		owner.browserFrame.setComponentSize(747, 600);
		owner.browserFrame.setTitle(Messages.getMessage("MenuItems", "live_help"));

		try {

			// Old parameters are cleared so only this window's session_hash is sent; a null hash
			// sends none.
			owner.browserFrame.getQueryParameters().clearParameters();
			String sessionHashValue = owner.getSessionHash();

			if (sessionHashValue != null) {
				owner.browserFrame.getQueryParameters().setParameter("session_hash", sessionHashValue);
			}

			owner.browserFrame.setURL(new URL(owner.chatUrl));
		} catch (MalformedURLException e) {

			// A bad chat URL is only printed, and the frame is still shown.
			e.printStackTrace();
		}

		owner.browserFrame.show();

	}

}
