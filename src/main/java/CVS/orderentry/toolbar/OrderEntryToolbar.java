/*
 * Builds and runs the order-entry toolbar: a column panel holding a customizable bar with an
 * account selector, a quick entry panel with quantity editors and action buttons, plus the
 * contingency template column when the template engine exists. One shared instance is created by
 * acquire and counted, and releaseInstance tears it down when the count returns to zero,
 * unregistering its listeners from the API, the controller and the settings. Button, toggle, focus
 * and mouse events go to small listener objects built with a reference to the toolbar. execute
 * dispatches an action key to its handler. Settings such as Paper Trading, Shared Order Book and
 * the contingent-order flags decide which buttons are shown and how toggles are set, and refresh
 * rebuilds the bar from the quick entry bar settings.
 */
package CVS.orderentry.toolbar;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.VideoHelp;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ColumnLayoutPanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ComponentsV2.buttons.ActionSource;
import CVS.ComponentsV2.buttons.ToggleActionSource;
import CVS.ComponentsV2.switchtext.SwitchTextSpec;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.ComponentsV2.toolbar.ToggleToolButton;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.accounts.combo.PreviewMode;
import CVS.order.editors.instruction.EditorField;
import CVS.order.text.OrderEntryUtilities;
import CVS.i18n.Messages;
import CVS.properties.IntegerSpinnerProperty;
import CVS.properties.Property;
import CVS.orderentry.AccountGroupsPanel;
import CVS.orderentry.AccountType;
import CVS.orderentry.AccountsComboBox;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.PendingOperation;
import CVS.orderentry.PriceNormalizer;
import CVS.orderentry.SettingsManager;
import CVS.orderentry.SharedOrderBookManager;
import CVS.orderentry.SobTrigger;
import CVS.orderentry.StringListener;
import CVS.order.action.OrderActionFactory;
import CVS.contingency.ContingencyPanel;
import CVS.contingency3.ContingencyTemplateManager;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup;
import CVS.orderentry2.AccountGroupManager;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.TradingSession;
import CVS.modules.orderentry.ui.papertrading.ComponentsContingency;
import CVS.quickentry.QuickEntryField;
import CVS.quickentry.QuickEntrySource;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.action.Action2;
import CVS.workspace.KeyStrokes;
import CVS.workspace.OrderEntry;
import CVS.workspace.TriggeringManager;
import CVS.workspace.WorkspacesFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Shared toolbar object with a reference-counted lifecycle; as a QuickEntrySource it hands the
 * selected account to the quick entry field through getEntryModel.
 */
public class OrderEntryToolbar extends LifecycleObject implements QuickEntrySource {

    /**
     * The single live toolbar, or null before the first acquire and after the last
     * releaseInstance.
     */
    private static volatile OrderEntryToolbar instance = null;
    /**
     * Number of acquire calls not yet matched by releaseInstance; it is changed only inside the
     * static synchronized methods, so it is guarded by the class monitor.
     */
    private static volatile long refCount = 0;

    /**
     * Holds the account combo; resizeAccountField, layoutFonts and applyFont size and style it,
     * and release destroys it.
     */
    AccountField accountCombo;
    QuickEntryField quickEntryField;

    /**
     * Customizable bar whose tools all live in the "default" group, keyed by action key;
     * setButtonVisible and the enable/disable methods show or hide tools by that key.
     */
    ToolsBar quickEntryBar;
    /**
     * Supplies the toolbar items, the large-icons flag and the per-action enabled state that
     * execute checks before dispatching.
     */
    private QuickEntryBarSettings quickEntryBarModel;

    /**
     * StringListeners registered through addListener, called by notifyListeners and released
     * together with the toolbar.
     */
    private ObjectList listeners;
    /**
     * Cleared while the Show Order Ticket action builds its pending order, and set again when it
     * finishes or when the price check fails; setAccountNumber is ignored while this is false.
     */
    private boolean actionsEnabled = true;

    /**
     * Created on the first Paper Trading Editor action and reused afterwards; applyFont forwards
     * font changes to it and release destroys it.
     */
    ComponentsContingency paperTradingEditor;

    /**
     * Only one of the two quantity editors is visible, chosen by the "Quantity type" setting in
     * initQuantityFields.
     */
    IntegerEditor mostRecentQuantityField;
    IntegerEditor defaultQuantityField;

    volatile boolean released8 = false;
    /**
     * Trading mode captured once in the constructor; isPaperMode asks the controller again each
     * time instead of reading this field.
     */
    boolean paperMode;
    volatile long updateStamp = 0;

    /**
     * Set each time refreshButtons builds the paper trading switch, so applyFont, layoutFonts and
     * release reach the current one; it stays null when that switch is not built.
     */
    private ToggleToolButton paperTradingToggle;

    /**
     * Each listener below is built with a reference to this toolbar; the focus listener is added
     * recursively to the editable fields and removed from them again in release.
     */
    private FocusFlagListener focusListener;
    private OrderEntryToolbarOwner orderListener;
    private BidChaseContingency quickEntryActionListener;
    private QuickEntryBarListener quickEntryChangeListener;
    /**
     * Attached as action, toggle or command listener to every button built by the create methods;
     * clearBar detaches it before disposing a button.
     */
    private AccountSelectionListener actionListener;
    /**
     * Attached to a button only when that action has video help and video help is enabled in the
     * product.
     */
    private SelectionListener videoHelpListener;
    private ToolbarMouseListener mouseListener;
    /**
     * When true, the next popup menu gets a "Show video help" item; showPopupMenu always resets it
     * to false.
     */
    boolean showVideoHelp = false;
    String text = "";

    private JLabel quickEntryLabel;
    private JLabel accountLabel;
    private ComponentPanel accountPanel;
    private ComponentPanel quickEntryPanel;
    /**
     * The outer column panel returned by getToolbarPanel; the quick entry bar is its first column
     * and the template engine, when present, its second.
     */
    QuickEntryBarAction toolbarPanel;

    /**
     * Registered both on the order entry settings and on the Paper Trading property; release
     * removes it from both.
     */
    private OrderEntryPropertyListener paperTradingListener;

    /**
     * Private so that instances come only from acquire. The listeners are created first because
     * buildAccountPanel and the button factories attach them, and the bar and column panel must
     * exist before buildAccountPanel calls refresh.
     */
    private OrderEntryToolbar() {
        this.focusListener = new FocusFlagListener(this);
        this.orderListener = new OrderEntryToolbarOwner(this);
        this.paperTradingListener = new OrderEntryPropertyListener(this);
        this.actionListener = new AccountSelectionListener(this);
        this.videoHelpListener = new SelectionListener(this);
        this.quickEntryChangeListener = new QuickEntryBarListener(this);
        this.quickEntryActionListener = new BidChaseContingency(this);
        this.listeners = new ObjectList();
        this.mouseListener = new ToolbarMouseListener(this);
        this.quickEntryBarModel = new QuickEntryBarSettings("Quick Entry Bar");
        this.accountCombo = new AccountField("Account");
        this.quickEntryField = new QuickEntryField("Quick Entry", this);

        this.accountCombo.addComponent(this.quickEntryField);
        this.quickEntryBar = new ToolsBar("Quick Entry Bar", OrderEntry.getInstance());
        this.quickEntryBar.setCustomizable(true);
        this.toolbarPanel = new QuickEntryBarAction(this, OrderEntry.getInstance());

        // Must run before buildAccountPanel, which sizes both quantity editors without a null
        // check and then places them in the quick entry panel.
        initQuantityFields();

        // Also builds the quick entry panel and fills the bar, through refresh.
        buildAccountPanel();
        this.toolbarPanel.addColumn(this.quickEntryBar);

        ContingencyPanel contTemplateEng = ContingencyTemplateManager.getInstance().getEngine();
        if (contTemplateEng != null) {
            toolbarPanel.addColumn(contTemplateEng);
        }

        // Hides the template engine unless both the template and the contingent order settings are
        // on.
        updateTemplateVisibility();

        toolbarPanel.requestLayout();

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // The same owner listener is registered with both the API and the controller, and release
        // removes it from both.
        api.addEventListener(this.orderListener);

        OrderEntryController controller = OrderEntryController.getInstance();
        controller.addListener(this.orderListener);
        this.paperMode = controller.getTradingMode() == TradingMode.PAPER;

        // The quantity editors receive the focus listener inside buildAccountPanel; here it goes
        // on the account combo and on every nested component of the quick entry field.
        this.accountCombo.getAccountCombo().addFocusListener(this.focusListener);
        addFocusListenerRecursive(this.quickEntryField, this.focusListener);

        this.quickEntryBar.addSelectionListener(this.quickEntryChangeListener);
        this.quickEntryField.addListener(this.quickEntryActionListener);
        this.quickEntryBar.addMouseListener(this.mouseListener);
        updateTradingButtons();
        // Queues a ToolbarRefreshTask on the event thread, so the refresh runs after construction
        // has finished.
        runLater();

        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        // The setting is cast to Boolean and unboxed, so a missing value throws
        // NullPointerException here and the toolbar is not built.
        setButtonVisible("Contingent Orders Editor",
                ((Boolean) settings.getValue("Enable contingent orders")).booleanValue());
        settings.getSettings().addChangeListener(this.paperTradingListener);
        updateContingentButton();
        // Runs after the bar is filled so the account combo is sized against the accounts of the
        // current trading mode.
        resizeAccountField();
        // Replaces the font chosen in buildQuickEntryPanel with the 12 pt default or the language
        // font, depending on the bar's wide labels flag.
        updateFonts();
    }

