package CVS.contractview;

import java.awt.BorderLayout;

import CVS.ComponentsV2.ComponentPanel;
import CVS.uds.ui.UdsBuilder;
import CVS.util.BrowserHelper;
import CVS.util.FlaggedBrowserDescriptor;

/**
 * A View panel, built with a theme, a listener and a builder that is
 * passed along when the themed panel for a style is created.
 */
class ThemedView extends ComponentPanel {

    /**
     * this is the core theme panel.
     */
    private ThemedPanel themedPanel;

    private ColorRole listener;

    /**
     * the theme to apply to the panel
     */
    private ViewContext theme;

    private UdsBuilder panelFactory;


    public ThemedView(ViewContext theme, ColorRole listener, UdsBuilder factory) {
        super();
        this.theme = theme;
        this.listener = listener;
        this.panelFactory = factory;

        // set the background from the theme.
        setBackground(theme.getTheme().getColor(ThemeColor.VIEW_BG));
    }

    @Override
    public void destroy() {
        // When canClose() returns true, the current panel is not destroyed.
        if (canClose()) return;

        if (themedPanel != null) {
            themedPanel.destroy();
            themedPanel = null;
        }
        theme = null;
        panelFactory = null;
        super.destroy();
    }

    public SelectionItem getStyle() {
        return themedPanel == null ? null : themedPanel.getStyle();
    }

    public void setStyle(SelectionItem at) {
        ThemedPanel prior = themedPanel;
        // The new panel is built and shown before the prior one is destroyed, so the view is never
        // empty in between.
        themedPanel = ProductSerializer.getInstance().createView(theme, at, listener, panelFactory);

        // change the display.
        removeAll();
        // The layout is set on every call, because removeAll has just cleared the children.
        setLayout(new BorderLayout());
        add(themedPanel, BorderLayout.CENTER);
        // Tells Swing to lay out the new child.
        revalidate();

        if (prior != null) prior.destroy();
    }

    /**
     * Opens the link in the operating system browser, not inside the application.
     */
    public void openLink(ProductLink link) {
        FlaggedBrowserDescriptor descriptor = new FlaggedBrowserDescriptor();
        descriptor.setTitle(link.getTitle());
        descriptor.setUrlString(link.getUrl());
        BrowserHelper.openOsBrowser(descriptor);
    }

    public void setListener(ColorRole fore) {
        listener = fore;
        // Stored so that panels built later by setStyle also receive it.
        if (themedPanel != null) themedPanel.setListener(fore);
    }

    public void refresh() {
        if (themedPanel != null) themedPanel.refresh();
    }
}
