/*
 * A popup that shows the configured contact-us message next to an image, the contact email and
 * phone, and an OK button. The message is split into lines and words into a StyledTextPanel, and a
 * single-line message gets extra vertical space below it. The email is an action link whose
 * command carries the address. onCommand strips the prefix and hands a mailto URI to a
 * platform-specific opener. Instance creation and finalization are reported to InstanceMonitor,
 * and release detaches the button listener.
 */
package CVS.workspace;

import CVS.ConnectionInfo;
import CVS.IconLoader;
import CVS.ProductConfig;
import CVS.i18n.Messages;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.panes.OkPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class ContactUsDialog extends PopupContent {

	/**
	 * Held so release can remove the listener the constructor added.
	 */
	private OkPane buttonBar;

	public ContactUsDialog() {
		// Paired with onInstanceReleased in finalize.
		InstanceMonitor.getInstance().onInstanceCreated(getClass());

		setTitle(Messages.getMessage("MenuItems", "contact_us"));
		setBackground(Color.WHITE);
		setResizable(false);

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new BorderLayout());

		JPanel content = createContentPanel();
		content.setBackground(getBackground());

		buttonBar = new OkPane(0);
		buttonBar.addListener(getActionListener());
		buttonBar.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		// Button height is the plain default font's line height plus 15 pixels.
		int height = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight();
		height += 15;

		// Button width comes from linearScale between 120 and 210, driven by the resolved default
		// font size.
		int width = (int) SwingUtils2.linearScale(120.0, 210.0, FontFactory.getInstance().resolveDefaultSize());

		buttonBar.setControlSize("Ok", width, height);

		add(content, BorderLayout.CENTER);
		add(buttonBar, BorderLayout.SOUTH);
	}

	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	@Override
	public void release() {
		// Removes the same listener added in the constructor before the superclass releases the
		// rest.
		buttonBar.removeListener(getActionListener());
		super.release();
	}

	private JPanel createContentPanel() {
		StyledTextPanel infoText = new StyledTextPanel();
		String message = ProductConfig.getContactUsMessage();

		// Splitting on the line-break characters skips empty tokens, so blank lines in the message
		// produce no blocks.
		StringTokenizer lineTok = new StringTokenizer(message, "\n\r\f");
		StringTokenizer wordTok;

		String line;
		int lineCount = 0;

		while (lineTok.hasMoreTokens()) {
			line = lineTok.nextToken();
			wordTok = new StringTokenizer(line, " ");
			// Each message line opens a new block, and its space-separated words are appended one
			// by one.
			infoText.startBlock((byte) 1);

			lineCount++;

			while (wordTok.hasMoreElements()) {
				infoText.appendText(wordTok.nextToken());
			}

			// One extra block is started, only after the second line.
			if (lineCount == 2) {
				infoText.startBlock((byte) 1);
			}
		}

		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setBackground(Color.WHITE);

		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPanel.setLayout(gridBag);
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx = 0;
		c.gridy = 0;

		InfoPanel2 disclaimer = new InfoPanel2(infoText);
		gridBag.setConstraints(disclaimer, c);
		contentPanel.add(disclaimer);

		c.gridx = 0;
		c.gridy = 1;

		ComponentPanel contactPanel = createContactInfoPanel();
		gridBag.setConstraints(contactPanel, c);
		contentPanel.add(contactPanel);

		// A one-line message is wrapped with a vertical strut below it, changing the height its
		// column takes.
		if (lineCount == 1) {
			contentPanel = wrapInSpacedPanel(contentPanel);
		}

		ComponentPanel outContentPanel = new ComponentPanel();
		GridBagLayout gridBag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();

		outContentPanel.setLayout(gridBag2);

		c2.gridx = 0;
		c2.gridy = 0;
		// Leaves 15 pixels between the image and the text column.
		c2.insets = new Insets(0, 0, 0, 15);
		// Both cells anchor to the bottom, so the image and the text align on their lower edges.
		c2.anchor = GridBagConstraints.SOUTH;

		ImagePanel imagePane = new ImagePanel(this, IconLoader.loadIcon("login_v2"));
		imagePane.setBackground(Color.WHITE);
		gridBag2.setConstraints(imagePane, c2);
		outContentPanel.add(imagePane);

		c2.anchor = GridBagConstraints.SOUTH;
		c2.gridx = 1;
		c2.gridy = 0;
		c2.insets = new Insets(0, 0, 0, 0);
		gridBag2.setConstraints(contentPanel, c2);
		outContentPanel.add(contentPanel);

		// Pads the bottom by 30 and the right by 35 pixels.
		outContentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 35));

		return outContentPanel;
	}

	private ComponentPanel wrapInSpacedPanel(ComponentPanel source) {
		ComponentPanel wrapper = new ComponentPanel();
		wrapper.setBackground(Color.WHITE);
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));

		wrapper.add(source);
		wrapper.add(Box.createVerticalStrut(getSpacerHeight()));

		return wrapper;
	}

	/**
	 * Example: font height 16 gives 19 per line and 19*3+27 = 84, so the strut is 85 - 42 = 43
	 * pixels; integer division drops any half.
	 */
	private int getSpacerHeight() {

		int fontHeight = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight();

		int singleLineHeight = fontHeight + 3;
		int contentHeight = (singleLineHeight * 3) + 27;

		return 85 - contentHeight / 2;
	}

	private ComponentPanel createContactInfoPanel() {

		Font boldFont = FontFactory.deriveFontByStyle(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), FontStyle.STYLE_BOLD);
		String email = Messages.getMessage("General", "id_email_address");
		String phone = Messages.getMessage("General", "id_phone_number");

		StyledTextPanel labels = new StyledTextPanel();
		labels.startBlock((byte) 1);
		labels.appendText(email + ": ", boldFont);
		labels.startBlock((byte) 1);
		labels.appendText(phone + ": ", boldFont);

		ConnectionInfo conn = ProductConfig.getInstance().getConnection();
		String emailAddress = conn.getEmail();
		String phoneNumber = conn.getPhone();

		StyledTextPanel values = new StyledTextPanel();
		values.startBlock((byte) 1);
		// The command is "Send Email" followed directly by the address, which onCommand recovers
		// by stripping the prefix.
		values.appendAction(emailAddress, "Send Email" + emailAddress, getActionListener());
		values.startBlock((byte) 1);
		values.appendText(phoneNumber);

		InfoPanel2 infoLabels = new InfoPanel2(labels);
		InfoPanel2 infoValues = new InfoPanel2(values);

		ComponentPanel contactPanel = new ComponentPanel();

		contactPanel.setBackground(getBackground());
		contactPanel.setLayout(new BoxLayout(contactPanel, BoxLayout.X_AXIS));

		contactPanel.add(infoLabels);
		contactPanel.add(infoValues);

		return contactPanel;
	}

	@Override
	protected void onCommand(String command) {
		if (command.startsWith("Send Email")) {
			String to = command.substring("Send Email".length()).trim();

			// Requires an '@' after the first character; anything else is silently ignored.
			if ((to.length() > 0) && (to.indexOf("@") > 0)) {
				try {
					String mailTo = "mailto:" + to;
					String osName = System.getProperty("os.name");

					// On Windows, the URI goes to the shell's start command, and the call waits
					// for that process to exit.
					if (osName.startsWith("Windows")) {
						String[] args = {"cmd.exe", "/C", "start", mailTo};
						Runtime.getRuntime().exec(args).waitFor();
					} else if (osName.startsWith("Mac OS")) {
						// On names starting "Mac OS", an openURL method is looked up and invoked
						// reflectively, so any failure lands in the catch below.
						Class<?> fileMgr = Class.forName("com.apple.mrj.MRJFileUtils");
						Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[]{String.class});
						openURL.invoke(null, mailTo);
					} else {
						// assume Unix or Linux
						String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"};
						String browser = null;

						// Stops at the first command in the list for which which exits with 0.
						for (int count = 0; (count < browsers.length) && (browser == null); count++) {
							if (Runtime.getRuntime().exec(new String[]{"which", browsers[count]}).waitFor() == 0) {
								browser = browsers[count];
							}
						}

						if (browser == null) {
							// Thrown so the catch below reports it like any other launch failure.
							throw new Exception("Could not find a web browser 4 unix.");
						} else {
							// Unlike the Windows branch, this launch is not waited on.
							Runtime.getRuntime().exec(new String[]{browser, mailTo});
						}
					}
				} catch (Exception e) {
					// Failures are reported with the address and not rethrown, so the dialog stays
					// open.
					ErrorReporter.report(e, getClass(), "send email to:" + to);
				}
			}
		} else if (command == "Ok") {
			requestClose();
		} else {
			// Unhandled commands go to the superclass.
			super.onCommand(command);
		}
	}
} /**** END OF CLASS ****/