    /**
     * Tears down in order: API and listener list, account combo, focus listeners, settings
     * listeners, field and bar listeners, then the panel and bar buttons, the controller listener
     * and the paper trading widgets, and finally the base class.
     */
    @Override
    protected void release() {
        // Repeated calls return here once the base class reports the object as released.
        if (isReleased2()) return;
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // The API instance may already be gone during shutdown, so it is checked before
        // unregistering.
        if (api != null) api.removeEventListener(this.orderListener);


        this.listeners.release();

        this.accountCombo.destroy();

        removeFocusListenerRecursive(this.quickEntryField, this.focusListener);
        removeFocusListenerRecursive(this.mostRecentQuantityField, this.focusListener);
        removeFocusListenerRecursive(this.defaultQuantityField, this.focusListener);

        OrderEntrySettings.getInstance().getSettings().removeChangeListener(this.paperTradingListener);
        SettingsManager.getInstance().getSettings().getProperty("Paper Trading").removeChangeListener(this.paperTradingListener);

        this.quickEntryField.removeListener(this.quickEntryActionListener);
        this.quickEntryBar.removeSelectionListener(this.quickEntryChangeListener);

        this.toolbarPanel.destroy();
        // Disposes every bar button except the account and quick entry panels, then destroys the
        // bar itself.
        clearBar(this.quickEntryBar);
        OrderEntryController.getInstance().removeListener(this.orderListener);

        if (this.paperTradingEditor != null) this.paperTradingEditor.destroy();
        if (this.paperTradingToggle != null) this.paperTradingToggle.dispose();
        super.release();
    }

// Accessors

    public static synchronized OrderEntryToolbar acquire() {
        if (instance == null) {
            synchronized (OrderEntryToolbar.class) {
                if (instance == null) {
                    instance = new OrderEntryToolbar();
                }
            }
        }
        refCount++;
        return instance;
    }


    /**
     * The parameter is not used; the count and the static field decide what happens. When the
     * count reaches zero the shared toolbar is released and the field cleared, so getExisting then
     * returns null.
     */
    public static synchronized void releaseInstance(OrderEntryToolbar instance) {
        refCount--;
        if (refCount == 0 && OrderEntryToolbar.instance != null) {
            synchronized (OrderEntryToolbar.class) {
                if (OrderEntryToolbar.instance != null) {
                    OrderEntryToolbar.instance.release();
                    OrderEntryToolbar.instance = null;
                }
            }
        }
    }

    /**
     * Reads the shared toolbar without counting a reference; the result is null when none exists,
     * and callers must not keep it past the last releaseInstance.
     */
    public static OrderEntryToolbar getExisting() {
        return instance;
    }

    /**
     * Lays out "Account:" and the combo in a horizontal box with 5 px struts, fixes both quantity
     * editors at 70 x 20 by giving them equal minimum, maximum and preferred sizes so the box
     * layout cannot stretch them, and creates the quick entry panel that buildQuickEntryPanel
     * fills.
     */
    private void buildAccountPanel() {
        this.accountPanel = new ComponentPanel();
        this.accountPanel.setLayout(new BoxLayout(this.accountPanel, BoxLayout.X_AXIS));
        this.accountPanel.add(Box.createHorizontalStrut(5));
        this.accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Account") + ":");
        this.accountPanel.add(this.accountLabel);
        this.accountPanel.add(Box.createHorizontalStrut(5));
        this.accountPanel.add(this.accountCombo);
        this.accountPanel.add(Box.createHorizontalStrut(5));
        if (this.defaultQuantityField != null) {
            this.defaultQuantityField.setOpaque(false);
            Dimension d = new Dimension(70, 20);
            this.defaultQuantityField.setMinimumSize(d);
            this.defaultQuantityField.setMaximumSize(d);
            this.defaultQuantityField.setPreferredSize(d);
            addFocusListenerRecursive(this.defaultQuantityField, this.focusListener);
        }
        this.mostRecentQuantityField.setOpaque(false);

        Dimension d2 = new Dimension(70, 20);
        this.mostRecentQuantityField.setMinimumSize(d2);
        this.mostRecentQuantityField.setMaximumSize(d2);
        this.mostRecentQuantityField.setPreferredSize(d2);
        addFocusListenerRecursive(this.mostRecentQuantityField, this.focusListener);

        SettingsManager sm = SettingsManager.getInstance();
        // Paper Trading changes reach the toolbar through this listener; release removes it again.
        sm.getSettings().getProperty("Paper Trading").addChangeListener(this.paperTradingListener);

        this.quickEntryPanel = new ComponentPanel();
        // The quick entry panel cannot shrink below 300 px wide, which keeps the text field usable
        // in a narrow bar.
        Dimension minSize = new Dimension(300, 20);
        this.quickEntryPanel.setMinimumSize(minSize);
        this.quickEntryPanel.setLayout(new BoxLayout(this.quickEntryPanel, BoxLayout.X_AXIS));
        this.quickEntryPanel.add(Box.createHorizontalStrut(5));
        ContingencyPanel templateEngine = ContingencyTemplateManager.getInstance().getEngine();
        if (null != templateEngine) {
            templateEngine.selectContingency(new ToolbarLayoutListener(this)); // registers the template store listener
        }
        // Must come after quickEntryPanel is created, since refresh puts that panel into the bar
        // and then fills it.
        refresh();
    }

    /**
     * Rebuilds the bar before refilling the quick entry panel; the bar keeps a reference to the
     * same panel object, so the refill shows up in the bar.
     */
    public void refresh() {
        refreshButtons();
        buildQuickEntryPanel();
    }

