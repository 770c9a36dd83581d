/*
 * Builds the notification settings panel from a PropertyContainer, where each checkbox and combo
 * is the component a named property returns. buildUi stacks three groups inside a scroll pane: a
 * GUI alerts group with a grid of four option combos and a column of checkbox rows, and below it
 * an email group beside a suppression group. Sizes come from font metrics taken once in the
 * constructor from getFont(), which prefers the factory's plain default font. createEmailPanel
 * also writes property values, turning email options off and resetting them when no recipient
 * address exists or when neither Live nor Paper email is on. The listener passed in is attached
 * only to the four option-grid combo properties.
 */
package CVS.orderentry.notifications;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.UrlBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Everything is built once, from the constructor; no method here rebuilds or refreshes the
 * controls afterwards.
 */
class NotificationSettingsPanel
extends ComponentPanel
{
    /**
     * Source of every control on the panel; createEmailPanel also writes values back into these
     * properties while building.
     */
    private final PropertyContainer settings;
    /**
     * Metrics of getFont() captured at construction; they size the option-grid rows, the
     * suppression widths and the Orders/Fills allowance in each suppression row.
     */
    private final FontMetrics metrics;
    /**
     * Registered as change listener only on the four option-grid properties, through
     * WidgetFactory.createSizedControl.
     */
    private final PropertyListener listener;


    public NotificationSettingsPanel(
            final PropertyContainer settings,
            final PropertyListener listener )
    {
        // All three fields must be assigned before buildUi runs, because buildUi and every helper
        // it calls read settings, listener and metrics.
        this.settings = settings;
        this.listener = listener;
        // getFont() here runs the override at the end of the class, which reads no instance
        // fields, so it gives a usable font even before buildUi.
        metrics = FallbackFont.getMetrics( getFont() );
        buildUi();
    }


    private void buildUi()
    {
        final Font defaultFont = getFont();
        final Property notificationOptProp =
            settings.getProperty( "Notification option" );
        final Property fillMessageOptProp =
            settings.getProperty( "Fill Messages" );

        // Combo row height is the font height plus 6 px, never below 25; a 16 px font gives
        // max(22, 25) = 25, a 22 px font gives 28.
        final int notificationHeight = Math.max( metrics.getHeight() + 6, 25 );
        // Combo width is the widest item text plus two 'W' widths plus 20 px; a widest item of 80
        // px with 'W' at 10 px gives 80 + 20 + 20 = 120. The matching 'Others' combo gets the same
        // width, so both columns line up.
        final int notificationWidth =
            WidgetFactory.maxItemWidth( notificationOptProp ) +
                ( 2 * metrics.charWidth( 'W' ) ) + 20;
        final int fillMessageWidth =
            WidgetFactory.maxItemWidth( fillMessageOptProp ) +
                ( 2 * metrics.charWidth( 'W' ) ) + 20;

        // GUI alerts group: titled border in the panel font with 5 px of inner padding on each
        // side.
        final ComponentPanel guiAlertPanel = new ComponentPanel();
        final TitledBorder title = BorderFactory.createTitledBorder(
            Messages.getMessage( "OrderEntry", "GUI Alerts" ) );
        title.setTitleFont( defaultFont );

        guiAlertPanel.setBorder(
            BorderFactory.createCompoundBorder(
                title,
                BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

        // Collects the option grid first and then each checkbox row, in the order they are shown
        // top to bottom.
        final ObjectList components = new ObjectList();
        components.add(
                createOptionGrid(
                    notificationHeight,
                    notificationWidth,
                    fillMessageWidth ) );

        // The same string serves as property name, message key and createCheckBoxRow argument, so
        // all three must change together; the cast requires the property's component to be a
        // JCheckBox.
        final JCheckBox cb1 = ( JCheckBox )settings.getProperty(
            "Allow trading while notification box is visible" )
            .getOrCreateComponent();
        cb1.setText( Messages.getMessage(
            "OrderEntry",
            "Allow trading while notification box is visible" ) );
        cb1.setFont( defaultFont );
        // createCheckBoxRow places the component this same property returns, applies the font
        // again, and fixes its size at 200 x 50 unless it is a CVSCheckBox.
        components.add(
            WidgetFactory.createCheckBoxRow(
                "Allow trading while notification box is visible",
                settings,
                defaultFont ) );

        final JCheckBox cb2 = ( JCheckBox )settings.getProperty(
                "Force popup alerts for Shared Order Book reject messages" )
                .getOrCreateComponent();
        cb2.setText( Messages.getMessage(
            "OrderEntry",
            "Force popup alerts for Shared Order Book reject messages" ) );
        cb2.setFont( defaultFont );
        components.add(
                WidgetFactory.createCheckBoxRow(
                        "Force popup alerts for Shared Order Book reject messages",
                        settings,
                        defaultFont ) );

        final JCheckBox cb3 = ( JCheckBox )settings.getProperty(
                "Force popup alerts for Shared Order Book unsolicited cancel messages" )
                .getOrCreateComponent();
        cb3.setText( Messages.getMessage(
            "OrderEntry",
            "Force popup alerts for Shared Order Book unsolicited cancel messages" ) );
        cb3.setFont( defaultFont );
        components.add(
                WidgetFactory.createCheckBoxRow(
                        "Force popup alerts for Shared Order Book unsolicited cancel messages",
                        settings,
                        defaultFont ) );

        final JCheckBox cb4 = ( JCheckBox )settings.getProperty(
                "Force popup alerts for Shared Order Book cancel reject messages" )
                .getOrCreateComponent();
        cb4.setText( Messages.getMessage(
                "OrderEntry",
                "Force popup alerts for Shared Order Book cancel reject messages" ) );
        cb4.setFont( defaultFont );
        components.add(
                WidgetFactory.createCheckBoxRow(
                        "Force popup alerts for Shared Order Book cancel reject messages",
                        settings,
                        defaultFont ) );

        final JCheckBox switchAcctCb = ( JCheckBox )settings.getProperty(
            "Enable 'Switch to Account' from Fill popup alerts" )
            .getOrCreateComponent();
        switchAcctCb.setText( Messages.getMessage( "OrderEntry", "Enable 'Switch to Account' from Fill popup alerts" ) );
        switchAcctCb.setFont( defaultFont );
        components.add(
            WidgetFactory.createCheckBoxRow(
                "Enable 'Switch to Account' from Fill popup alerts",
                settings,
                defaultFont ) );

        // Risk notifications toggle for on-screen alerts; its email counterpart is a separate
        // property handled in createEmailPanel.
        final JCheckBox riskNotifCB = (JCheckBox) settings.getProperty("Show Risk Notifications").getOrCreateComponent();
        riskNotifCB.setText(Messages.getMessage("OrderEntry", "Show Risk Notifications"));
        riskNotifCB.setFont(defaultFont);
        components.add(
                WidgetFactory.createCheckBoxRow(
                        "Show Risk Notifications",
                        settings,
                        defaultFont));

        // The Y_AXIS BoxLayout stacks entries in list order; the cast holds because only panels
        // were added to the list.
        guiAlertPanel.setLayout( new BoxLayout( guiAlertPanel, BoxLayout.Y_AXIS ) );
        for( int i = 0; i < components.size(); i++ )
        {
            guiAlertPanel.add(
                ( Component )components.get( i ) );
        }

        // createEmailPanel may change email property values as a side effect, before any of its
        // checkboxes are placed.
        final ComponentPanel emailGroupPanel = createEmailPanel();
        final ComponentPanel suppressPanel = createSuppressPanel();
        // Trailing glue takes spare height so the suppression rows stay at the top when the email
        // column is taller.
        suppressPanel.add( Box.createVerticalGlue() );

        final ComponentPanel alertsPanel = new ComponentPanel();
        // One row of two cells: GridLayout gives the email and suppression groups equal width and
        // equal height.
        alertsPanel.setLayout( new GridLayout( 1, 2 ) );
        alertsPanel.add( emailGroupPanel );
        alertsPanel.add( suppressPanel );

        final ComponentPanel holderPanel = new ComponentPanel();
        holderPanel.setLayout( new BoxLayout( holderPanel, BoxLayout.Y_AXIS ) );
        holderPanel.add( guiAlertPanel );
        holderPanel.add( Box.createVerticalStrut( 5 ) );
        holderPanel.add( alertsPanel );
        // Glue absorbs extra height when the viewport is taller than the content, keeping the
        // groups at the top.
        holderPanel.add( Box.createVerticalGlue() );
        // Scroll bars appear only when the viewport is smaller than holderPanel's preferred size
        // in that direction.
        final JScrollPane scrollPane =
                new JScrollPane(
                    holderPanel,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        // Empty border removes the scroll pane's default border so it blends into the surrounding
        // panel.
        scrollPane.setBorder( BorderFactory.createEmptyBorder() );

        // Scrolling moves 20 px per unit step on both bars.
        WidgetFactory.applyScrollSpeed( scrollPane );

        // The scroll pane sits in CENTER, so it takes all of this panel's space.
        setLayout( new BorderLayout() );
        add( scrollPane, BorderLayout.CENTER );
    }


    /**
     * Builds a four-column GridBag grid: a header row with 'Actions by me', 'Actions by others'
     * and the OtherUsersActionsButton, then one row for notification options and one for fill
     * messages, each with a label in column 0, the own combo in column 1 and the others combo
     * spanning columns 2 and 3. Sizes come from buildUi.
     */
    private JPanel createOptionGrid(
            final int heightPixels,
            final int notificationOptionWidth,
            final int fillMessageOptionWidth )
    {
        final Font defaultFont = getFont();

        /* Create and add the ToolTip button to the panel. */
        final OtherUsersActionsButton toolTipButton = new OtherUsersActionsButton();

        /* Create column headers */
        final String myActionsText =
            Messages.getMessage( "OrderEntry", "Actions by me" );
        final JLabel myUserActions =
            new JLabel( myActionsText );
        myUserActions.setFont( defaultFont );

        final String otherUserActionsText =
            Messages.getMessage( "OrderEntry", "Actions by others" );

        final JLabel otherUserActions =
            new JLabel( otherUserActionsText );
        otherUserActions.setFont( defaultFont );
        // Only the 'Actions by others' header carries a tooltip.
        otherUserActions.setToolTipText(
            Messages.getMessage( "OrderEntry", "Actions initiated by other members of the Shared Order Book" ) );

        // These property names also serve as message keys for the two row labels below.
        final String notifPropName = "Notification option";
        final String notifOtherPropName = "Others Notification option";
        final String fillPropName = "Fill Messages";
        final String fillOtherPropName = "Others Fill Messages";

        final String notifkeyLabel =
            Messages.getMessage( "OrderEntry", notifPropName );
        final String fillkeyLabel =
            Messages.getMessage( "OrderEntry", fillPropName );

        // Each combo comes from createSizedControl, which registers listener on the property and
        // fixes its preferred size; a missing property yields an empty JPanel in that cell
        // instead.
        final JComponent notificationOptionCombo =
            WidgetFactory.createSizedControl(
                notifPropName,
                settings,
                notificationOptionWidth,
                heightPixels,
                defaultFont,
                listener );

        final JComponent notificationOtherOptionCombo =
            WidgetFactory.createSizedControl(
                notifOtherPropName,
                settings,
                notificationOptionWidth,
                heightPixels,
                defaultFont,
                listener );

        final JComponent fillMessageOptionCombo =
            WidgetFactory.createSizedControl(
                fillPropName,
                settings,
                fillMessageOptionWidth,
                heightPixels,
                defaultFont,
                listener );

        final JComponent fillMessageOtherOptionCombo =
            WidgetFactory.createSizedControl(
                fillOtherPropName,
                settings,
                fillMessageOptionWidth,
                heightPixels,
                defaultFont,
                listener );

        final JLabel notificationOptionLabel = new JLabel( notifkeyLabel );
        notificationOptionLabel.setFont( defaultFont );

        final JLabel fillMessageOptionLabel = new JLabel( fillkeyLabel );
        fillMessageOptionLabel.setFont( defaultFont );

        final JPanel comboGridPanel = new TransparentPanel();
        comboGridPanel.setLayout( new GridBagLayout() );
        // One constraints object is reused for every cell; GridBagLayout stores its own copy,
        // insets included, on each add, so changing nGrid later leaves earlier cells alone.
        final GridBagConstraints nGrid = new GridBagConstraints();

        // weighty 1 on every cell spreads extra height evenly across the three rows.
        nGrid.weighty = 1;
        nGrid.gridx = 1;
        nGrid.insets =
            new Insets( 0, 0, 0, 5 );
        // Headers anchored south-west sit at the bottom-left of their cell, directly above the
        // combos.
        nGrid.anchor =
            GridBagConstraints.SOUTHWEST;
        comboGridPanel.add( myUserActions, nGrid );

        nGrid.gridx = 2;
        comboGridPanel.add( otherUserActions, nGrid );

        // Button goes in column 3, pushed right, with 2 px below and no right gap.
        nGrid.gridx = 3;
        nGrid.anchor =
            GridBagConstraints.EAST;
        nGrid.insets.bottom = 2;
        nGrid.insets.right = 0;
        comboGridPanel.add( toolTipButton, nGrid );

        // Row 1 label: fill BOTH with weightx 1 makes column 0 take all extra width, so the combos
        // keep their preferred widths.
        nGrid.gridy = 1;
        nGrid.gridx = 0;
        nGrid.fill = GridBagConstraints.BOTH;
        nGrid.weightx = 1;
        nGrid.insets.bottom = 5;
        nGrid.insets.right = 5;
        comboGridPanel.add( notificationOptionLabel, nGrid );

        nGrid.gridx = 1;
        // VERTICAL fill with weightx 0 keeps the combo at its preferred width while letting it
        // stretch in height.
        nGrid.fill =
            GridBagConstraints.VERTICAL;
        nGrid.weightx = 0;
        comboGridPanel.add( notificationOptionCombo, nGrid );

        nGrid.gridx = 2;
        // gridwidth starts at 1, so this makes 2: the others combo spans columns 2 and 3, under
        // its header and the button.
        nGrid.gridwidth += 1;
        nGrid.insets.right = 0;
        comboGridPanel.add( notificationOtherOptionCombo, nGrid );

        nGrid.gridy = 2;
        nGrid.gridx = 0;
        // gridwidth must go back to 1 here, otherwise the fill label would span two columns and
        // shift the row.
        nGrid.gridwidth = 1;
        nGrid.weightx = 1;
        nGrid.insets.right = 5;
        nGrid.fill =
            GridBagConstraints.BOTH;
        comboGridPanel.add( fillMessageOptionLabel, nGrid );

        nGrid.gridx = 1;
        nGrid.fill =
            GridBagConstraints.VERTICAL;
        nGrid.weightx = 0;
        comboGridPanel.add( fillMessageOptionCombo, nGrid );

        nGrid.gridx = 2;
        // Again 1 + 1 = 2, so the fill-message others combo spans the same two columns as the
        // notification one.
        nGrid.gridwidth += 1;
        nGrid.insets.right = 0;
        comboGridPanel.add( fillMessageOtherOptionCombo, nGrid );

        return comboGridPanel;
    }


    /**
     * Builds the email group. The recipient address from Provisioning decides whether a link to
     * set one is shown and whether the email options are first forced off and reset; both Live and
     * Paper being off also resets the per-event options.
     */
    private ComponentPanel createEmailPanel()
    {
        final Font defaultFont = getFont();
        final Provisioning prov = Provisioning.getInstance();

        //without a recipient address, show a link to set one and reset the email settings
        final String recipientAddress = prov.getRecipientAddress();
        // A null or whitespace-only address counts as none: "  " trims to "" and sets the flag
        // false.
        boolean hasRecipientAddress = recipientAddress != null;
        if(recipientAddress != null && recipientAddress.trim().equalsIgnoreCase( "" ) )
            hasRecipientAddress = false;

        final StyledTextPanel stp = new StyledTextPanel();
        if( hasRecipientAddress == false )
        {
            // Target of the link shown in the no-address message.
            final UrlBuilder profileUrl = prov.getUrl();
            // Two substitution values are passed to the message lookup for the no-address text.
            final HashMap<String,String> msgProps =
                    new HashMap<String,String>( 2 );
            msgProps.put( "lineSeparator", "\n" );
            msgProps.put( "<clickHere>", Messages.getMessage( "OrderEntry", "<click here>" ) );
            final String noEmailMessage = Messages.getMessage( "OrderEntry", "no_email_message", msgProps );
            // The message is split around the link: text before the first '<' is the prefix, first
            // '<' through last '>' is the link text, and the tail starts two characters after '>',
            // skipping one. For "Go <link> now", '<' at 3 and '>' at 8 give "Go ", "<link>" and
            // "now".
            final int clickHereStartIdx = noEmailMessage.indexOf( "<" );

            int clickHereEndIdx;
            String clickHereMessage = "";
            String lineSep = "";
            String completeMessage = "";
            // With no '<' in the message, prefix, link text and tail all stay empty.
            if( clickHereStartIdx >= 0 )
            {
                clickHereEndIdx = noEmailMessage.lastIndexOf( ">" );
                clickHereMessage = noEmailMessage.substring( clickHereStartIdx, clickHereEndIdx + 1 );
                lineSep = noEmailMessage.substring( 0, clickHereStartIdx );
                // The guard keeps substring in range when '>' is the last or second-to-last
                // character; the tail then stays empty.
                if( clickHereEndIdx + 2 < noEmailMessage.length() )
                    completeMessage = noEmailMessage.substring( clickHereEndIdx + 2 );
            }

            // Prefix, hyperlink and tail are appended in that order to form the info text.
            stp.appendText( lineSep );
            stp.appendHyperlink(
                clickHereMessage,
                profileUrl,
                false );
            stp.appendText( completeMessage );

            // With no recipient, the ten per-event and mode email options are set false here.
            settings.getProperty( "Send email in Live Trading" ).setValue( false );
            settings.getProperty( "Send email in Paper Trading" ).setValue( false );
            settings.getProperty( "Send email for new Fill" ).setValue( false );
            settings.getProperty( "Send email for individual Partial Fill" ).setValue( false );
            settings.getProperty( "Send email for PNT fills" ).setValue( false );
            settings.getProperty( "Send email for new Order" ).setValue( false );
            settings.getProperty( "Send email for cancel Order" ).setValue( false );
            settings.getProperty( "Send email for cancel/replace Order" ).setValue( false );
            settings.getProperty( "Send email for Rejected Orders" ).setValue( false );
            settings.getProperty( "Send email for Suspended Orders" ).setValue( false );

            // Then those ten plus the 'actions done by me' and risk email options are reset to
            // their defaults; the last two get no prior false write.
            settings.getProperty( "Send email in Live Trading" ).resetToDefault( true );
            settings.getProperty( "Send email in Paper Trading" ).resetToDefault( true );
            settings.getProperty( "Send email for new Fill" ).resetToDefault( true );
            settings.getProperty( "Send email for individual Partial Fill" ).resetToDefault( true );
            settings.getProperty( "Send email for PNT fills" ).resetToDefault( true );
            settings.getProperty( "Send email for new Order" ).resetToDefault( true );
            settings.getProperty( "Send email for cancel Order" ).resetToDefault( true );
            settings.getProperty( "Send email for cancel/replace Order" ).resetToDefault( true );
            settings.getProperty( "Send email for Rejected Orders" ).resetToDefault( true );
            settings.getProperty( "Send email for Suspended Orders" ).resetToDefault( true );
            settings.getProperty( "Send email only for actions done by me" ).resetToDefault( true );
            settings.getProperty( "Send email for Risk Notifications" ).resetToDefault( true );
        }

        // Both are unboxed in the test below, so each property must hold a non-null Boolean.
        final Boolean sendEmailInLiveValue = ( Boolean )settings.getProperty( "Send email in Live Trading" ).getValue();
        final Boolean sendEmailInPaperValue = ( Boolean )settings.getProperty( "Send email in Paper Trading" ).getValue();

        // Set true when Live or Paper email is on; when both are off, the nine fill, order and
        // ownership options are reset to defaults, while the risk email option is left as it is.
        boolean allOptionsUnchecked = false;

        // If both LiveValue and PaperValue is false, back to default value
        if( sendEmailInLiveValue || sendEmailInPaperValue )
            allOptionsUnchecked = true;

        if( allOptionsUnchecked == false )
        {
            settings.getProperty( "Send email for new Fill" ).resetToDefault( true );
            settings.getProperty( "Send email for individual Partial Fill" ).resetToDefault( true );
            settings.getProperty( "Send email for PNT fills" ).resetToDefault( true );
            settings.getProperty( "Send email for new Order" ).resetToDefault( true );
            settings.getProperty( "Send email for cancel Order" ).resetToDefault( true );
            settings.getProperty( "Send email for cancel/replace Order" ).resetToDefault( true );
            settings.getProperty( "Send email for Rejected Orders" ).resetToDefault( true );
            settings.getProperty( "Send email for Suspended Orders" ).resetToDefault( true );
            settings.getProperty( "Send email only for actions done by me" ).resetToDefault( true );
        }


        // Per-event email checkboxes, stacked in an etched border with 5 px between rows and 3 px
        // above the first.
        final ComponentPanel fillPanel = new ComponentPanel();
        fillPanel.setBorder( BorderFactory.createEtchedBorder() );
        fillPanel.setLayout( new BoxLayout( fillPanel, BoxLayout.Y_AXIS ) );

        fillPanel.add( Box.createVerticalStrut( 3 ) );
        fillPanel.add( WidgetFactory.createCheckBoxRow(
            "Send email for new Fill",
            settings,
            defaultFont ) );
        fillPanel.add( Box.createVerticalStrut( 5 ) );

        final ComponentPanel indPartialFillPanel = new ComponentPanel();
        indPartialFillPanel.setLayout( new BoxLayout( indPartialFillPanel, BoxLayout.X_AXIS ) );
        // The 35 px left inset indents the partial-fill row under the new-Fill row.
        indPartialFillPanel.setBorder( new EmptyBorder( 0, 35, 0, 0 ) );
        // When new-Fill email is off, the partial-fill option is reset before its checkbox is
        // placed; the unboxing needs a non-null value.
        if( ( Boolean )settings.getProperty( "Send email for new Fill" ).getValue() == false )
        {
            settings.getProperty( "Send email for individual Partial Fill" ).resetToDefault( true );
        }
        indPartialFillPanel.add( WidgetFactory.createCheckBoxRow(
            "Send email for individual Partial Fill",
            settings,
            defaultFont ) );

        fillPanel.add( indPartialFillPanel );

        // The PNT row is shown only when either feature check passes, but its property is still
        // written and reset above regardless.
        if( FeatureGate.isDevOrEclipseFeatureEleven() || FeatureGate.isDevOrEclipseFeatureTen() )
        {
            fillPanel.add( Box.createVerticalStrut( 5 ) );

           fillPanel.add( WidgetFactory.createCheckBoxRow(
                "Send email for PNT fills",
                settings,
                defaultFont ) );


        }
        fillPanel.add( Box.createVerticalStrut( 5 ) );
        fillPanel.add( WidgetFactory.createCheckBoxRow(
                "Send email for new Order",
                settings,
                defaultFont ) );
        fillPanel.add( Box.createVerticalStrut( 5 ) );
        fillPanel.add( WidgetFactory.createCheckBoxRow(
                "Send email for cancel Order",
                settings,
                defaultFont ) );
        fillPanel.add( Box.createVerticalStrut( 5 ) );
        fillPanel.add( WidgetFactory.createCheckBoxRow(
                "Send email for cancel/replace Order",
                settings,
                defaultFont ) );
        fillPanel.add( Box.createVerticalStrut( 5 ) );
        fillPanel.add( WidgetFactory.createCheckBoxRow(
                "Send email for Rejected Orders",
                settings,
                defaultFont ) );
        fillPanel.add( Box.createVerticalStrut( 5 ) );
        fillPanel.add( WidgetFactory.createCheckBoxRow(
                "Send email for Suspended Orders",
                settings,
                defaultFont ) );
        fillPanel.add( Box.createVerticalStrut( 4 ) );


        //Panel for the live and paper trading checkboxes

        final JPanel tradingPanel = new JPanel();
        // Live and Paper mode checkboxes, stacked in their own etched border above the per-event
        // rows.
        tradingPanel.setLayout( new BoxLayout(tradingPanel, BoxLayout.Y_AXIS ) );
        tradingPanel.setBorder( BorderFactory.createEtchedBorder() );

        tradingPanel.add( Box.createVerticalStrut( 3 ) );
        tradingPanel.add( WidgetFactory.createCheckBoxRow(
            "Send email in Live Trading",
            settings,
            defaultFont ) );

        tradingPanel.add( Box.createVerticalStrut( 5 ) );
        tradingPanel.add( WidgetFactory.createCheckBoxRow(
            "Send email in Paper Trading",
            settings,
            defaultFont ) );

        tradingPanel.add( Box.createVerticalStrut( 5 ) );


        //End of trading Panel

        final ComponentPanel actionsPanel = new ComponentPanel();
        // Ownership filter for email, in its own etched border.
        actionsPanel.setBorder( BorderFactory.createEtchedBorder() );
        actionsPanel.setLayout(
            new BoxLayout( actionsPanel, BoxLayout.Y_AXIS ) );
        actionsPanel.add( Box.createVerticalStrut( 3 ) );
        actionsPanel.add( WidgetFactory.createCheckBoxRow(
            "Send email only for actions done by me",
            settings,
            defaultFont ) );

        // Risk email toggle, in its own etched border at the bottom of the list.
        final ComponentPanel riskPanel = new ComponentPanel();
        riskPanel.setBorder( BorderFactory.createEtchedBorder() );
        riskPanel.setLayout( new BoxLayout( riskPanel, BoxLayout.Y_AXIS ) );
        riskPanel.add( Box.createVerticalStrut( 3 ) );
        riskPanel.add(
                WidgetFactory.createCheckBoxRow("Send email for Risk Notifications",
                        settings,
                        defaultFont));

        final ComponentPanel emailPanel = new ComponentPanel();
        // Stack order is trading, per-event, ownership, then risk, with 10 px gaps before the last
        // two.
        emailPanel.setLayout( new BoxLayout( emailPanel, BoxLayout.Y_AXIS ) );

        final TitledBorder titleBorder = BorderFactory.createTitledBorder(
                Messages.getMessage( "OrderEntry", "Email Notifications" ) );
        titleBorder.setTitleFont( defaultFont );

        emailPanel.setBorder( titleBorder );
        emailPanel.add( tradingPanel );
        emailPanel.add( fillPanel );
        emailPanel.add( Box.createVerticalStrut( 10 ) );
        emailPanel.add( actionsPanel );
        emailPanel.add( Box.createVerticalStrut( 10 ) );
        emailPanel.add( riskPanel );

        // Glue below the risk panel takes spare height so the checkbox groups stay at the top.
        emailPanel.add( Box.createVerticalGlue() );

        // With no recipient, the info panel holding the link text goes last, with a 30 px strut
        // and glue on each side, so spare height is shared around it.
        if( hasRecipientAddress == false )
        {
            final InfoPanel2 infoPanel = new InfoPanel2( stp );
            emailPanel.add( Box.createVerticalStrut( 30 ) );
            emailPanel.add( Box.createVerticalGlue() );

            emailPanel.add( infoPanel );
            emailPanel.add( Box.createVerticalStrut( 30 ) );
            emailPanel.add( Box.createVerticalGlue() );
        }

        return emailPanel;
    }

    /**
     * Builds the suppression group: a titled border, an italic hint label, then four rows, each
     * pairing a category message with its Orders and Fills checkboxes.
     */
    private ComponentPanel createSuppressPanel()
    {
        final Font defaultFont = getFont();
        final ComponentPanel suppressPanel = new ComponentPanel();
        final TitledBorder suppressTitleBorder = BorderFactory.createTitledBorder( Messages.getMessage( "OrderEntry", "suppress_notif_title" ) );
        suppressTitleBorder.setTitleFont( defaultFont );
        suppressPanel.setBorder( suppressTitleBorder );

        suppressPanel.setLayout( new BoxLayout( suppressPanel, BoxLayout.Y_AXIS ) );

        suppressPanel.add( Box.createVerticalStrut( 5 ) );

        final AutoSizeLabel autoClickLabel = new AutoSizeLabel( Messages.getMessage( "OrderEntry", "oe_label_suppress_auto_notif" ) );
        // The hint font is italic and one point smaller when above 10 points: 12 becomes 11, while
        // 10 stays 10. A null font leaves the label's own font.
        if( defaultFont != null )
        {
            final int size = defaultFont.getSize();
            final int smallerSize = size > 10 ? size - 1 : size;
            autoClickLabel.setFont( FontFactory.deriveFontBySizeAndStyle( defaultFont, smallerSize, FontStyle.STYLE_ITALIC ) );
        }


        // The horizontal glue in this wrapper keeps the hint label left-aligned inside the
        // vertical box.
        final ComponentPanel tmpPanel = new ComponentPanel();
        tmpPanel.setLayout( new BoxLayout( tmpPanel, BoxLayout.X_AXIS ) );
        tmpPanel.add( autoClickLabel );
        tmpPanel.add( Box.createHorizontalGlue() );
        suppressPanel.add( tmpPanel );
        suppressPanel.add( Box.createVerticalStrut( 5 ) );

        final String clientSideText =    Messages.getMessage( "OrderEntry", "suppress_notif_client_side_contingency" );
        final String conditionalOrdText =    Messages.getMessage( "OrderEntry", "suppress_notif_conditional_orders" );
        final String webApiText = Messages.getMessage( "OrderEntry", "suppress_notif_webapi_orders" );
        final String marketMakerText = Messages.getMessage( "OrderEntry", "suppress_notif_market_maker" );

        // Character count of the longest of the four category messages, used to give every row the
        // same label allowance.
        final int longestMessageLength = MathUtil.maxOf(
            new int[]
                {
                    clientSideText.length(),
                    conditionalOrdText.length(),
                    webApiText.length(),
                    marketMakerText.length()
                } );

        // Label allowance in pixels, at least 250: 'w' at 8 px with 40 characters gives 320, while
        // 25 characters gives 200 and falls back to 250.
        final int sepWidth = Math.max( metrics.stringWidth( "w" ) * longestMessageLength, 250 );

        // Each row gets the order property name first and the fill name second; createSuppressRow
        // picks the Orders or Fills text by exact name.
        final ComponentPanel clientSideContingencyPanel = createSuppressRow(
            clientSideText,
            sepWidth,
            "suppress_order_notif_client_side_contingency",
            "suppress_fill_notif_client_side_contingency" );


        final ComponentPanel conditionalOrdersPanel = createSuppressRow(
            conditionalOrdText,
            sepWidth,
            "suppress_order_notif_conditional_orders",
            "suppress_fill_notif_conditional_orders" );


        final ComponentPanel webOrdersPanel = createSuppressRow(
                webApiText,
                sepWidth,
                "suppress_order_notif_webapi_orders",
                "suppress_fill_notif_webapi_orders");

        final ComponentPanel marketMakerOrdersPanel = createSuppressRow(
                marketMakerText,
                sepWidth,
                "suppress_order_notif_market_maker",
                "suppress_fill_notif_market_maker");

        // Rows are added in fixed order under the hint label.
        suppressPanel.add( clientSideContingencyPanel );
        suppressPanel.add( conditionalOrdersPanel );
        suppressPanel.add( webOrdersPanel );
        suppressPanel.add( marketMakerOrdersPanel );

        return suppressPanel;
    }

    /**
     * Builds one suppression row: the message label with an icon, glue, then each found property's
     * component followed by a 5 px gap.
     */
    private ComponentPanel createSuppressRow(
        String suppressMessage,
        int sepWidth,
        String... propertyNames )
    {
        final Font defaultFont = getFont();
        ComponentPanel subPanel = new ComponentPanel();
        try
        {
            final String orderText = Messages.getMessage( "OrderEntry", "Orders" );
            final String fillText = Messages.getMessage( "OrderEntry", "Fills" );
            // Character count of the longer of the localized Orders and Fills texts.
            final int maxMessageWidth = Math.max( orderText.length(), fillText.length() );
            // Pixel allowance for that text: "Orders" at 6 characters with 'W' at 10 px gives 60.
            final int maxMessageWidthInPixel = metrics.stringWidth( "W" ) * maxMessageWidth;

            subPanel.setLayout( new BoxLayout( subPanel, BoxLayout.X_AXIS ) );

            //Create suppression text panel
            final JLabel clientSideMessage = new JLabel( suppressMessage );
            clientSideMessage.setIcon( IconLoader.loadIcon( ">" ) );
            clientSideMessage.setHorizontalAlignment( SwingConstants.LEFT );
            clientSideMessage.setFont( defaultFont );
            subPanel.add( clientSideMessage );
            // Glue between the message and the checkboxes pushes the checkboxes to the right end
            // of the row.
            subPanel.add( Box.createHorizontalGlue() );


            // The row starts with the Orders/Fills allowance plus sepWidth in width and 0 in
            // height: 60 + 250 = 310.
            Dimension rowSize = new Dimension( maxMessageWidthInPixel + sepWidth, 0 );

            // A null container or a null or empty name list skips the loop, leaving only the
            // message label in the row.
            if( settings != null && propertyNames != null && propertyNames.length > 0 )
            {
                for( int i = 0; i < propertyNames.length; i++ )
                {
                    final String prop = propertyNames[i];
                    // Null names, and names with no matching property, add nothing to the row.
                    if( prop != null )
                    {
                        Property propObj = settings.getProperty( prop );

                        if( propObj != null )
                        {
                            JComponent c = propObj.getOrCreateComponent();
                            // Text is set only for the four order names and the four fill names,
                            // and only on a JCheckBox; any other name or component keeps its own
                            // text.
                            if( ( prop.equals( "suppress_order_notif_client_side_contingency" )
                                  || prop.equals( "suppress_order_notif_conditional_orders" )
                                  || prop.equals( "suppress_order_notif_webapi_orders" )
                                  || prop.equals( "suppress_order_notif_market_maker" ) )
                                && c instanceof JCheckBox )
                            {
                                ( ( JCheckBox )c ).setText( orderText );
                            }
                            if( ( prop.equals( "suppress_fill_notif_client_side_contingency" )
                                  || prop.equals( "suppress_fill_notif_conditional_orders" )
                                  || prop.equals( "suppress_fill_notif_webapi_orders" )
                                  || prop.equals( "suppress_fill_notif_market_maker" ) )
                                && c instanceof JCheckBox )
                            {
                                ( ( JCheckBox )c ).setText( fillText );
                            }
                            // Width grows to the widest component and heights add up: two 20 px
                            // checkboxes give 40. Sizes are read before defaultFont is applied
                            // below.
                            rowSize.width = Math.max( rowSize.width, c.getPreferredSize().width );
                            rowSize.height += c.getPreferredSize().height;
                            c.setFont( defaultFont );
                            subPanel.add( c );
                            subPanel.add( Box.createHorizontalStrut( 5 ) );
                        }
                    }
                }
            }
            // The accumulated size is passed to setSize2, and 5 px of bottom padding separates
            // this row from the next.
            subPanel.setSize2( rowSize );
            subPanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0 ) );

        }
        catch( Throwable ex )
        {
            // Any failure is reported and the row is returned as built so far, so the suppression
            // group is still assembled.
            ErrorReporter.report( ex, getClass(),
                                  "GlobalSettingsEditor - createSuppressPropertiesPanel" );
        }

        return subPanel;
    }

    /**
     * Prefers the factory's plain default font and falls back to the component's own font when
     * that is null; every builder here and the constructor's metrics use it.
     */
    @Override
    public Font getFont()
    {
        Font defaultFont = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN
        );
        if( defaultFont == null )
        {
            return super.getFont();
        }
        else
        {
            return defaultFont;
        }
    }
}
