/*
 * Shows a popup where the user picks a workspace template before a new workspace is created, with
 * a live preview of the chosen layout. Templates come from the caller's list and are split into
 * tabs, one list each. A list selection drives showTemplatePreview, which draws each frame and a
 * text description. The add, remove and rename buttons edit the current tab's list model. On Yes,
 * No or Cancel, onCommand writes every tab's items back into the caller's list, records the result
 * and closes; the caller then reads isApplied, getSelectedTemplate, getSelectedContract and
 * isInternalSelected.
 */
package CVS.workspace;

import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.cache.InstrumentRights;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class NewWorkspacePanel extends PopupContent {
    boolean initialized3;
    CloseAndMaxTabbedPane tabbedPane;
    JPanel detailPanel;
    JLabel externalIcon;
    private int screenWidth;
    private int screenHeight;
    private int leftPanelWidth;
    private int leftPanelHeight;
    /**
     * Frame count a template must match when it is positive; -1 means no count. The constructor
     * sets it, and updateTradingState later overwrites it with 5 or -1.
     */
    int cellCount;
    /**
     * Result read by the owner after closing; stays null for Apply Blank, Cancel, or Apply with no
     * list selection.
     */
    private WorkspaceTemplate selectedTemplate;
    /**
     * Cleared together with selectedTemplate whenever the popup ends without a template; it is
     * package-visible, so other classes in this package can set it.
     */
    Contract selectedContract;
    JLayeredPane previewPane;
    private JPanel previewPanel;
    ComponentPanel actionButtons;
    IconButton renameButton;
    IconButton removeButton;
    private IconButton addButton;
    private CVSCheckBox tradingCheckBox;
    private CVSCheckBox templatesCheckBox;
    ContractField contractField;
    /**
     * Owning manager; destroy drops this reference.
     */
    private WorkspaceTemplateManager owner;
    /**
     * True after Apply Template or Apply Blank, false after Cancel or before any choice.
     */
    private boolean applied;
    /**
     * The caller's own list object, not a copy; saveTemplates clears and refills it, so template
     * edits reach the caller.
     */
    private ArrayList templates;
    RadioButton internalRadio;
    private RadioButton externalRadio;
    Font baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    YesNoCancelDialog dialogButtons;
    private TemplatePreviewMouseListener previewMouseListener;
    private TemplateListSelectionHandler listSelectionHandler;
    private TemplateListKeyHandler listKeyHandler;
    private ButtonActionHandler buttonActionHandler;
    private LinkIconUpdater radioHandler;
    private WorkspaceCellRenderer cellRenderer;
    private CheckChangeListener checkBoxHandler;
    private TemplateResizeHandler resizeHandler;
    JLabel internalIcon;

    /**
     * Stores the inputs, creates the shared listener objects, sizes the tab pane, builds one or
     * more tabs, then lays out the controls. The handlers must exist before addTab and
     * buildLayout, because both attach them to components.
     */
    public NewWorkspacePanel(ArrayList aTemplates, WorkspaceTemplateManager aOwner, int cellCount) {
        this.setTitle(Messages.getMessage("General", "New Workspace - Apply Template?"));
        this.templates = aTemplates;
        this.owner = aOwner;
        this.cellCount = cellCount;
        this.internalIcon = new JLabel("");
        this.externalIcon = new JLabel("");
        this.listSelectionHandler = new TemplateListSelectionHandler(this);
        this.listKeyHandler = new TemplateListKeyHandler(this);
        this.buttonActionHandler = new ButtonActionHandler(this);
        this.previewMouseListener = new TemplatePreviewMouseListener(this);
        this.resizeHandler = new TemplateResizeHandler(this);
        this.checkBoxHandler = new CheckChangeListener(this);
        this.radioHandler = new LinkIconUpdater(this);
        this.selectedTemplate = null;
        this.selectedContract = null;
        this.actionButtons = new ComponentPanel();
        this.cellRenderer = new WorkspaceCellRenderer(this);
        this.dialogButtons = new YesNoCancelDialog(this, "Apply Template", "Apply Blank", "Cancel");
        this.dialogButtons.addListener(getActionListener());
        // Usable screen size scales every fixed pixel size below. The reference design is 1680 by
        // 1050.
        this.screenWidth = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).width;
        this.screenHeight = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration()).height;
        // For example, a 1920 by 1080 screen gives 1920*520/1680 = 594 wide and 1080*530/1050 =
        // 545 high, after integer division.
        this.leftPanelWidth = screenWidth * 520 / 1680;
        this.leftPanelHeight = screenHeight * 530 / 1050;
        this.tabbedPane = new CloseAndMaxTabbedPane(true, 1);
        this.tabbedPane.setScrollButtonsVisible(false);
        // Size grows with the font, 280 by 230 at size 12, but never past the left panel limits.
        // At size 24 the width would be 560, still under 594.
        int prefWidth = baseFont.getSize() * 280 / 12;
        if (prefWidth > leftPanelWidth) {
            prefWidth = leftPanelWidth;
        }
        int prefHeight = baseFont.getSize() * 230 / 12;
        if (prefHeight > leftPanelHeight) {
            prefHeight = leftPanelHeight;
        }
        this.tabbedPane.setPreferredSize(new Dimension(prefWidth, prefHeight));
        // no cell count given: one tab per template type; otherwise all templates in a single tab
        if (cellCount < 0) {
            this.addTab(Messages.getMessage("General", "Regular"), this.filterByType(this.templates, WorkspaceType.REGULAR));
            this.addTab(Messages.getMessage("General", "Trading"), this.filterByType(this.templates, WorkspaceType.TRADING));
            // A third tab for linked-window templates appears only when this feature is
            // provisioned.
            if (Provisioning.getInstance().hasFeature(6917529027641081888L)) {
                this.addTab(Messages.getMessage("General", "Window-Link"), this.filterByType(this.templates, WorkspaceType.CHART_LINK));
            }
        } else {
            // The copy keeps the single tab's list model apart from the caller's list.
            // saveTemplates clears that caller list before refilling it from the models.
            this.addTab(Messages.getMessage("General", "Regular"), new ArrayList(this.templates));
        }
        // buildLayout creates the check boxes and buttons, so it has to run before
        // updateTradingState, which reads and enables them.
        this.buildLayout();
        // Sets the initial enabled state of the list, the buttons and the contract field. As a
        // side effect it replaces cellCount with 5 or -1, after the tabs above were built from the
        // original value.
        this.updateTradingState("Trading", this.tradingCheckBox.isSelected());
        this.applied = false;
        this.tabbedPane.addDoubleClickListener(this.resizeHandler);
        // Enter (key code 10) issues Yes and Escape (key code 27) issues Cancel, so both go
        // through onCommand like the buttons do.
        KeyboardManager mng = this.getShortcuts();
        mng.registerAction(new KeyActionDescriptor("Yes", 10), 2);
        mng.registerAction(new KeyActionDescriptor("Cancel", 27), 2);
    }

    @Override
    public void destroy() {
        // When canClose reports true, nothing is torn down here and the method returns before
        // calling super.destroy.
        if (this.canClose()) {
            return;
        }
        this.owner = null;
        this.tabbedPane.removeDoubleClickListener(this.resizeHandler);
        // Each tab's list loses its listeners and its model's item references, so the shared
        // handler objects no longer tie this panel to the lists.
        for (int i = 0; i < this.tabbedPane.getTabCount(); i++) {
            ActionValueList list = this.getListAt(i);
            if (list != null) {
                WorkspaceListModel model = (WorkspaceListModel) list.getModel();

                model.items = null;
                model.visibleItems = null;
                list.removeActionListener(this.listSelectionHandler);
                list.removeValueListener(this.listSelectionHandler);
                list.removeKeyListener(this.listKeyHandler);
                list.dispose();
            }
        }
        this.dialogButtons.removeListener(this.getActionListener());
        this.dialogButtons.destroy();
        // Every listener added in the constructor and in buildLayout is removed here, pair by
        // pair.
        this.renameButton.removeFireListener(this.buttonActionHandler);
        this.removeButton.removeFireListener(this.buttonActionHandler);
        this.addButton.removeFireListener(this.buttonActionHandler);

        this.previewPane.removeMouseListener(this.previewMouseListener);
        this.tradingCheckBox.removeCheckListener(this.checkBoxHandler);
        this.contractField.destroy();
        this.templatesCheckBox.removeCheckListener(this.checkBoxHandler);

        // The final list clearing is queued on the Swing event thread, so it runs after the
        // current event finishes.
        SwingUtils.invokeLater(new ClearListsTask(this));

        super.destroy();
    }

    /**
     * True when no cell count was given and the account check passes;
     * otherwise the flagged templates are removed from the tab lists.
     */
    private boolean allowsUserTemplates() {
        return this.cellCount == -1
                && FeatureGate.hasActiveAccount();
    }

    /**
     * True when no cell count was given.
     */
    private boolean isRegularMode() {
        return this.cellCount == -1;
    }

    /**
     * True when no cell count was given and the linked-window feature is provisioned;
     * only then are the internal / external choices shown.
     */
    private boolean allowsLinkedTemplates() {
        Provisioning prov = Provisioning.getInstance();
        return this.cellCount == -1 && prov.hasFeature(6917529027641098240L);
    }

    /**
     * Builds a west column (tabs, plus radio choices when linked templates are allowed), a center
     * column of add/remove/rename buttons, an east preview box and a south row of dialog buttons.
     * Every size scales with the font and is capped by a share of the screen.
     */
    private void buildLayout() {
        int height1, height2;

        ComponentPanel p = new ComponentPanel();
        // Ticking this box switches to trading mode (see updateTradingState). The contract field
        // and the templates box start disabled until it is ticked.
        this.tradingCheckBox = new CVSCheckBox("Trading", Messages.getMessage("General", "Apply a trading workspace for contract") + ":");
        this.tradingCheckBox.setFont(this.baseFont);
        this.tradingCheckBox.addCheckListener(this.checkBoxHandler);
        this.contractField = new ContractField("Contract Field");
        this.contractField.setFilter(new InstrumentRights());
        this.contractField.addKeyListener(new EnterKeyListener(this));
        // This box reports the same id, "Trading", as the trading box, so updateTradingState
        // handles a toggle of either one.
        this.templatesCheckBox = new CVSCheckBox("Trading", Messages.getMessage("General", "Use defined templates"));
        this.templatesCheckBox.setFont(this.baseFont);
        this.templatesCheckBox.addCheckListener(this.checkBoxHandler);
        this.templatesCheckBox.setEnabled(false);
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(Box.createHorizontalStrut(10));
        p.add(this.tradingCheckBox);
        p.add(Box.createHorizontalStrut(10));
        p.add(this.contractField);
        p.add(Box.createHorizontalStrut(10));
        p.add(Box.createHorizontalGlue());
        // All three edit buttons start disabled; updateTradingState enables them based on the
        // check boxes.
        this.renameButton = new IconButton("Rename", IconLoader.loadIcon("Edit icon small"));
        this.renameButton.setFixedSize(40, 40);
        this.renameButton.addFireListener(this.buttonActionHandler);
        this.renameButton.setEnabled(false);
        this.removeButton = new IconButton("Remove", IconLoader.loadIcon("minus_small"));
        this.removeButton.setFixedSize(40, 40);
        this.removeButton.addFireListener(this.buttonActionHandler);
        this.removeButton.setEnabled(false);
        this.addButton = new IconButton("Add", IconLoader.loadIcon("plus_small"));
        this.addButton.setFixedSize(40, 40);
        this.addButton.setToolTipText(Messages.getMessage("General", "Add a new template"));
        this.addButton.addFireListener(this.buttonActionHandler);
        this.addButton.setEnabled(false);
        // The doubled glue at both ends centers the three buttons vertically in the column.
        this.actionButtons.setLayout(new BoxLayout(this.actionButtons, BoxLayout.Y_AXIS));
        this.actionButtons.add(Box.createVerticalGlue());
        this.actionButtons.add(Box.createVerticalGlue());
        this.actionButtons.add(this.addButton);
        this.actionButtons.add(Box.createVerticalGlue());
        this.actionButtons.add(this.removeButton);
        this.actionButtons.add(Box.createVerticalGlue());
        this.actionButtons.add(this.renameButton);
        this.actionButtons.add(Box.createVerticalGlue());
        this.actionButtons.add(Box.createVerticalGlue());
        this.previewPane = new JLayeredPane();

        // The preview area is 280 by 235 at font size 12, capped at 504/1680 of screen width and
        // 470/1050 of screen height. On 1920 by 1080 the caps are 576 and 483, so size 12 fits
        // uncapped. showTemplatePreview repeats this calculation to map frame coordinates.
        int width = baseFont.getSize() * 280 / 12;
        height1 = baseFont.getSize() * 235 / 12;
        if (width > ((screenWidth * 504) / 1680)) {
            width = (screenWidth * 504) / 1680;
        }
        if (height1 > ((screenHeight * 470) / 1050)) {
            height1 = (screenHeight * 470) / 1050;
        }
        Dimension d = new Dimension(width, height1);

        // Preferred, minimum and maximum are all set to the same size, so the layout cannot
        // stretch the preview; frame coordinates depend on this exact size.
        this.previewPane.setPreferredSize(d);
        this.previewPane.setMaximumSize(d);
        this.previewPane.setMinimumSize(d);

        this.previewPane.setBackground(new Color(0, 97, 164));
        this.previewPane.setOpaque(true);
        this.detailPanel = new JPanel();

        // The description strip below the preview is 74 units high per 12 font points, capped at
        // 120/1050 of screen height.
        width = baseFont.getSize() * 280 / 12;
        height2 = baseFont.getSize() * 74 / 12;
        if (width > ((screenWidth * 504) / 1680)) {
            width = (screenWidth * 504) / 1680;
        }
        if (height2 > ((screenHeight * 120) / 1050)) {
            height2 = (screenHeight * 120) / 1050;
        }
        Dimension d2 = new Dimension(width, height2);

        this.detailPanel.setPreferredSize(d2);
        this.detailPanel.setMaximumSize(d2);
        this.detailPanel.setMinimumSize(d2);

        this.previewPanel = new JPanel();
        // The outer preview box is a bit larger (300 by 335 at size 12) so that both inner parts
        // and the titled border fit.
        width = baseFont.getSize() * 300 / 12;
        height1 = baseFont.getSize() * 335 / 12;

        if (width > this.leftPanelWidth) {
            width = this.leftPanelWidth;
        }
        if (height1 > ((screenHeight * 630) / 1050)) {
            height1 = (screenHeight * 630) / 1050;
        }
        Dimension d3 = new Dimension(width, height1);
        this.previewPanel.setPreferredSize(d3);
        this.previewPanel.setMinimumSize(d3);
        this.previewPanel.setMaximumSize(d3);
        TitledBorder tb = new TitledBorder(Messages.getMessage("General", "Preview"));
        tb.setTitleFont(baseFont);
        this.previewPanel.setBorder(tb);
        this.previewPanel.add(this.previewPane);
        this.previewPanel.add(this.detailPanel);

        this.previewPane.addMouseListener(this.previewMouseListener);
        ComponentPanel rightPane = new ComponentPanel();
        rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.Y_AXIS));
        rightPane.add(Box.createVerticalStrut(5));

        // add the dialog buttons
        rightPane.add(new LabeledControlPanel(this.dialogButtons, "CVS.Workspaces.NewWorkspaceWindowContent"), BorderLayout.SOUTH);

        // Choice between internal and external linked windows. It is read by isInternalSelected,
        // and radioHandler updates the matching icons.
        this.internalRadio = new RadioButton("", Messages.getMessage("General", "Internal"));
        this.externalRadio = new RadioButton("", Messages.getMessage("General", "External"));
        this.internalRadio.addActionListener(this.radioHandler);
        this.externalRadio.addActionListener(this.radioHandler);

        RadioGroup rg = new RadioGroup();
        rg.add(this.internalRadio);
        rg.add(this.externalRadio);

        // Internal is the default, which matches the icons set below: the normal internal icon and
        // the disabled external icon.
        this.internalRadio.setSelected(true);

        ComponentPanel radioPane = new ComponentPanel();
        radioPane.setLayout(new BoxLayout(radioPane, BoxLayout.X_AXIS));
        radioPane.add(Box.createHorizontalStrut(20));
        radioPane.add(this.internalRadio);
        radioPane.add(Box.createHorizontalGlue());
        radioPane.add(this.externalRadio);
        radioPane.add(Box.createHorizontalStrut(35));
        ComponentPanel iconPane = new ComponentPanel();
        iconPane.setLayout(new BoxLayout(iconPane, BoxLayout.X_AXIS));
        this.internalIcon.setIcon(IconLoader.loadIcon("internal"));
        this.externalIcon.setIcon(IconLoader.loadIcon("external disabled"));
        iconPane.add(Box.createHorizontalStrut(10));
        iconPane.add(this.internalIcon);
        iconPane.add(Box.createHorizontalGlue());
        iconPane.add(this.externalIcon);
        iconPane.add(Box.createHorizontalStrut(25));

        ComponentPanel leftPanel = new ComponentPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        leftPanel.add(tabbedPane);
        // The radio buttons and their icons go into the layout only when linked templates are
        // allowed. They are created in every case, so isInternalSelected then returns true from
        // the default.
        if (allowsLinkedTemplates()) {
            leftPanel.add(radioPane);
            leftPanel.add(iconPane);
        }


        this.setLayout(new BorderLayout(10, 10));

        this.add(leftPanel, BorderLayout.WEST);
        this.add(this.actionButtons, BorderLayout.CENTER);
        this.add(this.previewPanel, BorderLayout.EAST);

        this.add(rightPane, BorderLayout.SOUTH);
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    protected void onCommand(String action) {
        if (action.equals("Yes")) {
            // The Enter shortcut also sends Yes, so this check stops it while the Apply button is
            // disabled.
            if (!this.dialogButtons.isControlEnabled("Yes")) {
                return;
            }
            this.saveTemplates();
            this.selectedTemplate = this.getCurrentTemplate();
            if (this.selectedTemplate != null) {
                // Read from global settings on each Yes; the cast assumes the property holds a
                // Boolean.
                Boolean isContractUsedAsWorkspaceName = (Boolean) GeneralSettings.getInstance().getProperties().getProperty("Set Contract as Link-Workspace Name").getValue();
                // chart-link or trading template: a contract has to be chosen
                if ((this.selectedTemplate.isChartLink() || this.selectedTemplate.isTrading()) && isContractUsedAsWorkspaceName) {
                    ContractChooserPanel dlg = new ContractChooserPanel(this);
                    dlg.showPopupTitled(this, this.selectedTemplate.getName(), true);
                    // If the chooser is dismissed without a contract, the choice is cleared and
                    // the popup stays open.
                    if (!dlg.contractChosen) {
                        this.selectedTemplate = null;
                        this.selectedContract = null;
                        return;
                    }
                }
                // a cell count was given and the template has a different number of frames
                if (this.cellCount > 0 && this.selectedTemplate.getFrames().size() != this.cellCount) {
                    HashMap<String, String> map = new HashMap<String, String>(1);
                    map.put("cells", Integer.toString(this.cellCount));
                    String msg = Messages.getMessage("General", "cells_number_message", map);
                    MessageWindow mw = new MessageWindow(msg);
                    mw.buildContent(this, true);
                    return;
                }
            }
            // Only reached when no check above returned early. A null selectedTemplate here still
            // counts as applied.
            this.applied = true;
            this.requestClose();
        } else if (action.equals("No")) {
            this.saveTemplates();
            this.selectedTemplate = null;
            this.selectedContract = null;
            this.applied = true;
            this.requestClose();
        } else if (action.equals("Cancel")) {
            this.saveTemplates();
            this.selectedTemplate = null;
            this.selectedContract = null;
            this.applied = false;
            this.requestClose();
        } else {
            super.onCommand(action);

        }
    }

    public WorkspaceTemplate getSelectedTemplate() {
        return this.selectedTemplate;
    }

    public Contract getSelectedContract() {
        return this.selectedContract;
    }

    public boolean isInternalSelected() {
        return this.internalRadio.isSelected();
    }

    public boolean isApplied() {
        return this.applied;
    }

    /**
     * Clears the preview, then lays out one label per frame. Frame positions and sizes are
     * percentages of the preview area, and the text description goes underneath. A null template
     * leaves both areas empty.
     */
    void showTemplatePreview(WorkspaceTemplate aTemplate) {
        this.previewPane.removeAll();
        this.detailPanel.removeAll();
        this.repaint();
        if (aTemplate == null) {
            this.repaint();
            return;
        }
        ArrayList cells = aTemplate.getFrames();

        for (int i = 0; i < cells.size(); i++) {
            FrameTemplate xtp = (FrameTemplate) cells.get(i);
            JLabel panel = new JLabel();
            // Same capped width and height as the previewPane size set in buildLayout, so
            // percentage 100 maps exactly to the pane edge.
            int width = baseFont.getSize() * 280 / 12;
            if (width > ((screenWidth * 504) / 1680)) {
                width = (screenWidth * 504) / 1680;
            }
            int height = baseFont.getSize() * 235 / 12;
            if (height > ((screenHeight * 470) / 1050)) {
                height = (screenHeight * 470) / 1050;
            }
            panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            // The right and bottom edges are rounded from position plus size, and width and height
            // are then taken as differences. Neighbouring frames therefore share the same rounded
            // edge: at width 280, a frame at 33.33% spans 93 to 187, and the next one starts at
            // 187.
            int x = (int) Math.round(xtp.getX() * width / 100);
            int y = (int) Math.round(xtp.getY() * height / 100);
            int x1 = (int) Math.round((xtp.getX() + xtp.getWidth()) * width / 100);
            int y1 = (int) Math.round((xtp.getY() + xtp.getHeight()) * height / 100);
            int w = x1 - x;
            int h = y1 - y;
            // Frames typed "Empty" show no icon; every other type uses the module factory's small
            // icon for that type.
            if (!xtp.getType().equals("Empty")) {
                Icon sicon = CVSModulesFactory.getInstance().getSmallIcon(xtp.getType());
                panel.setIcon(sicon);
                panel.setHorizontalAlignment(SwingConstants.CENTER);
            }
            panel.setBounds(x, y, w, h);
            panel.setBackground(new Color(255, 255, 234));
            panel.setOpaque(true);
            // Each frame goes on its own layer numbered by its index, so later frames paint above
            // earlier ones where they overlap.
            this.previewPane.add(panel, Integer.valueOf(i), i);
        }
        this.showTemplateDescription(aTemplate);
        this.detailPanel.revalidate();
        this.repaint();
    }

    /**
     * Adds a read-only text area with the template's description to the detail panel. A null
     * template adds nothing.
     */
    private void showTemplateDescription(WorkspaceTemplate aTemplate) {
        if (aTemplate != null) {
            JTextArea textA = new JTextArea();
            textA.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            // Text is 10/12 of the base font size, capped at 14: size 12 gives 10, and size 24
            // gives 20, capped to 14.
            int f1 = baseFont.getSize() * 10 / 12;
            if (f1 > 14) {
                f1 = 14;
            }
            textA.setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_DIALOG, f1, FontStyle.STYLE_PLAIN));
            textA.setEditable(false);
            // sized to fit inside the detail panel
            int width = baseFont.getSize() * 280 / 12;
            if (width > ((screenWidth * 504) / 1680)) {
                width = (screenWidth * 504) / 1680;
            }
            // Ten pixels shorter than the detail panel (64 at size 12), capped at 115/1050 of
            // screen height, so the text area fits inside the panel's fixed height.
            int height = baseFont.getSize() * 74 / 12 - 10;
            if (height > ((screenHeight * 115) / 1050)) {
                height = (screenHeight * 115) / 1050;
            }
            Dimension d = new Dimension(width, height);
            textA.setPreferredSize(d);
            textA.setMaximumSize(d);
            textA.setMinimumSize(d);

            textA.addComponentListener(this.resizeHandler);
            textA.setBackground(new Color(255, 255, 234));
            textA.setOpaque(true);
            textA.setText(this.buildDescription(aTemplate));
            textA.revalidate();
            this.detailPanel.add(textA);
        }
    }

    /**
     * Builds the description from localized message keys. Built-in templates are matched by exact
     * name; other templates are described by frame count and type. Returns an empty string for a
     * null template, a null name, or a custom template with no frames, and null if building
     * throws.
     */
    private String buildDescription(WorkspaceTemplate aTemplate) {
        String description = null;
        // The builder is borrowed from a shared pool. It is returned after the try block, which
        // also runs after a caught error, since every Throwable is caught.
        StringBuilder sb = StringBuilderPool.borrow();
        try {
            if (aTemplate != null) {
                String name = aTemplate.getName();
                if (name != null) {
                    if (name.equals("One Frame")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_empty_frame"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Two Frames - North, South")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_two_empty_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_one_north_one_south"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Two Frames - East, West")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_two_empty_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_one_east_one_west"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Three Frames - East, West, South")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_three_empty_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_one_east_one_west_one_south"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Three Frames - East, West, North")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_three_empty_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_one_east_one_west_one_north"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Four Frames - Corners")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace"));
                        sb.append(Messages.getMessage("General", "id_four_equal_empty_frames"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Four Frames - East, West, North, South")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_four_empty_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_two_equal_frames_north_and_south"));
                        sb.append(Messages.getMessage("General", "id_two_equal_frames_east_and_west"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Five Frames - 3 Top, 2 Bottom")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_five_empty_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_three_frames_north_two_south"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Five Frames - 2 Top, 3 Bottom")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_five_empty_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_two_frames_north_three_south"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Trading Workspace")) {
                        sb.append(Messages.getMessage("General", "Creates a custom trading workspace with"));
                        sb.append(Messages.getMessage("General", "id_four_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_trading_workspace_content"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Window-Link Workspace")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_two_linked_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_qm_charts"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("Spread Window-Link Workspace")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_two_linked_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_qm_spread_charts"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("QM - Charts")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_three_linked_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_one_qm_two_charts"));
                        sb.append(Messages.getMessage("General", "id_daily_monthly"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("QM - Spreads")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_three_linked_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_one_qm_two_spread_charts"));
                        sb.append(Messages.getMessage("General", "id_daily_monthly"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("QM - Price Ladder")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_two_linked_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_qm_pl"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    } else if (name.equals("QM - Chart - Price Ladder")) {
                        sb.append(Messages.getMessage("General", "Creates a workspace with"));
                        sb.append(Messages.getMessage("General", "id_three_linked_frames"));
                        sb.append(":");
                        sb.append(Messages.getMessage("General", "id_qm_pl_charts"));
                        sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                    }
                    // any other template: describe by frame count and type
                    else {
                        // For example, a regular custom template with 3 frames gives the "Creates
                        // a workspace with" text, then 3, a space, and the empty-frames text.
                        int len = aTemplate.getFrameCount();
                        if (len > 0) {
                            if (aTemplate.getType() == WorkspaceType.CHART_LINK) {
                                sb.append(Messages.getMessage("General", "Creates a workspace with"));
                                sb.append(len);
                                sb.append(" ");
                                sb.append(Messages.getMessage("General", "id_linked_frames"));
                                sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                            } else if (aTemplate.getType() == WorkspaceType.TRADING) {
                                sb.append(Messages.getMessage("General", "Creates a custom trading workspace with"));
                                sb.append(len);
                                sb.append(" ");
                                sb.append(Messages.getMessage("General", "id_frames"));
                                sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                            } else {
                                sb.append(Messages.getMessage("General", "Creates a workspace with"));
                                sb.append(len);
                                sb.append(" ");
                                sb.append(Messages.getMessage("General", "id_empty_frames"));
                                sb.append(Messages.getMessage("General", "Click Apply Blank for a regular empty workspace"));
                            }
                        }
                    }
                }
            }
            description = sb.toString();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "NewWorkspaceWindowContent - set explanation text");
        }
        StringBuilderPool.recycle(sb);
        return description;
    }

    /**
     * Removes the selected template from the current tab after the user confirms, then refreshes
     * the preview.
     */
    final void deleteTemplate() {
        ActionValueList list = this.getListAt(tabbedPane.getSelectedIndex());
        if (list == null) {
            return;
        }

        WorkspaceListModel model = (WorkspaceListModel) list.getModel();
        int index = list.getSelectedIndex();
        WorkspaceTemplate template;
        try {
            // An out-of-range index, such as -1 with no selection, ends the method through the
            // catch, with no dialog.
            template = (WorkspaceTemplate) model.visibleItems.get(index);
        } catch (IndexOutOfBoundsException x) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put("template", template.getName());
        ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "message_delete_template", map));
        dlg.showPopupTitled(this, Messages.getMessage("General", "Delete template confirmation"), true);
        if (dlg.wasConfirmed()) {
            // The template is removed from the visible list by position and from the full list by
            // identity. saveTemplates reads the full list, so both must change for the delete to
            // persist.
            model.visibleItems.remove(index);
            model.items.remove(template);
            template.clearFrames();
            // The preview then shows whatever the list now reports as selected, which may be null.
            this.showTemplatePreview((WorkspaceTemplate) list.getSelectedValue());
            model.fireContentsChanged();
        }
        dlg.destroy();
    }

    /**
     * Asks for a new name and keeps asking while the name already appears in the current tab.
     * Cancelling any prompt leaves the name unchanged.
     */
    final void renameTemplate() {
        ActionValueList list = this.getListAt(tabbedPane.getSelectedIndex());
        if (list == null) {
            return;
        }

        WorkspaceListModel model = (WorkspaceListModel) list.getModel();
        int index = list.getSelectedIndex();
        WorkspaceTemplate template;
        try {
            template = (WorkspaceTemplate) model.visibleItems.get(index);
        } catch (IndexOutOfBoundsException x) {
            return;
        }
        InputWindow dlg = new InputWindow(
                Messages.getMessage("General", "Rename template"),
                Messages.getMessage("General", "Please type the new name of the template"),
                template.getName());
        dlg.showPopupTitled(this, Messages.getMessage("General", "Rename template"), true);
        if (dlg.isConfirmed()) {
            String newName = dlg.getInputText();
            // containsTemplateNamed only checks the current tab and compares each entry's toString
            // exactly, case included.
            while (this.containsTemplateNamed(newName)) {
                InputWindow dlg2 = new InputWindow(Messages.getMessage("General", "Duplicate name confirmation") , Messages.getMessage("General", "Another template has the same name.") + "\n" + Messages.getMessage("General", "Please type the new name of the template."), newName);
                dlg2.showPopupTitled(this, Messages.getMessage("General", "Rename template"), true);
                if (!dlg2.isConfirmed()) {
                    dlg2.destroy();
                    dlg.destroy();
                    return;
                }
                newName = dlg2.getInputText();
                dlg2.destroy();
            }
            template.setName(newName);
            model.fireContentsChanged();
        }
        dlg.destroy();
    }

    /**
     * Opens the template editor for the given type. An accepted template gets a name not already
     * used in the current tab, is marked as user-created, is added to both model lists, and is
     * then selected and previewed.
     */
    void createTemplate(WorkspaceType type) {
        // verify list exists
        ActionValueList list = this.getListAt(tabbedPane.getSelectedIndex());
        if (list == null) {
            return;
        }

        WorkspaceListModel model = (WorkspaceListModel) list.getModel();
        TemplateEditor dlg = new TemplateEditor(type, Messages.getMessage("General", "New Template"));
        dlg.showPopupTitled(this, Messages.getMessage("General", "Create a new template"), true);
        if (dlg.getAccepted()) {
            WorkspaceTemplate template = dlg.buildTemplate();
            String name = template.getName();
            while (this.containsTemplateNamed(name)) {
                InputWindow dlg2 = new InputWindow(Messages.getMessage("General", "Duplicate name confirmation"), Messages.getMessage("General", "Another template has the same name.") + "\n" + Messages.getMessage("General", "Please type another name for the template."), name);
                dlg2.showPopupOnTop(this, true);
                if (!dlg2.isConfirmed()) {
                    dlg2.destroy();
                    dlg.destroy();
                    return;
                }
                name = dlg2.getInputText();
                dlg2.destroy();
            }
            template.setName(name);
            template.setCreatedBy("user");
            // Added to the full list (which saveTemplates persists) and to the visible list (which
            // the list view shows).
            model.items.add(template);
            model.visibleItems.add(template);
            try {
                // A selection failure is only reported; the template stays added and the preview
                // below still runs.
                list.setSelectedValue(template, true);
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass());
            }
            this.showTemplatePreview(template);
            model.fireContentsChanged();
            // Scrolls so the newly selected entry, added at the end, is in view.
            list.ensureIndexIsVisible(list.getMaxSelectionIndex());
        }
        dlg.destroy();
    }

    /**
     * Edits the selected template in place. The editor starts from a copy, and on accept its
     * result is loaded back into the same object, so list entries and references stay valid.
     */
    final void editTemplate() {
        ActionValueList list = this.getListAt(tabbedPane.getSelectedIndex());
        if (list == null) {
            return;
        }

        WorkspaceListModel model = (WorkspaceListModel) list.getModel();
        int index = list.getSelectedIndex();
        WorkspaceTemplate template;
        try {
            template = (WorkspaceTemplate) model.visibleItems.get(index);
        } catch (IndexOutOfBoundsException x) {
            return;
        }
        TemplateEditor dlg = new TemplateEditor(template.getType(),
                template.toString());
        dlg.applyTemplate(template);
        dlg.showPopupTitled(this, Messages.getMessage("General", "Edit template"), true);
        if (dlg.getAccepted()) {
            WorkspaceTemplate newTemplate = dlg.buildTemplate();
            String newName = newTemplate.getName();
            // The duplicate check runs only when the name changed, so keeping the name never
            // triggers the prompt.
            if (!newName.equals(template.getName())) {
                while (this.containsTemplateNamed(newName)) {
                    InputWindow dlg2 = new InputWindow(Messages.getMessage("General", "Duplicate name confirmation"),
                            Messages.getMessage("General", "Another template has the same name.") + "\n" + Messages.getMessage("General", "Please type another name for the template."), newName);
                    dlg2.showPopupOnTop(this, true);
                    if (!dlg2.isConfirmed()) {
                        dlg2.destroy();
                        dlg.destroy();
                        return;
                    }
                    newName = dlg2.getInputText();
                    dlg2.destroy();
                }
            }
            // Content is copied through the template's element form, and the checked name is
            // applied afterwards so it wins over the editor's name.
            template.loadFrom(newTemplate.toElement());
            template.setName(newName);
            this.showTemplatePreview(template);
            model.fireContentsChanged();
        }
        dlg.destroy();
    }

    /**
     * Handles toggles of either check box (both report "Trading"). The state argument is not used;
     * the current check box states are read instead. Trading without defined templates disables
     * and clears the list and all edit buttons. Any other combination enables them.
     */
    public void updateTradingState(String id, boolean state) {
        ActionValueList list = this.getListAt(tabbedPane.getSelectedIndex());
        if (id.equals("Trading")) {

            if (this.tradingCheckBox.isSelected()) {
                if (!this.templatesCheckBox.isSelected()) {
                    if (list != null) {
                        list.clearSelection();
                        list.setEnabled(false);
                    }
                    this.renameButton.setEnabled(false);
                    this.removeButton.setEnabled(false);
                    this.addButton.setEnabled(false);
                } else {
                    if (list != null) {
                        list.setEnabled(true);
                    }
                    this.renameButton.setEnabled(true);
                    this.removeButton.setEnabled(true);
                    this.addButton.setEnabled(true);
                }
            } else {
                if (list != null) {
                    list.setEnabled(true);
                }
                this.renameButton.setEnabled(true);
                this.removeButton.setEnabled(true);
                this.addButton.setEnabled(true);
            }
            // In trading mode, Yes is always allowed, even with no template selected; that path
            // then applies with a null template. Outside trading mode, Yes is disabled when the
            // list has no selection.
            if (this.tradingCheckBox.isSelected()) {
                this.contractField.setEnabled(true);
                this.templatesCheckBox.setEnabled(true);
                this.dialogButtons.enableControl("Yes"); // enable the OK button
                this.cellCount = 5;
            } else {
                this.contractField.setEnabled(false);
                this.templatesCheckBox.setEnabled(false);
                if (list != null && list.getSelectedIndex() == -1) {
                    this.dialogButtons.disableControl("Yes"); // disable the OK button
                }
                this.cellCount = -1;
            }
        }
    }

    /**
     * Rebuilds the caller's list from every tab's full item list, in tab order. This runs on Yes,
     * No and Cancel alike, so edits are kept even when the popup is cancelled.
     */
    private void saveTemplates() {
        templates.clear();
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            ActionValueList list = this.getListAt(i);
            if (list != null) {
                WorkspaceListModel model = (WorkspaceListModel) list.getModel();
                templates.addAll(model.getItems());
            }
        }
    }

    /**
     * Keeps templates whose type equals aType, in their original order; the list is assumed to
     * hold only WorkspaceTemplate objects.
     */
    private ArrayList filterByType(ArrayList templates, WorkspaceType aType) {
        ArrayList result = new ArrayList(templates.size());
        // pre-filter all by : regular / trading
        for (WorkspaceTemplate t : (ArrayList<WorkspaceTemplate>) templates) {
            if (t.getType() == aType) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Wraps the items in a list model and a single-selection list with the shared renderer and
     * handlers, applies the mode-based removals, and adds the list in a scroll pane as a new tab.
     * getListAt depends on that scroll pane wrapping.
     */
    private void addTab(String title, ArrayList items) {
        WorkspaceListModel model = new WorkspaceListModel(this, items);
        ActionValueList list = new ActionValueList("list");
        list.setModel(model);
        list.setCellRenderer(this.cellRenderer);
        list.addActionListener(this.listSelectionHandler);
        list.addValueListener(this.listSelectionHandler);
        list.addKeyListener(this.listKeyHandler);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // allowsUserTemplates and isRegularMode read cellCount, which still holds the constructor
        // value here, since updateTradingState has not run yet.
        if (this.allowsUserTemplates() == false) {
            model.removeFirstFlagged();
        }

        if (isRegularMode() == false) {
            model.removeFirstMarked();
        }

        // Runs after both removals, so the visible items are built from the reduced set.
        model.filterItems();
        JScrollPane sp = new JScrollPane(list);
        tabbedPane.addTab(title, sp);
    }

    /**
     * Unwraps the list from the tab's scroll pane. Any failure, such as index -1 with no selected
     * tab or an unexpected component, is reported and gives null, so every caller checks for null.
     */
    private ActionValueList getListAt(int tabIndex) {
        try {
            JScrollPane sp = (JScrollPane) tabbedPane.getComponentAt(tabIndex);
            return (ActionValueList) sp.getViewport().getView();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
            return null;
        }
    }

    /**
     * A null list from getListAt raises an exception inside the try, which is reported, and null
     * is returned.
     */
    private WorkspaceTemplate getCurrentTemplate() {
        try {
            ActionValueList list = this.getListAt(tabbedPane.getSelectedIndex());
            return (WorkspaceTemplate) list.getSelectedValue();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
            return null;
        }
    }

    /**
     * Reselects the current list entry, or the first entry when nothing is selected, and passes it
     * to the selection handler. An empty list clears the preview and disables Yes.
     */
    final void refreshSelection() {
        try {
            ActionValueList list = this.getListAt(tabbedPane.getSelectedIndex());
            if (list == null) {
                return;
            }
            int index = list.getSelectedIndex();
            if (index < 0) {
                index = 0;
            }

            if (list.getModel().getSize() > 0) {
                list.setSelectedIndex(index);
                listSelectionHandler.handleSelection("list", list.getSelectedValue());
            } else {
                this.showTemplatePreview(null);
                this.dialogButtons.disableControl("Yes"); // disable the OK button
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, this.getClass());
        }
    }

    /**
     * Maps the selected tab's localized title back to a type. In single-tab mode the only title is
     * "Regular", so this returns REGULAR.
     */
    final WorkspaceType getCurrentType() {
        String title = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
        if (title.equals(Messages.getMessage("General", "Trading"))) {
            return WorkspaceType.TRADING;
        } else if (title.equals(Messages.getMessage("General", "Window-Link"))) {
            return WorkspaceType.CHART_LINK;
        }
        return WorkspaceType.REGULAR;
    }

    /**
     * Presses the "No" control (shown as Apply Blank) on the button row from code.
     */
    public void clickNo() {
        this.dialogButtons.pressButton("No");
    }

    /**
     * Searches only the current tab's list model, comparing each element's toString to the name
     * exactly.
     */
    public boolean containsTemplateNamed(String name) {
        ActionValueList list = this.getListAt(tabbedPane.getSelectedIndex());
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (list.getModel().getElementAt(i).toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

}