    /**
     * Reads the large-icons flag from a new settings object, empties the panel and adds the label,
     * the optional video help button, the quick entry field and both quantity editors, then picks
     * a font: the default plain font with large icons, otherwise Dialog plain at 12 pt.
     */
    private void buildQuickEntryPanel() {
        QuickEntryBarSettings qebs = new QuickEntryBarSettings("Quick Entry Bar");
        boolean largeIcons = qebs.isLargeIcons();

        this.quickEntryPanel.removeAll(); // clear the current panel.
        this.quickEntryLabel = new JLabel(Messages.getMessage("OrderEntry", "Quick Entry") + ":");
        this.quickEntryPanel.add(this.quickEntryLabel);
        if (AppVersion.isVideoHelpEnabled()) {
            this.quickEntryPanel.add(Box.createHorizontalStrut(5));
            // The first argument becomes the button's component name and the second its label
            // text, so here the localized text is the name.
            this.quickEntryPanel.add(createButton(Messages.getMessage("OrderEntry", "Quick Entry Video Help"),
                    "Quick Entry Video Help",
                    largeIcons ? "Video Help large" : "Video Help",
                    Messages.getMessage("OrderEntry", "Quick Entry Video Help"),
                    largeIcons,
                    false));
        }
        this.quickEntryPanel.add(Box.createHorizontalStrut(5));
        this.quickEntryPanel.add(this.quickEntryField);
        this.quickEntryPanel.add(Box.createHorizontalStrut(5));
        this.quickEntryPanel.add(this.mostRecentQuantityField);
        // Both editors are added; initQuantityFields has already made at most one of them visible.
        this.quickEntryPanel.add(this.defaultQuantityField);
        this.quickEntryPanel.add(Box.createHorizontalStrut(5));
        this.quickEntryPanel.setPreferredSize(new Dimension(350, 20));

        Font font = largeIcons ?
                FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN) :
                FontFactory.getFontByFamily(FontFamily.FAMILY_DIALOG, 12.0f, FontStyle.STYLE_PLAIN);
        applyFont(font);
        layoutFonts(font);
    }

    /**
     * Recreates the "default" group and adds one tool per item in the model. The two video help
     * actions are skipped, the Account and Quick Entry items are mapped to the prebuilt panels,
     * fixed items become toggles and the rest plain buttons, and each tool is enabled according to
     * its action.
     */
    private void refreshButtons() {
        // layout buttons
        this.quickEntryBar.removeGroup("default");
        this.quickEntryBar.addGroup("default");
        this.quickEntryBarModel.reloadActions();
        Vector actions = this.quickEntryBarModel.getToolbarItems();
        boolean largeIcons = this.quickEntryBarModel.isLargeIcons();
        for (int i = 0; i < actions.size(); i++) {
            ToolbarAction action = (ToolbarAction) actions.get(i);

            // Both video help keys are left out of the bar; only the quick entry one reappears,
            // inside the quick entry panel.
            if (action.key.equals("Quick Entry Video Help") ||
                    action.key.equals("Order entry video help")) {
                // the quick entry video help button lives in the quick entry panel
                continue;
            }

            if (action.key.equals("Account")) {
                this.quickEntryBar.addTool3("default", action.key, this.accountPanel);
                continue;
            }

            if (action.key.equals("Quick Entry")) {
                this.quickEntryBar.addTool3("default", action.key, this.quickEntryPanel);
                continue;
            }

            // Appends five spaces and the shortcut description when a shortcut exists, then adds
            // the video help hint for actions with video help.
            String toolTip = action.tooltip;
            if (action.shortcut != null) {
                toolTip += "     " + KeyStrokes.describeKeyStroke(action.shortcut);
            }
            if (action.visible) {
                toolTip = VideoHelp.withHelpHint(toolTip);
            }
            Component c = null;
            // When the product type is 1, the paper trading and shared order book keys skip their
            // special branches and fall through to the later checks, ending up as generic toggle
            // buttons.
            if (action.isFixed()) { // toggles
                if ((AppVersion.getProductType() != 1) &&
                        action.key.equals("Toggle on/off the paper trading (simulated trading)")) {
                    c = createPaperTradingToggle(action.key, toolTip, largeIcons);
                } else if ((AppVersion.getProductType() != 1) &&
                        action.key.equals("Toggle on/off the shared order book")) {
                    // As with the other create calls, the action label is passed as the component
                    // name and the action key as the button text.
                    c = createEntryButton(action.label, action.key,
                            largeIcons ? "Shared Order Book Large" : "Shared Order Book",
                            largeIcons ? "Shared Order Book Down Large" : "Shared Order Book Down",
                            toolTip, largeIcons,
                            action.visible);
                    // The selected state mirrors the stored setting so the button shows the
                    // current subscription state.
                    boolean sobEnabled = (Boolean) SettingsManager.getInstance().getSetting("Shared Order Book");
                    ((GradientButton) c).setSelected2(sobEnabled);
                } else if (action.key.equals("Toggle Legs/Differential fill display")) {
                    c = createEntryButton(action.label, action.key,
                            largeIcons ? "Legs large" : "Legs",
                            largeIcons ? "Differential large" : "Differential",
                            toolTip, largeIcons,
                            action.visible);
                    // The Legs/Differential button is selected when showDifferentialSpreadFills
                    // reports true; updateLegsToggle keeps it in step later.
                    boolean showLegs = OrderEntrySettings.getInstance().showDifferentialSpreadFills();
                    ((GradientButton) c).setSelected2(showLegs);
                } else {
                    c = createToggleButton(action.label, action.key,
                            largeIcons ? action.largeIcon : action.smallIcon,
                            toolTip, largeIcons, action.visible);
                }
            } else {
                c = createButton(action.label, action.key,
                        largeIcons ? action.largeIcon : action.smallIcon,
                        toolTip, largeIcons, action.visible);
            }
            c.setEnabled(action.isEnabled());
            this.quickEntryBar.addTool3("default", action.key, c);
            // Queued once per added tool, so a full rebuild schedules as many ToolbarRefreshTask
            // runs as there are tools.
            runLater();
        }
        // Re-applies the paper trading toggle state and visibility, which the rebuild just reset.
        updateTradingButtons();

        ContingencyPanel eng = ContingencyTemplateManager.getInstance().getEngine();
        if (null != eng) {
            // The template engine is made editable only in large icons mode.
            eng.setEditable(largeIcons);
        }

        this.toolbarPanel.doLayout();
        this.toolbarPanel.requestLayout();
    }

    /**
     * Plain bar button, 40 x 40 with large icons and 20 x 20 otherwise, named by the first
     * argument and labelled by the second; clicks go to the shared action listener and mouse
     * events to the toolbar mouse listener.
     */
    private ToolBarButton createButton(String key, String label,
                                       String iconName, String toolTip, boolean largeIcons, boolean hasVideoHelp) {
        ToolBarButton button = new ToolBarButton(label, IconLoader.loadIcon(iconName));
        button.setInteractive(true);
        if (largeIcons) {
            button.setButtonWidth(40);
            button.setButtonHeight(40);
        } else {
            button.setButtonWidth(20);
            button.setButtonHeight(20);
        }
        button.setName(key);
        button.addActionListener(this.actionListener);
        if (hasVideoHelp && AppVersion.isVideoHelpEnabled()) {
            button.addClickListener(this.videoHelpListener);
        }
        button.addMouseListener(this.mouseListener);
        button.setToolTipText(toolTip);
        return button;
    }

    /**
     * Detaches the toolbar's action listener before disposing, so a disposed button no longer
     * calls back into the toolbar.
     */
    private void configureButton(ActionSource btn) {
        btn.removeActionListener4(this.actionListener);
        btn.dispose();
    }

    /**
     * Toggle counterpart of createButton, with the same sizes and the same naming by the first
     * argument; the icon is loaded by name and set after sizing.
     */
    private GradientButton createToggleButton(String key, String text,
                                              String iconName, String toolTip, boolean largeIcons, boolean hasVideoHelp) {
        GradientButton button = new GradientButton(text);
        button.setAnimated(true);
        if (largeIcons) {
            button.setWidth(40);
            button.setHeight(40);
        } else {
            button.setWidth(20);
            button.setHeight(20);
        }
        button.setIcon(IconLoader.loadIcon(iconName));
        button.setName(key);
        button.addToggleListener(this.actionListener); // ActionButtonBase: fireAction (left click) runs the toggle listeners
        if (hasVideoHelp && AppVersion.isVideoHelpEnabled()) {
            button.addActionListener(this.videoHelpListener); // ActionButtonBase: fireClick (right click) runs these
        }
        button.addMouseListener(this.mouseListener);
        button.setToolTipText(toolTip);
        return button;
    }

    /**
     * Builds the live/paper switch: the off state shows the live text and the on state the paper
     * text, both on the same green background. Its initial position comes from the Paper Trading
     * setting, and the font is the default bold font with large icons or that font at 12 pt
     * otherwise.
     */
    private Component createPaperTradingToggle(String key, String toolTip, boolean largeIcons) {
        String paperTxt = Messages.getMessage("OrderEntry", "id_paper");
        String liveTxt = Messages.getMessage("OrderEntry", "id_live");
        Color backColor = new Color(57, 218, 0);
        SwitchTextSpec specOff = new SwitchTextSpec(liveTxt, "ok", backColor);
        SwitchTextSpec specOn = new SwitchTextSpec(paperTxt, "ok", backColor);

        // The widget is stored in a field so fonts, heights and disposal can reach it after the
        // bar is built.
        this.paperTradingToggle = new ToggleToolButton(key, specOff, specOn);

        Color knobColor = new Color(41, 60, 99);
        this.paperTradingToggle.setBackgroundColor(Color.WHITE);
        this.paperTradingToggle.setKnobColor(knobColor);
        this.paperTradingToggle.setLeftTextColor(knobColor);
        this.paperTradingToggle.setRightTextColor(Color.WHITE);

        // Switch changes go to the shared action listener as commands rather than as clicks.
        this.paperTradingToggle.addCommandListener(this.actionListener);
        this.paperTradingToggle.addMouseListener(this.mouseListener);
        this.paperTradingToggle.setToolTipText(toolTip);

        Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        if (largeIcons) {
            this.paperTradingToggle.setFont(boldFont);
        } else {
            Font smallFont = boldFont.deriveFont(12.0f);
            this.paperTradingToggle.setFont(smallFont);
        }
        SettingsManager sm = SettingsManager.getInstance();
        boolean paperTrading = (Boolean) sm.getSetting("Paper Trading");
        this.paperTradingToggle.setSelected(paperTrading);
        return this.paperTradingToggle;
    }

    /**
     * Toggle button with separate normal and pressed icons; apart from the icon pair it is sized
     * and wired like createToggleButton.
     */
    private GradientButton createEntryButton(String key, String text, String iconName, String pressedIconName, String toolTip, boolean largeIcons, boolean hasVideoHelp) {
        IconToggleButton button = new IconToggleButton(this, text,
                IconLoader.loadIcon(iconName),
                IconLoader.loadIcon(pressedIconName));
        button.setAnimated(true);
        if (largeIcons) {
            button.setWidth(40);
            button.setHeight(40);
        } else {
            button.setWidth(20);
            button.setHeight(20);
        }
        button.setName(key);
        button.addToggleListener(this.actionListener); // ActionButtonBase: fireAction (left click) runs the toggle listeners
        if (hasVideoHelp && AppVersion.isVideoHelpEnabled()) {
            button.addActionListener(this.videoHelpListener); // ActionButtonBase: fireClick (right click) runs these
        }
        button.addMouseListener(this.mouseListener);
        button.setToolTipText(toolTip);
        return button;
    }

    /**
     * Same detach-then-dispose as configureButton, for toggle sources.
     */
    private void configureWidget(ToggleActionSource btn) {
        btn.removeActionListener4(this.actionListener);
        btn.dispose();
    }

    /**
     * For each group and tool key, detaches and disposes the tool, then removes the group and
     * finally destroys the bar. The account and quick entry panels are skipped because they are
     * not buttons, and the account combo is destroyed separately in release.
     */
    private void clearBar(ToolsBar bar) {
        Component c;
        for (Enumeration groupNames = bar.getGroupNames(); groupNames.hasMoreElements(); ) {
            String groupName = (String) groupNames.nextElement();
            for (Enumeration keys = bar.getGroupTools(groupName); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                c = bar.getGroupTool(groupName, key);
                if ((c == this.accountPanel) || (c == this.quickEntryPanel)) {
                    continue;
                }
                // Toggle sources are checked first; any failure on one tool is swallowed so the
                // remaining tools are still cleaned up.
                try {
                    if (c instanceof ToggleActionSource) {
                        ToggleActionSource button = (ToggleActionSource) c;
                        configureWidget(button);
                    } else if (c instanceof ActionSource) {
                        ActionSource button = (ActionSource) c;
                        configureButton(button);
                    }
                } catch (Throwable t) {
                }
            }
            bar.removeGroup(groupName);
        }
        bar.destroy();
    }

    public ColumnLayoutPanel getToolbarPanel() {
        return this.toolbarPanel;
    }

    /**
     * Writes the key as the ticket's text; the call is dropped while the Show Order Ticket action
     * has actions disabled.
     */
    public void setAccountNumber(String key) {
        if (!areActionsEnabled()) return;
        this.quickEntryField.getModel().setText(key);
    }

    public OrderTicket getOrderEntryModel() {
        return this.quickEntryField.getModel();
    }

    /**
     * Listeners are kept in insertion order and called in that order by notifyListeners.
     */
    public void addListener(StringListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Removal matches the same object, not an equal one.
     */
    public void removeListener(StringListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Calls each registered listener with the key; an exception from one listener is reported with
     * the key and the loop goes on to the rest.
     */
    final void notifyListeners(String key) {
        for (StringListener listener : (Iterable<StringListener>) this.listeners) {
            try {
                listener.fieldUpdated(key);
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "OrderEntry/Toolbar/CVSOrderEntryToolbar - updated: id:" + key);
            }
        }
    }

    private void disableActions() {
        this.actionsEnabled = false;
    }

    private void enableActions() {
        this.actionsEnabled = true;
    }

    private boolean areActionsEnabled() {
        return this.actionsEnabled;
    }

    /**
     * Adds the listener to the component and then walks its children; for a component that is not
     * a Container the cast fails and the caught exception stops the descent on that branch.
     */
    private void addFocusListenerRecursive(Component c, FocusFlagListener listener) {
        c.addFocusListener(listener);
        try {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                addFocusListenerRecursive(children[i], listener);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Mirror of addFocusListenerRecursive; it must walk the same tree to remove every listener
     * that was added.
     */
    private void removeFocusListenerRecursive(Component c, FocusFlagListener listener) {
        c.removeFocusListener(listener);
        try {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                removeFocusListenerRecursive(children[i], listener);
            }
        } catch (Throwable t) {
        }
    }


    // main listener entry point, called by the listener attached to the bar buttons
    public void execute(String action) {
        try {
            if (!this.quickEntryBarModel.getActionById(action).isEnabled()) return;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "invalid action");
        }

        switch (action) {
            case "Account Groups":
                validateAndSubmit(CVSApplication.getInstance().getActiveWindow2());
                break;
            case "Show Account Information":
                TriggeringManager.getInstance().openWindow("Account Information");
                break;
            case "Show Account Summary":
                TriggeringManager.getInstance().openWindow("Account Summary");
                break;
            case "Show Account Entitlements":
                TriggeringManager.getInstance().openWindow("Account Entitlements");
                break;
            case "Offset All Positions":
                offsetAllPositions();
                break;
            case "Cancel All Working Orders":
                cancelAllWorkingOrders();
                break;
            case "Show Order Ticket":
                // This local is declared in the switch block, so the later cases reuse it by
                // assigning it again instead of declaring a new one.
                OrderEntryAPI api = OrderEntryAPI.getInstance();
                if (api == null) return;
                // The ticket's current multi-leg order is copied, so the leg quantity scaling
                // below changes only the copy and not the session order.
                MultiLegOrder mlo = this.quickEntryField.getModel().getSessionManager().getOrder();
                disableActions();

                MultiLegOrder clone = new MultiLegOrder(mlo);

                OrderTicket model = this.quickEntryField.getModel();
                // The account typed in the ticket is resolved and then accepted only if it equals
                // one of the current accounts for the trading mode; otherwise it is reset to null
                // and the controller's current account is used.
                String currentId = model.getField(OrderTicketField.ACCOUNT);
                // the account typed in the ticket is used only if it is one of the available accounts
                AccountDescription currentA = null;
                if (currentId != null) {
                    currentA = OrderEntrySettings.getInstance().resolveAccount(OrderEntryUtilities.findOrderById(currentId));
                    boolean ok = false;
                    for (AccountDescription account : (Iterable<AccountDescription>) api.getCurrentOrders(OrderEntryController.getInstance().getTradingMode())) {
                        if (account.equals(currentA)) {
                            ok = true;
                            break;
                        }
                    }
                    if (!ok) {
                        currentA = null;
                    }
                }

                // With implied decimals on, append mode normalizes the ticket itself, and the
                // other mode corrects the copy's prices against the ticket; the copy was taken
                // before this step.
                if (GeneralSettings.getInstance().isImpliedDecimalsEnabled()) {
                    if (GeneralSettings.getInstance().isImpliedDecimalsAppend()) {
                        // normalize what's in the order ticket
                        PriceNormalizer.normalizePrices(model);
                    } else {
                        // correct the clone
                        PriceNormalizer.autoCorrectPrices(model, clone);
                    }
                }
                // A failed price check must turn actions back on before returning, or later
                // setAccountNumber calls would be ignored.
                if (!model.checkPrices()) {
                    enableActions();
                    return;
                }

                AccountDescription acct = currentA;
                if (acct == null) acct = OrderEntryController.getInstance().getCurrentAccountState();
                // need to compute the new quantities
                for (int i = 0; i < clone.getLegCount(); i++) {
                    clone.setLegQuantity(i, clone.getLegQuantity(i) * api.getAccountLevel(acct, OrderEntryController.getInstance().getTradingMode()));
                }
                PendingOperation po = new PendingOperation(acct, clone);
                TriggeringManager.getInstance().openWindow("Ticket Entry", po);

                enableActions();
                break;
            // Runs only when order entry is ready: requeries the server, turns the legs display
            // on, reloads the account settings for the current account and mode, and logs the
            // refresh with the mode.
            case "Requery the Order Entry Server":
                if (!isOrderEntryReady()) return;
                api = OrderEntryAPI.getInstance();
                CVSApplication.getInstance().getWorkspacesFrame().requeryOrderEntryServer();
                CVSApplication.getInstance().getWorkspacesFrame().toggleLegsDisplayOn();
                OrderEntryController controller = OrderEntryController.getInstance();
                api.updateAccountSettings(controller.getCurrentAccountState(), controller.getTradingMode());
                EventReporter.report("Manual Refresh OE for account: " + controller.getCurrentAccountState() +
                                (controller.getTradingMode() == TradingMode.PAPER ? " in Paper Trading Mode" : " in Live Trading Mode"),
                        getClass());
                break;
            // Same readiness check and requery as above, but flushes the current account instead
            // of reloading its settings.
            case "Requery Messages":
                if (!isOrderEntryReady()) return;
                api = OrderEntryAPI.getInstance();
                CVSApplication.getInstance().getWorkspacesFrame().requeryOrderEntryServer();
                CVSApplication.getInstance().getWorkspacesFrame().toggleLegsDisplayOn();
                api.flushAccount(OrderEntryController.getInstance().getCurrentAccountState(), OrderEntryController.getInstance().getTradingMode());
                break;
            case "Order Entry Properties":
                OrderEntrySettings oms = OrderEntrySettings.getInstance();
                oms.showDialog(CVSApplication.getInstance().getActiveWindow2());
                break;
            case "Toggle on/off the paper trading (simulated trading)":
                togglePaperTrading();
                break;
            // The log entry reflects the setting as it was before the press; the work itself is
            // handed to a SobToggleTask.
            case "Toggle on/off the shared order book":
                SettingsManager sm;

                try {
                    sm = SettingsManager.getInstance();
                    boolean sobEnabled = (Boolean) sm.getSetting("Shared Order Book");
                    if (sobEnabled) {
                        EventReporter.report("Unsubscribe SOB Toggle button pressed", this.getClass(),
                                "Disable SOB toggle button");
                    } else {
                        EventReporter.report("Subscribe SOB Toggle button pressed", this.getClass(),
                                "Enable SOB toggle button");
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(),
                            "Exception SOB Toggle button pressed in CVSOrderEntryToolbar");
                }

                (new SobToggleTask(this)).start();
                break;
            // Available only in paper mode with an API; without a selected account an
            // informational window is shown and destroyed, otherwise one editor is created on
            // first use and reused.
            case "Paper Trading Editor":
                if (!isPaperMode()) return;
                api = OrderEntryAPI.getInstance();
                if (api == null) return;
                if (OrderEntryController.getInstance().getCurrentAccountState() == null) {
                    MessageWindow msg = new MessageWindow("There is no account selected!");
                    msg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Cannot open Paper Trading Editor"), true);
                    msg.destroy();
                    return;
                }
                if (this.paperTradingEditor == null) this.paperTradingEditor = new ComponentsContingency();
                this.paperTradingEditor.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Paper Trading Editor"), true);
                break;
            case "Order entry video help":
                VideoHelp.openTopic("orderentry");
                break;
            case "Quick Entry Video Help":
                VideoHelp.openTopic("oe_quick_entry");
                break;
            case "Contingent Orders Editor":
                api = OrderEntryAPI.getInstance();
                if (api == null) return;
                api.showContingentOrders(CVSApplication.getInstance().getActiveWindow2(),
                        OrderEntryController.getInstance().getTradingMode(), null);
                break;
            // Template keys are accepted here but trigger nothing.
            case "contingency_templates":
                break;
            case "my_template":
                break;
            case "my_template2":
                break;
            case "my_template3":
                break;
            // Writes "Legs" when showDifferentialSpreadFills reports true and "Differential"
            // otherwise. The setting is written before the API check, so it changes even when no
            // API is present; the requery and account refresh need the API.
            case "Toggle Legs/Differential fill display":
                boolean showLegs = OrderEntrySettings.getInstance().showDifferentialSpreadFills();
                String fillDisplay = null;
                if (showLegs) {
                    fillDisplay = "Legs";
                } else {
                    fillDisplay = "Differential";
                }
                OrderEntrySettings.getInstance().setValue("Show Electronic Spread Fills", fillDisplay);
                api = OrderEntryAPI.getInstance();
                if (api == null) return;
                CVSApplication.getInstance().getWorkspacesFrame().requeryOrderEntryServer();
                CVSApplication.getInstance().getWorkspacesFrame().toggleLegsDisplayOn();
                api.refreshCachedAccounts();
                break;
        }
    }

    /**
     * Queues a ToolbarRefreshTask on the event thread; it may be queued many times in a row.
     */
    public void runLater() {
        SwingUtils.invokeLater(new ToolbarRefreshTask(this));
    }

    /**
     * Hides both requery buttons while order entry is not ready and otherwise shows them only
     * while the account combo is enabled. It then asks the workspaces frame to requery when not
     * ready, or to stop requerying and turn the legs display off when ready.
     */
    public void updateServerState() {
        boolean orderEntryReady = isOrderEntryReady();
        if (!orderEntryReady) {
            setButtonVisible("Requery the Order Entry Server", false);
            setButtonVisible("Requery Messages", false);
        } else {
            setButtonVisible("Requery the Order Entry Server", accountCombo.isEnabled());
            setButtonVisible("Requery Messages", accountCombo.isEnabled());
        }
        CVSApplication app = CVSApplication.getInstance();
        if (app == null) return;
        WorkspacesFrame frame = app.getWorkspacesFrame();
        if (frame == null) return;
        if (!orderEntryReady) {
            frame.requeryOrderEntryServer();
        } else {
            frame.stopRequeryOrderEntryServer();
            frame.toggleLegsDisplayOff();
        }
    }

    public QuickEntryField getQuickEntryField() {
        return this.quickEntryField;
    }

    /**
     * Focus order of the editable fields, built lazily on first request.
     */
    private ObjectListView cachedList = null;

    public ObjectListView getCachedList() {
        if (this.cachedList == null) {
            rebuildCachedList();
        }
        return cachedList;
    }

    /**
     * Lists the account combo, the quick entry field and whichever quantity editors are visible at
     * the time of the call; after a visibility change this must be called again, since
     * getCachedList otherwise returns the old list.
     */
    public void rebuildCachedList() {
        ObjectList list = new ObjectList();
        list.add(SwingUtils2.findFocusableComponent(accountCombo.getComboComponent()));
        list.add(SwingUtils2.findFocusableComponent(quickEntryField));
        if (this.mostRecentQuantityField.isVisible()) {
            list.add(SwingUtils2.findFocusableComponent(this.mostRecentQuantityField));
        }
        if (this.defaultQuantityField.isVisible()) {
            list.add(SwingUtils2.findFocusableComponent(this.defaultQuantityField));
        }
        cachedList = list.getView();
    }

    /**
     * Called off the event thread, it re-posts itself there; on the event thread it sets the state
     * only when the tool under the key is a ToggleActionSource and does nothing for any other tool
     * or a missing one.
     */
    private void setToggleState(final String key, final boolean state) {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new Runnable() {
                public void run() {
                    setToggleState(key, state);
                }
            });
        } else {
            Component c = this.quickEntryBar.getGroupTool("default", key);
            if (c instanceof ToggleActionSource) {
                ((ToggleActionSource) c).setSelected2(state);
            }
        }
    }


    /**
     * A request to show the paper trading toggle can be overruled by canEnableTradingButton;
     * hiding is never blocked.
     */
    private void setButtonVisible(String key, boolean visible) {
        if (visible && key.equals("Toggle on/off the paper trading (simulated trading)")) {
            visible = canEnableTradingButton();
        }
        if (visible) {
            this.quickEntryBar.addGroupTool("default", key);
        } else {
            this.quickEntryBar.removeGroupTool("default", key);
        }
    }

    final boolean isButtonPresent(String key) {
        // Reports whatever the bar's isToolCompressed returns for the key in the "default" group.
        return this.quickEntryBar.isToolCompressed("default", key);
    }

    /**
     * Asks the controller each time, so it follows mode changes made after construction.
     */
    final boolean isPaperMode() {
        return OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
    }

    final void runDeferredRefresh() {
        SwingUtils.invokeLater(new FocusEditorTask(this));
    }

    final void runDeferredUpdate() {
        SwingUtils.invokeLater(new FocusTextFieldTask(this));
    }

    /**
     * Rounds to the nearest multiple of tick, after taking the absolute value when sign is false;
     * a NaN tick or price returns the price unchanged. Example: tick 0.25, price -1.3, sign false
     * gives 1.3 / 0.25 = 5.2, rounded to 5, so 1.25. A zero tick gives 0.
     */
    private double roundToTick(double tick, double price, boolean sign) {
        if (!sign) price = Math.abs(price);
        if (Double.isNaN(tick) || Double.isNaN(price)) return price;
        return Math.round(price / tick) * tick;
    }

    /**
     * Treats null as the empty string on both sides, so null and "" compare equal. Example: "1.50"
     * and "1.5" both normalize to "1.5" and match.
     */
    private boolean equalsNormalized(String s1, String s2) {
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        // clean frac string from leading and trailing zeros.
        return (normalizeNumber(s1).equals(normalizeNumber(s2)));
    }

    /**
     * Drops leading zeros right after a '^' marker, stopping before the last digit ahead of the
     * point or the end, and drops trailing zeros after the point once a non-zero digit is found.
     * Examples: "12^007" becomes "12^7", "12^000" becomes "12^0", ".50" becomes "0.5", "2.500"
     * becomes "2.5", while "2.000" stays as it is because no non-zero digit follows the point.
     */
    private String normalizeNumber(String s) {
        String cFrac = s.trim();
        int pos = cFrac.indexOf(".");
        int pos2 = cFrac.indexOf("^") + 1;
        int toPos = -1;
        // Without a '^' the scan still runs from the start, but nothing is cut because the strip
        // below needs a marker.
        for (int i = pos2, maxPos = pos < 0 ? (cFrac.length() - 1) : (pos - 1); i < maxPos; i++) {
            if (cFrac.charAt(i) == '0') {
                toPos = i + 1;
            } else {
                break;
            }
        }
        if ((pos2 > 0) && (toPos > pos2)) {
            cFrac = cFrac.substring(0, pos2) + cFrac.substring(toPos);
        }
        if (pos < 0) {
            return cFrac;
        }
        // A leading point gets a "0" in front so that ".5" and "0.5" compare equal.
        if (pos == 0) {
            cFrac = "0" + cFrac;
        }
        for (int i = (cFrac.length() - 1); i > pos; i--) {
            if (cFrac.charAt(i) != '0') {
                if ((i + 1) < cFrac.length()) {
                    cFrac = cFrac.substring(0, i + 1);
                }
                break;
            }
        }
        return cFrac;
    }

    /**
     * Collects the pending or active orders from both the working and the new order lists of the
     * selected account in the current mode, and submits one action for all of them; an empty list
     * is still passed to the factory.
     */
    private void cancelAllWorkingOrders() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null) return;
        ObjectList orders = new ObjectList();
        AccountDescription acct = getSelectedAccount();
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        ObjectListView view = api.getWorkingOrders(acct, mode);
        if (view != null) {
            for (CVSOrder next : (Iterable<CVSOrder>) view) {
                if (OrderStatusHelper.isPendingOrActive(next)) {
                    orders.add(next);
                }
            }
        }
        view = api.getNewOrders(acct, mode);
        if (view != null) {
            for (CVSOrder next : (Iterable<CVSOrder>) view) {
                if (OrderStatusHelper.isPendingOrActive(next)) {
                    orders.add(next);
                }
            }
        }
        MessageView account = null;
        // With no selected account the event carries a null descriptor.
        if (acct != null) account = acct.getDescriptor();
        Action2 action = OrderActionFactory.createAction(orders.getView(),
                PreviewMode.CUSTOM,
                new OrderEvent(account,
                        "OE Toolbar",
                        "user action",
                        "OE Toolbar"));
        api.getSession().submit(action, null);
    }

    /**
     * Flips the stored Shared Order Book setting, then for each connected account settings entry
     * of the live book starts the shared book where it is now on but not subscribed, or stops it
     * where it is now off but subscribed. Entries without a book state count as disconnected and
     * are skipped, and the account view is refreshed once per entry that has a portfolio.
     */
    final void toggleSharedOrderBook() {
        SettingsManager sm = SettingsManager.getInstance();
        Boolean bool = (Boolean) sm.getSetting("Shared Order Book");

        // Unboxes the stored value, so a missing setting throws NullPointerException here before
        // anything is saved.
        bool = !bool;
        sm.setSetting("Shared Order Book", bool);
        Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
        if (book == null) return;
        ObjectListView settings = book.getSettingsList();
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        for (AccountSettings next : (Iterable<AccountSettings>) settings) {
            TradingSession status = api != null ? api.getBookState(next) : null;
            ConnectionState connection = status != null ? status.getConnectionState() : ConnectionState.DISCONNECTED;
            if (connection != ConnectionState.CONNECTED) {
                continue;
            }
            Portfolio session = book.getSession(next).getPortfolio();
            if (session == null) continue;
            if (bool.booleanValue()) {
                if (!session.isSubscribed()) SharedOrderBookManager.getInstance().startSob(next, SobTrigger.SOB_TOGGLE_BUTTON_PRESSED);
            } else {
                if (session.isSubscribed()) SharedOrderBookManager.getInstance().stopSob(next, SobTrigger.SOB_TOGGLE_BUTTON_PRESSED);
            }
            refreshAccountView();
        }
    }


    /**
     * Gathers every position of the selected account in the current mode and submits one offset
     * action labelled with the localized text.
     */
    private void offsetAllPositions() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null) return;
        ObjectList list = new ObjectList();
        AccountDescription selectedAccount = getSelectedAccount();
        MessageView acct = null;
        if (selectedAccount != null) acct = selectedAccount.getDescriptor();
        list.addAll(api.getPositions(acct, OrderEntryController.getInstance().getTradingMode()));
        Action2 action = OrderActionFactory.createAction(list.getView(), Messages.getMessage("OrderEntry", "Offset All Positions"),
                null,
                new OrderEvent(acct,
                        "OE Toolbar -> offset all",
                        "user action",
                        "OE Toolbar"));
        api.getSession().submit(action, null);
    }

    /**
     * Shows the switch when both provider kinds exist, when only PTS exists and paper trading is
     * off, or when only a non-PTS provider exists and paper trading is on; with neither it stays
     * hidden. Example: PTS only and paper trading on gives false. Any failure reports the error
     * and returns true.
     */
    private boolean canEnableTradingButton() {
        boolean result = true;
        try {
            Provisioning provisioning = Provisioning.getInstance();
            boolean pts = provisioning.hasPts();
            boolean nonPts = provisioning.hasNonPtsProvider();
            SettingsManager sm = SettingsManager.getInstance();
            boolean paperTrading = (Boolean) sm.getSetting("Paper Trading");
            result = (pts && nonPts) || (pts && !paperTrading) || (nonPts && paperTrading);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OE toolbar - can enable trading button?");
        }
        return result;
    }

    /**
     * With both provider kinds the setting is flipped; with only PTS it is forced on, with only a
     * non-PTS provider forced off, and with neither left unchanged. The buttons are then
     * resynchronised in every case.
     */
    private void togglePaperTrading() {
        try {
            SettingsManager sm = SettingsManager.getInstance();
            Provisioning provisioning = Provisioning.getInstance();
            if (provisioning.hasPts() && provisioning.hasNonPtsProvider()) {
                sm.setSetting("Paper Trading",
                        !((Boolean) sm.getSetting("Paper Trading")).booleanValue());
            } else if (provisioning.hasPts()) {
                sm.setSetting("Paper Trading", Boolean.TRUE);
            } else if (provisioning.hasNonPtsProvider()) {
                sm.setSetting("Paper Trading", Boolean.FALSE);
            }
            updateTradingButtons();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OE toolbar - togle the trading mode");
        }
    }

    /**
     * Syncs the switch position and its visibility from the Paper Trading setting, and shows the
     * Paper Trading Editor button only while paper trading is on.
     */
    final void updateTradingButtons() {
        try {
            SettingsManager sm = SettingsManager.getInstance();
            boolean paperTrading = (Boolean) sm.getSetting("Paper Trading");
            setToggleState("Toggle on/off the paper trading (simulated trading)", paperTrading);
            setButtonVisible("Toggle on/off the paper trading (simulated trading)", canEnableTradingButton());
            setButtonVisible("Paper Trading Editor", paperTrading);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OE toolbar - update the trading button");
        }
    }

    public AccountDescription getSelectedAccount() {
        return this.accountCombo.getModel();
    }

    /**
     * The button follows the "Enable contingent orders" setting; a missing value throws on
     * unboxing.
     */
    final void updateContingentButton() {
        setButtonVisible("Contingent Orders Editor",
                ((Boolean) (OrderEntrySettings.getInstance().getValue("Enable contingent orders"))).booleanValue() && true);
    }

    /**
     * The template column is shown only when both contingent orders and their templates are
     * enabled; without an engine nothing happens.
     */
    final void updateTemplateVisibility() {
        OrderEntrySettings osi = OrderEntrySettings.getInstance();
        boolean templatesEnabled = (Boolean) osi.getValue("Enable contingent orders templates");
        boolean contingentEnabled = (Boolean) osi.getValue("Enable contingent orders");
        ContingencyPanel eng = ContingencyTemplateManager.getInstance().getEngine();
        if (null != eng) {
            eng.setVisible(templatesEnabled && contingentEnabled);
        }
    }

    /**
     * Both editors edit their settings property directly and share one tooltip. "Use most recent
     * quantity" shows the first and "Use default quantity" the second, and any other value hides
     * the first; a null quantity type throws on equals.
     */
    private void initQuantityFields() {
        OrderEntrySettings osi = OrderEntrySettings.getInstance();
        String quantityType = (String) osi.getValue("Quantity type");
        String desc = Messages.getMessage("OrderEntry", "id_default_quantity_new_orders");
        Property p = osi.getSettings().getProperty("Most recent quantity");
        this.mostRecentQuantityField = new EditorField((IntegerSpinnerProperty) p);
        this.mostRecentQuantityField.setVisible(quantityType.equals("Use most recent quantity"));
        this.mostRecentQuantityField.setToolTipText(desc);
        p = osi.getSettings().getProperty("Default quantity for all orders");
        this.defaultQuantityField = new EditorField((IntegerSpinnerProperty) p);
        // When the default quantity property is missing, the editor is still created but its
        // visibility is left as it is.
        if (p != null) {
            this.defaultQuantityField.setVisible(quantityType.equals("Use default quantity"));
        }
        this.defaultQuantityField.setToolTipText(desc);
    }

    /**
     * Measures only the accounts that are cancel-only, or risk accounts when those are shown, or
     * EFP accounts when PNT accounts are shown, and adds the combo's extra width. The result is
     * the widest plus 6% plus 20 px, at least 180 px, and at most a third of the usable screen
     * width. Example: 300 px gives 300 + 18 + 20 = 338; 100 px gives 126, raised to 180.
     */
    final void resizeAccountField() {
        int maxWidth = 0;
        AccountsComboBox cb = this.accountCombo.getAccountCombo();
        try {
            boolean showRisk = OrderEntryUtilities.showRiskAccountsInMainCombo();
            boolean showPnt = OrderEntryUtilities.showPNTAccountsInMainCombo();
            FontMetrics fm = cb.getFontMetrics(cb.getFont());
            for (AccountDescription account : (Iterable<AccountDescription>) OrderEntryAPI.getInstance().getCurrentOrders(OrderEntryController.getInstance().getTradingMode())) {
                if (!OrderEntryUtilities.isCancelOnlyOrder(account) &&
                        !(showRisk && account.isRisk()) &&
                        !(showPnt && account.isEfp())) {
                    continue;
                }
                int w = fm.stringWidth(String.valueOf(account));
                if (w > maxWidth) {
                    maxWidth = w;
                }
            }
            // If measuring throws, the width found so far is kept, which falls back to the 180 px
            // minimum when nothing was measured.
            maxWidth += cb.computeAdditionalWidth();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // widest account text plus 6% and 20 px, at least 180 px
        int newWidth = Math.max(180, maxWidth + (maxWidth * 6 / 100 + 20));
        // at most a third of the usable screen width
        GraphicsConfiguration gc = cb.getGraphicsConfiguration();
        Rectangle bounds = gc != null ? ScreenHelper.getInstance().getUsableBounds(gc) : null;
        // Without a graphics configuration or usable bounds the width is not capped.
        if (bounds != null && bounds.width > 0) {
            newWidth = Math.min(newWidth, bounds.width / 3);
        }
        try {
            cb.setFixedWidth(newWidth);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        this.accountCombo.setWidth2(newWidth);
        this.accountCombo.invalidate();
    }

    public void clearQuickEntry() {
        this.quickEntryField.setText("");
    }

    /**
     * These add and remove tools directly, without the paper trading check that setButtonVisible
     * applies.
     */
    public void disableRequeryButtons() {
        this.quickEntryBar.removeGroupTool("default", "Requery the Order Entry Server");
        this.quickEntryBar.removeGroupTool("default", "Requery Messages");
    }

    public void enableRequeryButtons() {
        this.quickEntryBar.addGroupTool("default", "Requery the Order Entry Server");
        this.quickEntryBar.addGroupTool("default", "Requery Messages");
    }

    public void disableLegsToggle() {
        this.quickEntryBar.removeGroupTool("default", "Toggle Legs/Differential fill display");
    }

    public void enableLegsToggle() {
        this.quickEntryBar.addGroupTool("default", "Toggle Legs/Differential fill display");
    }

    public void disableCancelAll() {
        this.quickEntryBar.removeGroupTool("default", "Cancel All Working Orders");
    }

    public void enableCancelAll() {
        this.quickEntryBar.addGroupTool("default", "Cancel All Working Orders");
    }

    public void disableOffsetAll() {
        this.quickEntryBar.removeGroupTool("default", "Offset All Positions");
    }

    public void enableOffsetAll() {
        this.quickEntryBar.addGroupTool("default", "Offset All Positions");
    }

    /**
     * Builds a menu with Customize and, when the video help flag is set, a video help item. The
     * flag is cleared on every call, and the menu is shown only for the right mouse button, at the
     * event's position on the source component.
     */
    final void showPopupMenu(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();
        // Create the popup menu.
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Customize");
        menuItem.setActionCommand("Customize");
        menuItem.setText(Messages.getMessage("MenuItems", "Customize"));
        menuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        menuItem.addActionListener(new ToolbarActionListener(this));
        popup.add(menuItem);

        if (this.showVideoHelp) {
            menuItem = new JMenuItem("Show video help");
            menuItem.setActionCommand("Show video help");
            menuItem.setText("Show video help");
            menuItem.addActionListener(new OpenHelpListener(this));
            popup.add(menuItem);
        }
        this.showVideoHelp = false;
        if ((evt.getButton() == MouseEvent.BUTTON3) && (popup != null))
            popup.show((Component) evt.getSource(), x, y);
    }

    /**
     * Needs both labels, so it can run only after buildAccountPanel and buildQuickEntryPanel have
     * created them; the paper trading switch, when present in the bar, gets the bold form of the
     * font.
     */
    public void applyFont(Font font) {
        this.accountCombo.getAccountCombo().setFont(font);
        this.accountLabel.setFont(font);
        this.mostRecentQuantityField.setFont(font);
        this.defaultQuantityField.setFont(font);
        this.quickEntryLabel.setFont(font);
        if (this.paperTradingEditor != null) {
            this.paperTradingEditor.applyFonts();
        }
        Component tool = this.quickEntryBar.getGroupTool("default",
                "Toggle on/off the paper trading (simulated trading)");
        if (tool != null) {
            Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
            tool.setFont(boldFont);
        }
    }

    /**
     * Sizes the fields from the font. The quantity editors are twice the width of "W" plus 50 px,
     * at least 60 px; the row height is the font height plus 6. Example: "W" at 11 px and height
     * 16 give 72 px wide and 22 px high. The paper switch is never shorter than 20 px.
     */
    public void layoutFonts(Font font) {
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        int maxCharWidth = fontMetrics.stringWidth("W");

        int mqWidth = Math.max(maxCharWidth * 2 + 50, 60);

        int prefHeight = fontMetrics.getHeight() + 6;

        this.accountCombo.getAccountCombo().setFixedHeight(prefHeight);

        this.accountCombo.setHeight2(prefHeight);
        this.mostRecentQuantityField.setHeight2(prefHeight);
        this.mostRecentQuantityField.setWidth2(mqWidth);
        this.defaultQuantityField.setHeight2(prefHeight);
        this.defaultQuantityField.setWidth2(mqWidth);
        this.quickEntryField.setRowHeight(prefHeight);

        if (this.paperTradingToggle != null) {
            this.paperTradingToggle.setFixedHeight(Math.max(20, prefHeight));
        }
    }

    /**
     * Uses the language font when the bar reports wide labels, otherwise the default plain font at
     * 12 pt, and applies it to the quick entry field, the other fields and the layout.
     */
    public void updateFonts() {
        boolean wideLabels = this.quickEntryBar.wideLabels;
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        font = font.deriveFont(12f);
        Font lFont = FontFactory.getLanguageFont(AppVersion.getLanguage(), FontStyle.STYLE_PLAIN);

        this.quickEntryField.setFont(wideLabels ? lFont : font);
        applyFont(wideLabels ? lFont : font);
        layoutFonts(wideLabels ? lFont : font);
    }

    /**
     * Fires the combo's enter handling so the view reloads the selected account.
     */
    public void refreshAccountView() {
        this.accountCombo.getAccountCombo().fireEnter();
    }

    // returns the groups of list1 whose name does not occur in list2
    private ObjectList subtractOrders(ObjectListView list1, ObjectListView list2) {
        ObjectList list = new ObjectList();
        for (AccountGroup group : (Iterable<AccountGroup>) list1) {
            list.add(group);
        }
        for (AccountGroup a1 : (Iterable<AccountGroup>) list2) {
            for (int i = 0; i < list.size(); i++) {
                AccountGroup a2 = (AccountGroup) list.get(i);
                if (a2.getIdentifier().getDescription().equals(a1.getIdentifier().getDescription())) {
                    list.removeRange(i, 1);
                    break;
                }
            }
        }
        return list;
    }

    // returns common objects, based on account group name and ignores the rest
    private ObjectList intersectOrders(ObjectListView list1, ObjectListView list2) {
        ObjectList list = new ObjectList();
        for (AccountGroup a1 : (Iterable<AccountGroup>) list1) {
            for (AccountGroup a2 : (Iterable<AccountGroup>) list2) {
                if (a2.getIdentifier().getDescription().equals(a1.getIdentifier().getDescription())) {
                    list.add(a1);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * First checks that the book of the current mode is online when its provider is provisioned,
     * showing an error and returning if not. It then shows the group dialog and, on confirmation,
     * adds groups that are new in the dialog, removes custom groups that the dialog dropped, and
     * sends an updated copy of each group present in both.
     */
    private void validateAndSubmit(Component parent) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null) return;
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        if (mode == TradingMode.PAPER) {
            if (Provisioning.getInstance().hasPts()) {
                Account emu = api.getBookForMode(TradingMode.PAPER);
                if (emu != null) {
                    if (!emu.isOnline()) {
                        String msg = Messages.getMessage("OrderEntry", "You are not connected to an Order Entry server.");
                        MessageWindow msgWindow = new MessageWindow(msg, true, MessageWindow.errorLevel);
                        msgWindow.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Error"), true);
                        return;
                    }
                }
            }
        } else {
            if (Provisioning.getInstance().hasNonPtsProvider()) {
                Account emu = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
                if (emu != null) {
                    if (!emu.isOnline()) {
                        String msg = Messages.getMessage("OrderEntry", "You are not connected to an Order Entry server.");
                        MessageWindow msgWindow = new MessageWindow(msg, true, MessageWindow.errorLevel);
                        msgWindow.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Error"), true);
                        return;
                    }
                }
            }
        }
        // With no book for the mode there is nothing to edit and the dialog is not shown.
        Account book = OrderEntryAPI.getInstance().getBookForMode(mode);
        if (book == null) return;
        AccountGroupManager mgr = book.getGroupManager();
        AccountGroupsPanel panel = new AccountGroupsPanel(mgr);
        panel.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), true);
        if (panel.isConfirmed()) {
            ObjectListView changes1 = panel.getGroups();
            // The manager's groups are read after the dialog closes and compared by description
            // with the dialog's result.
            ObjectListView changes2 = mgr.getAccountGroups().getView();

            // groups added in the dialog
            for (AccountGroup accountGroup : (Iterable<AccountGroup>) subtractOrders(changes1, changes2)) {
                api.addCustomAccountGroup(accountGroup, mode);
            }
            // custom groups removed in the dialog
            ObjectList changes = new ObjectList();
            changes.addAll(subtractOrders(changes2, changes1).getView());
            for (AccountGroup next : (Iterable<AccountGroup>) changes) {
                // Only custom groups are removed; groups of other types that are missing from the
                // dialog are kept.
                if (next.getType() != AccountType.CUSTOM) continue;
                api.removeCustomAccountGroup(next, mode);
            }
            // groups kept in the dialog
            for (AccountGroup next : (Iterable<AccountGroup>) intersectOrders(changes1, changes2)) {
                AccountGroup newgroup = new AccountGroup((next));
                api.updateCustomAccountGroup(newgroup, mode);
            }
        }
    }

    @Override
    public AccountDescription getEntryModel() {
        return getSelectedAccount();
    }

    /**
     * Brings the Legs/Differential button in step with the setting, changing it only when the
     * states differ and only when the tool is an IconToggleButton.
     */
    final void updateLegsToggle() {
        boolean showLegs = OrderEntrySettings.getInstance().showDifferentialSpreadFills();
        Component c = this.quickEntryBar.getGroupTool("default", "Toggle Legs/Differential fill display");
        if (c instanceof IconToggleButton) {
            if (((IconToggleButton) c).isSelected2() != showLegs) {
                ((IconToggleButton) c).setSelected2(showLegs);
            }
        }
    }

    /**
     * In live mode it asks the API whether live trading is active; in paper mode it needs the
     * paper book's session to be CONNECTED, where a missing book or session counts as
     * disconnected. Without an API it returns false.
     */
    private boolean isOrderEntryReady() {
        boolean isPaper = isPaperMode();
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null) return false;
        boolean liveAvail = api.isLiveActive();
        Account book = api.getBookForMode(TradingMode.PAPER);
        TradingSession status = api.getBookState(book != null ? book.getAccountSettings() : null);
        ConnectionState connection = status != null ?
                status.getConnectionState() :
                ConnectionState.DISCONNECTED;
        boolean paperOK = (connection == ConnectionState.CONNECTED);
        boolean result = ((!isPaper && liveAvail) || (isPaper && paperOK));
        return result;
    }

    /** Opens the customize dialog of the quick entry bar. */
    public void customize() {
        this.quickEntryBar.customize();
    }

    /**
     * Returns the bar itself, so callers can change its tools outside the methods of this class.
     */
    public ToolsBar getQuickEntryBar() {
        return this.quickEntryBar;
    }

}
