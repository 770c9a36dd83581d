package CVS.workspace;

import CVS.AppVersion;
import CVS.NamedEntry;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.HtmlEditorPane;
import CVS.i18n.Messages;
import CVS.util.BrowserHelper;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.util.UrlBuilder;

import java.awt.BorderLayout;
import java.util.Enumeration;

/**
 * Displays an hyperlink pane to show some ads
 */
class AdvertisementPanel extends ComponentPanel {
    // Set once the panel is released
    private boolean disposed = false;
    // Hyperlink pane with information + ads
    private HtmlEditorPane hyperlinkPane;
    // Ad currently shown
    private NamedEntry currentAd;
    // Array of ads
    private ObjectList ads = new ObjectList();
    // Index in the array of ads
    private int adIndex;
    // Timer task will change ad every 20 seconds
    private RotationTask rotationTask = new RotationTask(
            this);
    // Link listener
    private LinkListener linkListener = new LinkListener(this);

    /**
	 * Creates a new advertisement pane that is automatically refreshed
	 */
    public AdvertisementPanel() {
        // Build the panel
        buildHyperlinkPane();
        // Default height is 100
        setHeight2(100);
        // Create a 20 second repeating task and give it the timer.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(
                rotationTask, 1000 * 20L, 1000 * 20L);
        // Starts at -1 so the first showNextAd increments to index 0.
        adIndex = -1;
        // Forced, so the default text appears while no ads are loaded.
        showNextAd(true);
    }

    /**
	 * Tells whether the panel was already released.
	 */
    @Override
	public boolean canClose() {
        // Reports true only after destroy has run, which makes a second destroy return early.
        return disposed;
    }

    /**
	 * Releases the resources.
	 */
    @Override
	public void destroy() {
        // Check if we can close.
        if (this.canClose())
            return;
        // Detach the link listener
        hyperlinkPane.removeHyperlinkListener(linkListener);
        // Cancel maybe pending tasks.
        if (rotationTask != null) {
            // Stops the 20-second rotation so the timer no longer calls into a released panel.
            rotationTask.cancel();
        }
        rotationTask = null;
        // Declare released.
        disposed = true;
    }

    /**
	 * Creates the hyperlink pane to display within
	 */
    private void buildHyperlinkPane() {
        // Create the HTML pane
        hyperlinkPane = new HtmlEditorPane();
        // Register listener to handle hyperlink event
        hyperlinkPane.addHyperlinkListener(linkListener);
        // Set hyperlinks to be nonediteable
        hyperlinkPane.setContentType("text/html");
        // Read-only, so hyperlink clicks reach the listener instead of editing the text.
        hyperlinkPane.setEditable(false);
        // Lay out the pane
        this.setLayout(new BorderLayout());
        this.add(hyperlinkPane, BorderLayout.CENTER);
    }

    /**
	 * Will trigger a reloading of the ads collections
	 */
    public void reload() {
        // Replaces the ads with the bundle's entries and restarts from the first one. An empty
        // result shows the default text.
        ads.clear();
        ads.addAll(AppVersion.getResourceBundle());
        adIndex = -1;
        showNextAd(true);
    }

    /**
	 * Shows the default text when no ads were loaded
	 */
    private void showDefaultText() {
        // Show the default page
        String content = "<p align=\"center\">" + "<br>";
        content += "<font color=\"blue\" face=\"Verdana\" size=\"4\">";
        content += "<b>Advertisements and Upgrade Alerts go here</b>";
        content += "</font>";
        content += "</p>";
        hyperlinkPane.setText(content);
        // Clearing currentAd makes link clicks do nothing while the default text is shown.
        currentAd = null;
    }

    /**
	 * Gets the next ad to display
	 */
    void showNextAd(boolean forceQ) {
        // Check if we have any ads
        if (ads.size() == 0) {
            // With no ads, the timer's unforced calls leave the page as it is. Only forced calls
            // write the default text.
            if (forceQ)
                showDefaultText();
            return;
        }
        // Check if we have only one ad and forced to show the next one
        if ((ads.size() == 1) && !forceQ)
            return;
        // Cycle through the ads to find an ad to display
        try {
            // Advances with wrap-around: with 3 ads, index 2 becomes 3 and then 0. A single ad
            // only gets here when forced, so the timer does not reload it every 20 seconds.
            adIndex++;
            adIndex %= ads.size();
            NamedEntry ad = (NamedEntry) ads.get(adIndex);
            // A null entry leaves the previous page and currentAd in place.
            if (ad == null)
                return;
            // The page is loaded from the entry's name. Any failure falls back to the default text
            // and clears currentAd.
            hyperlinkPane.setPage(ad.getName());
            currentAd = ad;
        } catch (Exception e) {
            // If an exception occurs, show the default text
            showDefaultText();
        }
    }

    /**
	 * Opens a link in the web page
	 */
    void openLink(String link) {
        if (currentAd == null)
            return;
        // Check if this is a "subscribe" event
        if ("my_subscription".equals(currentAd.getUrl())) {
            FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();
            descriptor.enableBrowserControls(true);
            descriptor.setTitle(Messages.getMessage("MenuItems", "main_my_subscriptions")
                    );
            // Every parameter of the provisioning URL is copied into the descriptor's POST
            // parameters.
            UrlBuilder url = Provisioning.getInstance().getUrl();
            descriptor.setUrlString(url.getUrl());
            Enumeration iter = url.parameterNames();
            while (iter.hasMoreElements()) {
                String key = (String) iter.nextElement();
                descriptor.getPostParameters().setParameter(key,
                        url.getParameter(key));
            }
            BrowserHelper.showBrowserInActiveWindow(descriptor);
        } else if (currentAd.isFlagged()) {
            FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();
            descriptor.enableBrowserControls(true);
            // The user-aware URL's parameters are copied into POST parameters the same way.
            UrlBuilder url = SwingUtils
                    .createUserAwareUrl("http://weather.vendor.example/home.html");
            descriptor.setUrlString(url.getUrl());
            Enumeration iter = url.parameterNames();
            while (iter.hasMoreElements()) {
                String key = (String) iter.nextElement();
                descriptor.getPostParameters().setParameter(key,
                        url.getParameter(key));
            }
            BrowserHelper.showBrowserInActiveWindow(descriptor);
        } else {
            // Create a browser descriptor to open the page
            FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();
            descriptor.enableBrowserControls(true);
            descriptor.setUrlString("http://www.partner.example");
            BrowserHelper.showBrowserInActiveWindow(descriptor);
        }
    }
}
