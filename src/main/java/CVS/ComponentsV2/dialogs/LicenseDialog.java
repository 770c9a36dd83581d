/*
 * Shows a license page in an embedded browser with agree and disagree buttons, and records which
 * one was pressed. The constructor only queues a LicenseInitTask on the "JX" context. That task
 * creates the browser and then has buildPanels lay out the window, so the browser exists before
 * buildPanels uses it. dispose queues a LicenseReleaseTask on the same context to free the
 * browser. isAccepted becomes true only after the agree (Ok) button.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.util.BrowserHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.web_support.WebBrowser.Browsers.EBrowserImplType;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class LicenseDialog extends PopupContent {

	private String url;

	/**
	 * Created by initBrowser, read by buildPanels, and set back to null by releaseBrowser.
	 */
	private IBrowserImpl browser;

	private OkCancelPane buttonPanel;

	private boolean accepted;

	public LicenseDialog(String title, String url) {
		setTitle(title);
		this.url = url;

		scheduleTasks();
	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}

		// The popup is disposed first; only then is the browser release queued and the button
		// listener detached.
		super.dispose();

		ContextRegistry.getOrCreateInstance().getContext("JX").add(new LicenseReleaseTask(this));

		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
	}

	private void scheduleTasks() {
		ContextRegistry.getOrCreateInstance().getContext("JX").add(new LicenseInitTask(this));

		setResizable(true);
	}

	final void initBrowser() {
		try {
			FlaggedBrowserDescriptor browserDesc = new FlaggedBrowserDescriptor();
			browserDesc.setBrowserImplType(EBrowserImplType.JX);

			// A malformed url makes new URL throw; the error is reported and browser is not
			// created.
			URL licenseURL = new URL(url);
			browser = BrowserHelper.createBrowser(browserDesc);
			browser.setURL(licenseURL);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CVSLicenseDialog.initializeBrowser()");
		}
	}

	final void releaseBrowser() {
		try {
			if (browser != null) {
				browser.release();
				// Cleared so a second release call does nothing.
				browser = null;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "License - release");
		}
	}

	final void buildPanels() {
		buttonPanel = createButtonPanel();

		JPanel browserPanel = createBrowserPanel();

		setLayout(new BorderLayout());
		add(browserPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		onAction();

		getPopup().alignTo((Component) null);
	}

	private JPanel createBrowserPanel() {
		JPanel browserPanel = new JPanel(new BorderLayout());

		browserPanel.add(browser.getContentPane());
		
		// Fixed at 640 by 480 through minimum, maximum and preferred size, so layout cannot resize
		// the page area.
		Dimension size = new Dimension(640, 480);
		browserPanel.setMinimumSize(size);
		browserPanel.setMaximumSize(size);
		browserPanel.setPreferredSize(size);

		return browserPanel;
	}

	private OkCancelPane createButtonPanel() {
		OkCancelPane pane = new OkCancelPane(0, 5);
		pane.setButtonWidth("Ok", 150);
		pane.setButtonWidth("Cancel", 150);
		// Ok and Cancel keep their command names but are shown with the localized agree and
		// disagree texts.
		pane.setButtonLabel("Ok", Messages.getMessage("General", "I AGREE"));
		pane.setButtonLabel("Cancel", Messages.getMessage("General", "I DON'T AGREE"));
		pane.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		pane.setListener(getActionListener());

		return pane;
	}

	public boolean isAccepted() {
		return accepted;
	}

	@Override
	protected void onCommand(String command) {
		if (command.equals("Ok")) {
			accepted = true;
			requestClose();
		} else if (command.equals("Cancel")) {
			accepted = false;
			requestClose();
		} else {
			super.onCommand(command);
		}
	}

}
