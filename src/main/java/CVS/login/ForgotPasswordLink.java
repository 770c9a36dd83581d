/*
 * Draws a clickable text link that, once the user confirms, opens a small browser window for
 * resetting the password. ForgotPasswordMouseHandler forwards mouse events to showHover,
 * hideHover, showPressed, hidePressed and openForgotPasswordPage. These set the hovered and
 * pressed flags that paintComponent reads, or run the request. The link's size follows its text
 * and font through updateSize, which is called again whenever either changes. The user name and
 * firm ID are read from the CredentialsSource at click time, so they reflect what the login form
 * holds at that moment.
 */
package CVS.login;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.i18n.Messages;
import CVS.util.BrowserHelper;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.FrameConstrainedBrowserDescriptor;
import CVS.web_support.WebBrowser.CVSHTTPParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

/**
 * The link provide the user with the ability to initiate request of the new password.
 */

public
class ForgotPasswordLink extends ComponentPanel {
	/**
	 * Component that the confirmation dialog and the browser window are shown over; release clears
	 * it.
	 */
	private Component parent;
	private CredentialsSource credentials;
	private ForgotPasswordMouseHandler mouseHandler;
	/**
	 * Set by the mouse handler: hovered switches the text to hoverColor, and pressed shifts it one
	 * pixel right and down.
	 */
	private boolean hovered, pressed;
	private String text;
	/**
	 * Font used for measuring and drawing the text; setFont passes any new font through
	 * FontFactory with STYLE_PLAIN.
	 */
	private Font font;
	private Color hoverColor, linkColor;

	/**
	 * Constructor
	 * @param parent - the parent component.
	 * @param credentials - the login credentials adapter.
	 */
	
	public ForgotPasswordLink (final Component parent, final CredentialsSource credentials)  {
		super ();
		this.parent = parent;
		this.credentials = credentials;
		font = FontFactory.getDefaultFontByStyle (FontStyle.STYLE_PLAIN);
		hoverColor = Color.BLACK;
		linkColor = new Color (11, 90, 160);
		text = Messages.getMessage ("General", "id_login_forgot_password");
		setOpaque (false);
		// Font and text must be set before this call, because updateSize does nothing while either
		// is null.
		updateSize ();
		// One handler instance serves as both the mouse listener and the motion listener.
		mouseHandler = new ForgotPasswordMouseHandler (this);
		addMouseListener (mouseHandler);
		addMouseMotionListener (mouseHandler);
		return;
	}
	
	@Override
	public void release () {
		if (canClose ()) return;
		// Both listeners are removed so that later mouse events no longer reach this link.
		removeMouseListener (mouseHandler);
		removeMouseMotionListener (mouseHandler);
		parent = null;
		credentials = null;
		super.release ();
		return;
	}
	
	@Override
	public void setFont (final Font font) {
		super.setFont (font);
		// The link keeps its own plain-style font derived from the given one, and updateSize
		// measures the text again with it.
		this.font = FontFactory.deriveFontByStyle (font, FontStyle.STYLE_PLAIN);
		updateSize ();
		return;
	}

	public void refreshText () {
		// Reloads the text from the message catalog and remeasures it, so the link shows the
		// current message.
		text = Messages.getMessage ("General", "id_login_forgot_password");
		updateSize ();
		return;
	}

	@Override
	protected void paintComponent (final Graphics g0) {
		super.paintComponent (g0);
		try {
			int deltaX = 0;
			int deltaY = 0;
			final int width = getWidth ();
			final int height = getHeight ();
			final Color background = getForeground ();
			int stringWidth, stringHeight, textX, textY;
			if (pressed) {
				deltaX++;
				deltaY++;
			}
			Color textColor;
			if (hovered) {
				textColor = hoverColor;
			}else {
				textColor = linkColor;
			}
			final String text = this.text;
			final Font font = this.font;
			final FontMetrics fm = getFontMetrics (font);
			stringWidth = fm.stringWidth (text);
			stringHeight = fm.getAscent ();
			// Centers the text, with the y value as the baseline: for width 120, text 100 wide,
			// height 20 and ascent 12, it draws at (10, 16), or at (11, 17) while pressed.
			textX = deltaX + (width - stringWidth) / 2;
			textY = deltaY + (height + stringHeight) / 2;
			g0.setFont (font);
			g0.setColor (textColor);
			final RenderingHintsCache renderingHintsCache = RenderingHintsCache.getInstance ();
			final Graphics2D g = (Graphics2D)g0;
			// The current hints are saved and restored after drawing, so the shared Graphics
			// leaves with the hints it came with.
			final Map<RenderingHints.Key,Object> oldHints = renderingHintsCache.getHints (g);
			renderingHintsCache.setHints (g, renderingHintsCache.getDesktopHints ());
			g.drawString (text, textX, textY);
			renderingHintsCache.setHints (g, oldHints);
		} catch (final Throwable t) {
			// Painting errors are reported and swallowed, not thrown.
			ErrorReporter.report (t, getClass (), "Login - forgot password - paint");
		}
		return;
	}

