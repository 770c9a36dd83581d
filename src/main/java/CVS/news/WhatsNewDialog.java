/*
 * Popup that shows a URL in a WhatsNewBody above a single Ok button and closes when Ok is pressed.
 * The constructor builds the body and button pane, lays them out, then sizes the window to 850 by
 * 1100, capped by the screen. A DialogResizeListener attached to the body calls patchSize after
 * each page load, nudging the popup bounds to force a relayout. destroy detaches and destroys the
 * body and buttons before the superclass cleanup.
 */
package CVS.news;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.window.WindowContent;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.BorderFactory;

class WhatsNewDialog extends PopupContent {
	private DialogResizeListener listener;
	private WhatsNewBody body;
	private OkPane buttons;

	public WhatsNewDialog(URL url) {
		super();
		setTitle(Messages.getMessage("General", "id_whatsnew_title"));
		setWindowType(2);

		setup(url);
		buildLayout();

		setDialogSize(computeDialogSize());
		setResizable(true);
	}

	private void setup(URL url) {
		listener = new DialogResizeListener(this);
		body = new WhatsNewBody();
		// The listener is added before loadUrl, so it is registered (or queued) ahead of the URL.
		body.addListener(listener);
		body.loadUrl(url);

		buttons = new OkPane(0);
		buttons.addListener(getActionListener());

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		FontMetrics fm = FallbackFont.getMetrics(font);
		int w = (int) SwingUtils2.linearScale(185.0, 465.0, font.getSize());
		// Height is the font line height plus 14, but at least 40; for example, a 20-pixel line
		// gives 40 and a 30-pixel line gives 44.
		int h = Math.max(fm.getHeight() + 14, 40);
		buttons.addButton("Ok", w, h);

		setBackground(Color.WHITE);
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}

		body.removeListener(listener);
		body.destroy();
		// Clearing the field after removal means the listener is no longer referenced by the
		// dialog.
		listener = null;

		buttons.removeListener(getActionListener());
		buttons.destroy();

		super.destroy();
	}

	private void buildLayout() {
		setLayout(new BorderLayout(10, 10));
		add(body, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	}

	final void patchSize() {
		try {
			WindowContent content = getPopup();
			final Rectangle r = content.getBounds();

			// grow by one pixel, then restore the bounds later, to force a relayout
			content.setBounds(r.x, r.y, r.width + 1, r.height);
			SwingUtils.invokeLater(() -> content.setBounds(r.x, r.y, r.width, r.height));
		}
		catch (Exception ex) {
			ErrorReporter.report(ex, this.getClass(), "Whats New dialog - Resize patch");
		}
	}

	private Dimension computeDialogSize() {
		Dimension dme = new Dimension(850, 1100);
		try {
			GraphicsConfiguration gc = getGraphicsConfiguration();
			ScreenHelper helper = ScreenHelper.getInstance();
			Dimension screen = helper.getScreenSize(gc);

			// The caps are 85% of screen width and 80% of screen height, using integer division;
			// for example, a 1920x1080 screen gives 1632x864, so only the height drops, to 864.
			int maxW = (screen.width * 85) / 100;
			int maxH = (screen.height * 80) / 100;

			if (dme.width > maxW) {
				dme.width = maxW;
			}
			if (dme.height > maxH) {
				dme.height = maxH;
			}
		}
		catch (Throwable t) {
			// A failure before the capping steps leaves the 850x1100 default in place.
			ErrorReporter.report(t, this.getClass(), "Whats New dialog - compute dialog size");
		}
		return dme;
	}

	@Override
	protected void onCommand(String command) {
		// Any other command goes to the superclass handler.
		if ("Ok".equals(command)) { // accept dialog
			requestClose();
		}
		else {
			super.onCommand(command);
		}
	}
}
