package CVS.workspace;

import CVS.AppIcons;
import CVS.LicenseRegistry;
import CVS.ProductConfig;
import CVS.VersionType;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.HyperlinkPane;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.panes.OkPane;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.test.InstanceMonitor;
import CVS.i18n.Messages;
import CVS.util.ContextRegistry;
import CVS.util.MemoryTool;
import CVS.util.SwingUtils2;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;
import CVS.util.UrlBuilder;
import CVS.news.ReleaseNotes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class AboutDialog
    extends PopupContent
{
    /**
     * Created in the constructor and scheduled there; release removes it from the timer group and
     * cancels it, so the field must stay set for the dialog's lifetime.
     */
    private MemoryRefreshTask memoryTask;
    /**
     * Written by buildMemoryPanel during construction and then rewritten by refreshMemoryText from
     * both the timer task and the GC command.
     */
    private JLabel memoryLabel;
    /**
     * Assigned in buildVersionPanel, which the constructor reaches through buildContentPanel, so
     * it is non-null by the time release calls release on it.
     */
    private HyperlinkPane versionLink;
    private BevelButton gcButton;
    private OkPane okButton;
    /**
     * Raw map from library name to homepage string, filled in the registry's iteration order;
     * LinkedHashMap keeps that order, so the license table rows follow it.
     */
    private LinkedHashMap licenses;
    /**
     * Package-private so QuoteRefreshTask can overwrite it. The initializer runs before the
     * constructor body, so the value from computeCopyrightYear is in place when
     * buildCopyrightPanel reads it.
     */
    int copyrightYear = computeCopyrightYear();
    /**
     * Base font for body text; both fonts must be set before any build method runs, because every
     * panel reads them.
     */
    private Font plainFont;
    private Font boldFont;

    public AboutDialog()
    {
        // Paired with onInstanceReleased in finalize, so the monitor can count live dialogs.
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

        setResizable(false);
        setTitle("About " + ProductConfig.getDisplayNameTrademarked());
        setLayout(new BorderLayout());
        setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );

        // The licenses cache must be filled before buildContentPanel, because buildLicensesPanel
        // only reads this map and never queries the registry for keys.
        this.licenses = new LinkedHashMap();

        // Cache licenses:
        LicenseRegistry.getInstance().getLibraryNames().forEach(
            (libName) ->
            {
                // The map is raw, so the key arrives as Object and is cast back to String for the
                // registry lookup.
                licenses.put(libName, LicenseRegistry.getInstance().getHomepage((String) libName));
            }
        );

        plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);

        // Button height is one text line plus 14 pixels, but never under 40; for example, a
        // 16-pixel line gives 30, so 40 is used, while a 30-pixel line gives 44.
        final int height = Math.max(
            FallbackFont.getMetrics(plainFont).getHeight() + 14, 40);

        // Width comes from SwingUtils2.linearScale with the plain font size as the input. The same
        // width and height are shared by the GC and Ok buttons so the two match.
        final int width = (int) SwingUtils2.linearScale(185d, 465d, plainFont.getSize());

        final Dimension btnDimension = new Dimension(width, height);

        this.gcButton = new BevelButton("GC");
        gcButton.setText("GC");
        gcButton.setUI(StyledButtonUI.createRegular());
        gcButton.setFixedSize(btnDimension);
        // "GC" is the text set above; onCommand uses the same string to run a collection.
        gcButton.addCommandListener( this.getActionListener() );

        this.okButton = new OkPane(0, 10);
        okButton.addListener( this.getActionListener() );
        // The "Ok" label matches the onCommand branch that closes the dialog.
        okButton.setControlSize("Ok", width, height);

        this.setBackground(Color.WHITE);
        // Both buttons must already exist here, because buildContentPanel adds okButton and, in
        // devel or test builds, gcButton.
        this.add(buildContentPanel(), BorderLayout.CENTER);

        // Scheduled only after the content is built, so memoryLabel exists before the first
        // refresh can run.
        memoryTask = new MemoryRefreshTask(this);
        TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(memoryTask, 500L, 5000L);

        QuoteRefreshTask task = new QuoteRefreshTask(this);
        ContextRegistry.getOrCreateInstance()
            .getDefaultContext().submit(task);
    }

    @Override
    public void release()
    {
        super.release();

        // The task is removed from the group before it is cancelled, so the timer will not fire it
        // again against a dialog that is being torn down.
        TimerRegistry.getInstance().getDefaultGroup().removeTask(memoryTask);

        memoryTask.cancelSafely();

        // Listeners are detached with the same getActionListener instance they were added with,
        // then both buttons are disposed.
        versionLink.release();
        okButton.removeListener( this.getActionListener() );
        gcButton.removeCommandListener( this.getActionListener() );

        okButton.dispose();
        gcButton.dispose();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Reports to InstanceMonitor when the collector finalizes this dialog, matching the
        // creation report in the constructor.
        InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
        super.finalize();
    }

    /**
     * Builds an InfoPanel containing general information about the product
     * version and so forth.
     * <p>
     * The data here is derived from various sources, with the majority being from
     * {@link ProductConfig}.
     *
     * @return The built panel
     */
    private ComponentPanel buildInfoPanel()
    {
        // All six sub-panels are built first and then placed in a single GridBag column, one per
        // row from 0 to 5.
        final ComponentPanel copyrightPanel= buildCopyrightPanel();
        final ComponentPanel serverPanel  = buildConnectionPanel();
        final ComponentPanel versionPanel = buildVersionPanel();
        final ComponentPanel datePanel    = buildDatePanel();
        final ComponentPanel javaPanel    = buildJavaPanel();
        final ComponentPanel memoryPanel  = buildMemoryPanel();

        ComponentPanel infoPanel = new ComponentPanel();
        infoPanel.setBackground(Color.WHITE);

        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints cst = new GridBagConstraints();
        infoPanel.setLayout(layout);
        cst.fill = GridBagConstraints.HORIZONTAL;

        // The original insets are saved so rows can switch back to them after the padded ones.
        Insets defaultInsets = cst.insets;
        // The gap below padded rows equals one line of plain text.
        int padding = FallbackFont.getMetrics(plainFont).getHeight();
        Insets desiredInsets = new Insets(0, 0, padding, 0);

        cst.gridx = 0; cst.gridy = 0; cst.insets = desiredInsets;
        layout.setConstraints(copyrightPanel, cst);
        infoPanel.add(copyrightPanel);

        cst.gridx = 0; cst.gridy = 1;
        layout.setConstraints(serverPanel, cst);
        infoPanel.add(serverPanel);

        cst.gridx = 0; cst.gridy = 2; cst.insets = defaultInsets;
        layout.setConstraints(versionPanel, cst);
        infoPanel.add(versionPanel);

        cst.gridx = 0; cst.gridy = 3;
        layout.setConstraints(datePanel, cst);
        infoPanel.add(datePanel);

        cst.gridx = 0; cst.gridy = 4; cst.insets = desiredInsets;
        layout.setConstraints(javaPanel, cst);
        infoPanel.add(javaPanel);

        cst.gridx = 0; cst.gridy = 5; cst.insets = defaultInsets;
        layout.setConstraints(memoryPanel, cst);
        infoPanel.add(memoryPanel);

        // The wrapper's BorderLayout CENTER lets the GridBag panel stretch to the width it is
        // given.
        ComponentPanel infoPanelWrapper = new ComponentPanel();
        infoPanelWrapper.setLayout(new BorderLayout());
        infoPanelWrapper.setBackground(Color.WHITE);

        infoPanelWrapper.add(infoPanel, BorderLayout.CENTER);

        return infoPanelWrapper;
    }

    /**
     * Builds a panel containing the copyright text
     *
     * @return The built panel
     */
    private ComponentPanel buildCopyrightPanel()
    {
        StyledTextPanel copyrightText = new StyledTextPanel();

        // For unnamed product builds the text panel stays empty, but an InfoPanel2 is still
        // returned, so row 0 of the info grid always exists.
        if ( !ProductConfig.isNoNamed() ) {
            copyrightText.startBlock((byte) 0);
            copyrightText.appendText(
                "Copyright \u00A9 2010-" + copyrightYear, plainFont);
            copyrightText.startBlock((byte) 0);
            copyrightText.appendText(
                "Harborview Analytics LLC (HVA)", plainFont);
            copyrightText.startBlock((byte) 0);
            copyrightText.appendText(
                " Meridian Echo Labs LLC", plainFont);
            copyrightText.startBlock((byte) 0);
            copyrightText.appendText(
                "All Rights Reserved.", plainFont);
        }

        return new InfoPanel2(copyrightText);
    }

    /**
     * Builds a panel showing the server connection info
     * and status if connected.
     * @return The built panel
     */
    private ComponentPanel buildConnectionPanel()
    {
        StyledTextPanel text = new StyledTextPanel();
        // The heading and the host name are placed in separate blocks.
        text.startBlock((byte) 1);
        text.appendText(
            Messages.getMessage("General", "Connected to server") + ":", boldFont);

        // The heading is followed by the name of the server the session is connected to.
        text.startBlock((byte) 1);
        text.appendText(ServerAPI.getInstance().getHostName(), plainFont);

        InfoPanel2 displayPanel = new InfoPanel2(text);

        StyledTextPanel text1 = new StyledTextPanel();
        text1.startBlock((byte) 1);
        text1.appendText("IP:", boldFont);
        // The value shown after "IP:" is the server's display name, not a separately resolved
        // address.
        text1.appendText(ServerAPI.getInstance().getDisplayName(), plainFont);

        InfoPanel2 ip = new InfoPanel2(text1);

        StyledTextPanel text2 = new StyledTextPanel();
        text2.startBlock((byte) 2);
        text2.appendText("PORT:", boldFont);

        // PORT NUMBER
        int code = ServerAPI.getInstance().getCode();
        text2.appendText(
            code == -1 ? "N/A" : String.valueOf(code), plainFont);

        InfoPanel2 port = new InfoPanel2(text2);

        ComponentPanel ipPortPanel = new ComponentPanel();
        ipPortPanel.setLayout(new BorderLayout());
        ipPortPanel.setBackground(Color.WHITE);

        // IP sits at the left edge and port at the right, beneath the server name in the SOUTH
        // slot of infoPanel.
        ipPortPanel.add(ip,  BorderLayout.WEST);
        ipPortPanel.add(port, BorderLayout.EAST);

        ComponentPanel infoPanel = new ComponentPanel();
        infoPanel.setLayout(new BorderLayout());
        infoPanel.setBackground(Color.WHITE);

        infoPanel.add(displayPanel, BorderLayout.CENTER);
        infoPanel.add(ipPortPanel,  BorderLayout.SOUTH);

        return infoPanel;
    }

    /**
     * Builds the panel for product version info
     * which includes a hyperlink to display version history info
     *
     * @return The built panel
     */
    private ComponentPanel buildVersionPanel()
    {
        JLabel title = new JLabel("Version: ");
        title.setHorizontalAlignment(SwingConstants.LEFT);
        title.setFont( boldFont );

        // The "version" string given here matches the onCommand branch that opens the release
        // notes.
        this.versionLink = new HyperlinkPane("version");
        versionLink.setPadding(1);
        versionLink.addActionListener( this.getActionListener() );
        versionLink.setFont(plainFont);

        // Version number:
        String releaseVersion = ProductConfig.getFullVersion();

        // Add branch if applies:
        if ( (ProductConfig.getVersionType() != VersionType.VERSION_TYPE_PROD) &&
             (ProductConfig.getVersionType() != VersionType.VERSION_TYPE_UNKNOWN) )
        {
            releaseVersion = releaseVersion + " " + ProductConfig.getVersionType().getValue();
        }

        versionLink.setText(releaseVersion);
        versionLink.setToolTipText(
            "What's New?");

        ComponentPanel value = new ComponentPanel();
        value.setLayout(new BorderLayout());
        value.setBackground(Color.WHITE);
        value.add(title, BorderLayout.WEST);
        value.add(versionLink, BorderLayout.EAST);

        return value;
    }

    /**
     * Builds the panel showing the release date
     * of the product.
     *
     * @return The built panel
     */
    private ComponentPanel buildDatePanel()
    {
        JLabel title = new JLabel(
            Messages.getMessage("General", "Date") + ": ");
        title.setHorizontalAlignment(SwingConstants.LEFT);
        title.setFont( boldFont );

        JLabel dateLabel = new JLabel();
        dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateLabel.setFont( plainFont );
        // The date string is shown exactly as ProductConfig returns it; computeCopyrightYear
        // parses the same string.
        dateLabel.setText( ProductConfig.getReleaseDate() );

        ComponentPanel value = new ComponentPanel();
        value.setLayout(new BorderLayout());
        value.setBackground(Color.WHITE);
        value.add(title, BorderLayout.WEST);
        value.add(dateLabel, BorderLayout.EAST);

        return value;
    }

    /**
     * Builds the panel showing the Java version
     * that the product is running in.
     *
     * @return The built panel
     */
    private ComponentPanel buildJavaPanel()
    {
        JLabel title = new JLabel("Java: ");
        title.setHorizontalAlignment(SwingConstants.LEFT);
        title.setFont( boldFont );

        JLabel jreLabel = new JLabel();
        jreLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        jreLabel.setFont( plainFont );
        jreLabel.setText(
            System.getProperty("java.version") + " " + System.getProperty("sun.arch.data.model") + "-bit");

        ComponentPanel value = new ComponentPanel();
        value.setLayout(new BorderLayout());
        value.setBackground(Color.WHITE);
        value.add(title, BorderLayout.WEST);
        value.add(jreLabel, BorderLayout.EAST);

        return value;
    }

    /**
     * Builds the panel showing the Java memory available
     * to the product.
     *
     * @return The built panel
     */
    private ComponentPanel buildMemoryPanel()
    {
        JLabel title = new JLabel(
            Messages.getMessage("General", "Memory") + ": ");
        title.setHorizontalAlignment(SwingConstants.LEFT);
        title.setFont( boldFont );

        this.memoryLabel = new JLabel();
        memoryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // The font must be set before updateMemorySize, which measures text with this label's
        // font.
        memoryLabel.setFont( plainFont );

        // Sizing runs before the first text fill, so the label already has its fixed size when the
        // timer starts updating it.
        updateMemorySize();
        refreshMemoryText();

        ComponentPanel value = new ComponentPanel();
        value.setLayout(new BorderLayout());
        value.setBackground(Color.WHITE);
        value.add(title, BorderLayout.WEST);
        value.add(memoryLabel, BorderLayout.EAST);

        return value;
    }

    /**
     * Resets the memory label size to the max size based on
     * what the current total memory is.
     */
    private void updateMemorySize()
    {
        // Max memory in whole megabytes, using integer division; for example, 2147483648 bytes
        // gives 2048.
        String tm = String.valueOf( MemoryTool.getMaxMemory() / 1024 / 1024 );

        StringBuilder sb = StringBuilderPool.borrow();
        // Uses the max value in both positions plus "100% free" to build the widest text the label
        // should need, such as "2048MB / 2048MB (100% free)". Fixing all three sizes to that width
        // keeps later updates from resizing the layout.
        sb.append(tm).append("MB / ");
        sb.append(tm).append("MB ");
        sb.append("(100% free)");

        String maxText = sb.toString();
        // The pooled builder is returned only after toString has copied its contents.
        StringBuilderPool.recycle(sb);

        final FontMetrics metrics = FallbackFont.getMetrics(memoryLabel.getFont());
        int width  = metrics.stringWidth(maxText);
        int height = metrics.getHeight();
        Dimension d = new Dimension(width, height);

        memoryLabel.setMaximumSize(d);
        memoryLabel.setPreferredSize(d);
        memoryLabel.setMinimumSize(d);
    }

    /**
     * Updates the memory label text with the actual available memory in
     * the product.
     *
     * Used by a repeating timer task.
     */
    final void refreshMemoryText()
    {
        // Used memory is max minus available, and the free percentage is floored. For example, max
        // 2048MB with 512MB available gives "1536MB / 2048MB (25% free)".
        String text = ((MemoryTool.getMaxMemory() -
                        MemoryTool.getAvailableMemory()) / 1024 / 1024) +
                        "MB / " +
                        ((MemoryTool.getMaxMemory() / 1024 / 1024)) +
                        "MB " + "(" +
                        String.valueOf(
                        Math.round(
                            Math.floor(
                                MemoryTool.getAvailableMemory() * 100.0 /
                                MemoryTool.getMaxMemory())
                            )) +
                        "% free)";

        this.memoryLabel.setText(text);
    }

    /**
     * Builds the panel showing licenses of each open source
     * library the product is using.
     *
     * @return The built panel
     */
    private ComponentPanel buildLicensesPanel()
    {
        ComponentPanel listPanel = new ComponentPanel();
        listPanel.setBackground(Color.WHITE);

        listPanel.setLayout(new BorderLayout());

        // Outer with external padding, internal border
        listPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10,10,10,10),
                BorderFactory.createLineBorder(Color.LIGHT_GRAY)
            )
        );

        // Inner panel with internal padding, but no internal border:
        ComponentPanel content = new ComponentPanel();
        content.setBackground(Color.WHITE);
        content.setLayout(new BorderLayout());
        content.setBorder(
            BorderFactory.createEmptyBorder(10,10,10,10)
        );

        // Components:
        final StyledTextPanel introText = new StyledTextPanel();
        introText.startBlock((byte) 0);
        introText.appendText(
            "The following open source components are used in this software.",
            plainFont
        );

        introText.startBlock((byte) 0);
        introText.appendText(
            "We thank the contributors for their generosity.",
            plainFont
        );

        introText.startBlock((byte) 0);
        introText.appendText(
            "Click the link on the right for Copyright and License information of each component.",
            plainFont
        );

        InfoPanel2 introPanel = new InfoPanel2(introText);
        introPanel.setBorder(
            BorderFactory.createEmptyBorder(0, 0, 20, 0)
        );

        // Three vertical columns (name, version, license link) sit side by side, with glue between
        // them to take up spare width.
        ComponentPanel componentsPanel = new ComponentPanel();
            componentsPanel.setBackground(Color.WHITE);
            componentsPanel.setLayout(new BoxLayout(componentsPanel, BoxLayout.X_AXIS) );

        final InfoPanel2 libPanel = new InfoPanel2();
        libPanel.setLayout( new BoxLayout(libPanel, BoxLayout.Y_AXIS) );
        libPanel.setBorder(
            BorderFactory.createEmptyBorder(0, 0, 0, 5)
        );

        final InfoPanel2 verPanel = new InfoPanel2();
        verPanel.setLayout( new BoxLayout(verPanel, BoxLayout.Y_AXIS) );
        verPanel.setBorder(
            BorderFactory.createEmptyBorder(0, 5, 0, 5)
        );

        final InfoPanel2 linkPanel = new InfoPanel2();
        linkPanel.setLayout( new BoxLayout(linkPanel, BoxLayout.Y_AXIS) );
        linkPanel.setBorder(
            BorderFactory.createEmptyBorder(0, 5, 0, 0)
        );

        final StyledTextPanel libNameTitle = new StyledTextPanel();
        // The column headers use labels sized to the plain font, so they match the data rows
        // below.
        libNameTitle.applyFontStyle(plainFont.getSize());
        libNameTitle.startBlock((byte) 1);
        libNameTitle.appendLabel("Open Source Component", true);

        libNameTitle.startBlock((byte) 1);

        final StyledTextPanel verNameTitle = new StyledTextPanel();
        verNameTitle.applyFontStyle(plainFont.getSize());
        verNameTitle.startBlock((byte) 2);
        verNameTitle.appendLabel("Version", true);
        verNameTitle.startBlock((byte) 2);

        final StyledTextPanel linkNameTitle = new StyledTextPanel();
        linkNameTitle.applyFontStyle(plainFont.getSize());
        linkNameTitle.startBlock((byte) 2);
        linkNameTitle.appendLabel("License Info", true);
        linkNameTitle.startBlock((byte) 2);

        // Every key adds exactly one block to each of the three columns in the same loop pass,
        // which keeps a library's name, version and link on the same row.
        if ( !this.licenses.keySet().isEmpty() )
        {
            for (String libraryKey : (Set<String>) this.licenses.keySet())
            {
                // The link target is the homepage cached in the constructor, while the link text
                // is the library's license string from the registry.
                UrlBuilder url = new UrlBuilder( (String) licenses.get(libraryKey) );

                libNameTitle.startBlock((byte) 1);
                libNameTitle.appendText(
                    LicenseRegistry.getInstance().getName(libraryKey),
                    this.plainFont
                );

                verNameTitle.startBlock((byte) 2);
                verNameTitle.appendText(
                    LicenseRegistry.getInstance().getVersion(libraryKey),
                    this.plainFont
                );

                linkNameTitle.startBlock((byte) 2);
                linkNameTitle.appendHyperlink(
                    LicenseRegistry.getInstance().getLicense(libraryKey),
                    url,
                    this.plainFont
                );
            }
        }
        else {
            // When no licenses are cached, only the link column gets this message; the name and
            // version columns keep just their headers.
            linkNameTitle.appendText("No licenses loaded");
        }

        libPanel.addTextPanel(libNameTitle);
        verPanel.addTextPanel(verNameTitle);
        linkPanel.addTextPanel(linkNameTitle);

        componentsPanel.add(libPanel);
        componentsPanel.add(Box.createHorizontalGlue());
        componentsPanel.add(verPanel);
        componentsPanel.add(Box.createHorizontalGlue());
        componentsPanel.add(linkPanel);

        // Add panels:
        content.add(introPanel, BorderLayout.NORTH);
        content.add(componentsPanel, BorderLayout.CENTER);
        listPanel.add(content, BorderLayout.CENTER);

        return listPanel;
    }

    private JPanel buildLogoPanel()
    {
        // The logo goes in row 0 with a 10-pixel bottom gap, and the info grid goes in row 1 with
        // the saved default insets.
        final ImageIcon logo = AppIcons.getInstance().getLogo();

        JPanel logoPanel = new JPanel(new BorderLayout());
        logoPanel.setBackground(Color.WHITE);
        logoPanel.add( new JLabel(logo), BorderLayout.CENTER );

        ComponentPanel infoPanel = buildInfoPanel();

        JPanel paddingPanel = new ComponentPanel();
        paddingPanel.setBorder( BorderFactory.createEmptyBorder(10,10,10,10) );
        paddingPanel.setBackground(Color.WHITE);

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints cst = new GridBagConstraints();
        paddingPanel.setLayout(layout);
        cst.fill = GridBagConstraints.HORIZONTAL;

        // The default insets are saved so the info row does not inherit the logo row's bottom gap
        // from the reused constraints.
        Insets tmp = cst.insets;

        cst.gridx = 0; cst.gridy = 0; cst.insets = new Insets(0,0,10,0);
        layout.setConstraints(logoPanel, cst);
        paddingPanel.add(logoPanel);

        cst.gridx = 0; cst.gridy = 1; cst.insets = tmp;
        layout.setConstraints(infoPanel, cst);
        paddingPanel.add(infoPanel);

        JPanel outerPanel = new JPanel(new BorderLayout());
        // Uses the same compound border as the license panel, so the two boxes match side by side.
        outerPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10,10,10,10),
                BorderFactory.createLineBorder(Color.LIGHT_GRAY)
            )
        );
        outerPanel.add(paddingPanel, BorderLayout.CENTER);
        outerPanel.setBackground(Color.WHITE);

        return outerPanel;
    }

    /**
     * Builds the panel showing the logo, the product info,
     * the open source library links and licenses and the buttons.
     *
     * @return The built panel
     */
    private JPanel buildContentPanel()
    {
        JPanel content = new JPanel();

        JPanel logoPanel = buildLogoPanel();
        JPanel buttonPanel  = new JPanel();

        // Lays the logo/info box and the license box out horizontally; this pair is what the
        // scroll pane wraps.
        JPanel twoPanel = new JPanel();
        twoPanel.setLayout( new BoxLayout( twoPanel, BoxLayout.X_AXIS ) );

        ComponentPanel licensesPanel = buildLicensesPanel();

        twoPanel.add(logoPanel);
        twoPanel.add(licensesPanel);

        content.setBackground(Color.WHITE);
        buttonPanel.setBackground(Color.WHITE);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(okButton);

        // The GC button is added only in devel or test builds; glue follows it to push spare width
        // to the right.
        if (ProductConfig.isDevelOrTest() == true)
        {
            buttonPanel.add(gcButton);
            buttonPanel.add(Box.createHorizontalGlue());
        }
        buttonPanel.setBorder(
            BorderFactory.createEmptyBorder(10, 0, 0, 0) );

        content.setLayout(new BorderLayout());

        // Only the two info boxes scroll. The help panel and buttons sit outside the scroll pane,
        // so they stay visible.
        JScrollPane scrollPane = new JScrollPane(twoPanel);
            scrollPane.setBorder( BorderFactory.createEmptyBorder() );
            // A step of 20 pixels per unit makes wheel and arrow scrolling move faster than the
            // small default.
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);

        content.add(scrollPane, BorderLayout.NORTH);

        VideoHelpPanel helpPanel =
            new VideoHelpPanel("CVS.Workspaces.AboutDialog");
        helpPanel.setBackground(Color.WHITE);

        content.add(helpPanel, BorderLayout.CENTER);

        content.add(buttonPanel, BorderLayout.SOUTH);

        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        return content;
    }

    @Override
    protected void onCommand(final String command)
    {
        if (command.equals("GC"))
        {
            // The label is refreshed right after the collection so the change shows without
            // waiting for the next timer run.
            CVS.util.GcInvoker.runGc();
            refreshMemoryText();
        }
        else if (command.equals("Ok"))
        {
            requestClose();
        }
        else if (command.equals("version"))
        {
            ReleaseNotes.show(this, true);
        }
        else
        {
            // Any command this dialog does not handle is passed on to PopupContent.
            super.onCommand(command);
        }
    }

    private int computeCopyrightYear()
    {
        int ret = 0;
        String date = ProductConfig.getReleaseDate();
        Calendar c = Calendar.getInstance();
        // The parsed Calendar's YEAR field is taken from the yyyy part of the release date.
        SimpleDateFormat sdf = new SimpleDateFormat("mm/dd/yyyy");

        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            // If parsing fails, the Calendar keeps the current time from getInstance, so the
            // current year is returned.
            e.printStackTrace();
        }

        ret = c.get(Calendar.YEAR);

        return ret;
    }

    /**
     * Returns 0 unless a contracts handler, the quote and its underlying all exist and the lookup
     * returns a non-empty list of trading months. In that case it returns the year of the first one.
     * The quote lookup runs before the contracts-handler check.
     */
    final int getEsPositionQuantity()
    {
        int qty = 0;
        Contract contract = ContractFactory.getInstance().findContract("ES");
        QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().lookupQuote(contract, BidAskMode.NO_BID_ASK);
        if (ServerAPI.getInstance().getContractsHandler() != null) {
            if (quote != null) {
                if (quote.getUnderlying() != null) {
                    ObjectListView ordersPositions = ServerAPI.getInstance().getContractsHandler().getTradingMonths(quote.getUnderlying().getInstrument());
                    if (ordersPositions != null && ordersPositions.size() > 0) {
                        // Only the first entry of the list is used, cast to Contract.
                        Contract ctr = (Contract)ordersPositions.first();
                        qty = ctr.getSettings().getYear();
                    }
                }
            }
        }
        return qty;
    }

    // ----------------------------------------------------------------------
    // Event Handlers
    // ----------------------------------------------------------------------

    @Override
    protected void beforeShow()
    {
        // Sizes or positions the popup to the screen each time before it is shown.
        fitToScreen();
    }
}