	final
	void showHover () {
		// The tooltip repeats the link's own message.
		setToolTipText (Messages.getMessage ("General", "id_login_forgot_password"));
		hovered = true;
		repaint ();
		return;
	}

	final
	void hideHover () {
		hovered = false;
		repaint ();
		return;
	}
	
	final
	void showPressed () {
		pressed = true;
		repaint ();
		return;
	}
	
	final
	void hidePressed () {
		pressed = false;
		repaint ();
		return;		
	}
	
	final
	void openForgotPasswordPage () {
		try {			
			ConfirmationDialog cd = new ConfirmationDialog (
					Messages.getMessage ("General", "id_login_forgot_password_confirmation")
					, Messages.getMessage ("General", "Yes")
					, Messages.getMessage ("General", "No"));
			cd.setTitle (Messages.getMessage ("General", "id_settings_password"));
			cd.showPopupOnTop (parent, true);
			// The answer is read before the dialog is released; any answer other than Yes ends the
			// method here.
			boolean confirmation = cd.wasConfirmed ();
			cd.release ();
			if (! confirmation)
				return;
			final String userName = credentials.getUsername ();
			// A missing or empty user name stops the request with an error alert; the firm ID is
			// not checked and is passed on as it is.
			if ((userName == null) || (userName.isEmpty ())) {
				final MessageWindow alert = new MessageWindow (
						Messages.getMessage ("General", "id_login_no_username")
						, MessageWindow.errorLevel);
				alert.showPopupTitled (this, Messages.getMessage ("General", "id_login"), true);
				alert.release ();
				return;
			}
			final String firm = credentials.getFirmId ();
			final String url = "https://portal.example/subscriptions/mpass";
			// The browser window opens with no address bar or browser controls and is limited by a
			// FrameConstrainedBrowserDescriptor.
			final FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor ();
			descriptor.enableAddressBar (false);
			descriptor.enableBrowserControls (false);
			descriptor.setUrlString (url);
			final CVSHTTPParameters queryString = new CVSHTTPParameters ();
			// The user name and firm ID are sent as the query parameters u and f.
			queryString.setParameter ("u", userName);
			queryString.setParameter ("f", firm);
			descriptor.setQueryParameters (queryString);
			descriptor.setFrameConstrain (new FrameConstrainedBrowserDescriptor (400, 520, false));
			BrowserHelper.showBrowserInWindow (parent, descriptor);
		}catch (final Throwable t) {
			// Any failure is reported and then shown to the user, with the exception message
			// filled into the error property of the failure text; if showing that alert also
			// fails, the failure is only reported.
			ErrorReporter.report (t, getClass (), "Login - forgot password - mouse clicked");
			try {
				HashMap<String,String> properties = new HashMap<> (1);
				properties.put ("error", t.getMessage ());
				String message = Messages.getMessage ("General", "id_login_forgot_password_failure", properties);
				MessageWindow alert = new MessageWindow (
						message
						, MessageWindow.errorLevel);
				alert.showPopupTitled (this, Messages.getMessage ("General", "id_login"), true);
				alert.release ();
			}catch (final Throwable T) {
				ErrorReporter.report (T, getClass (), "Login - forgot password - failure message");
			}
		}
		return;
	}

	private
	void updateSize () {
		try {
	    	final Font font = this.font;
	    	final String text = this.text;
	    	// Returns early while the font or the text is still unset.
	    	if ((font == null) || (text == null)) return;
	    	final FontMetrics fm = getFontMetrics (font);
	    	// Width is the text's pixel width, and height is the font's line height plus 2; a text
	    	// 100 pixels wide in a font with a 15-pixel line height gives moveBy 100 and 17.
	    	moveBy (fm.stringWidth (text), fm.getHeight () + 2);
		}catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login - forgot password - update size");
		}
    	return;
	}
}
