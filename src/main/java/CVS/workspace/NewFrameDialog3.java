package CVS.workspace;

import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contentpanes.CVSModulesFactory;
import CVS.positions.monitor.MonitorType;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A dialog for selecting a type for a template item
 * 
 */
class NewFrameDialog3 extends CVS.ComponentsV2.PopupContent
{
    /**
     * The listeners and the settings store are created before buildUi(), which registers the
     * listeners on the type combo and fills it from the store.
     */
    public NewFrameDialog3(TemplateEditor window, String initialName, IconLabelPair initialSelection)
    {
        this.editor = Objects.requireNonNull(window);
        setTitle(CVS.i18n.Messages.getMessage("General", "Change Type"));
        this.confirmed = false;

        this.initialName = initialName;
        this.selection = initialSelection;

        this.okCancel = new OkCancelPane(0, 10, CVS.i18n.Messages.getMessage("General", "Ok"), CVS.i18n.Messages.getMessage("General", "Cancel"), CVS.IconLoader.loadIcon("ok"), CVS.IconLoader.loadIcon("cancel"));
        this.okCancel.addListener(getActionListener());

        this.actionListener = new DialogActionListener(this);
        this.settingsStore = CVSModulesFactory.getInstance();
        this.typeListener = new FrameTypeListener(this);
        buildUi();
    }

    /**
     * Removes the listeners, disposes the combos and the button pane, then tears down the
     * superclass. Returns without any of this when canClose() reports true.
     */
    @Override
    public void destroy()
    {
        if(canClose())
        {
            return;
        }

        this.typeCombo.removeComboListener(this.actionListener);
        this.typeCombo.removeItemListener(this.typeListener);
        this.typeListener = null;
        this.typeCombo.dispose();
        this.variantCombo.dispose();

        this.okCancel.removeListener(getActionListener());
        this.okCancel.disposePane();
        // The child components are removed later, through SwingUtils.invokeLater, not within this
        // call.
        SwingUtils.invokeLater(new NewFrameDialogClearTask(this));

        super.destroy();
    }

    private void buildUi()
     {
        JLabel l1 = new JLabel(CVS.i18n.Messages.getMessage("General", "Frame Type"));

        l1.setFont(this.editor.font);
        this.typeCombo = createFrameTypeCombo("Combo");
        this.typeCombo.addComboListener(this.actionListener);
        this.typeCombo.addKeyListener(new OkOnEnterListener(this));
        this.typeCombo.addItemListener(this.typeListener);

        ComponentPanel typePane = new ComponentPanel();
        typePane.setLayout(new BorderLayout());
        typePane.add(l1, BorderLayout.NORTH);
        typePane.add(Box.createVerticalStrut(5));
        typePane.add(this.typeCombo, BorderLayout.SOUTH);
        // Width scales with the editor font size against a base of 12. Size 12 gives 205 * 12 / 12
        // - 30 = 175, and size 24 gives 380.
        int frameWidth = 205 * this.editor.font.getSize() / 12 - 30;

        // From about font size 35 upward the formula passes 560, so the width stays at 560.
        if(frameWidth > 560)
        {
            frameWidth = 560;
        }

        // The pane is fixed at the computed width and at its own minimum height.
        int height = typePane.getMinimumSize().height;
        Dimension size = new Dimension(frameWidth, height);
        typePane.setPreferredSize(size);
        typePane.setMinimumSize(size);
        typePane.setMaximumSize(size);
        this.variantCombo = new TextComboBox("combo");
        this.variantCombo.addItem("Spread");
        this.variantCombo.addItem("Reverse");
        this.variantCombo.addItem("Leg 1");
        this.variantCombo.addItem("Leg 2");

        // Same height as the type combo: the font line height plus 6.
        Dimension variantSize = new Dimension(frameWidth, FallbackFont.getMetrics(this.editor.font).getHeight() + 6);
        this.variantCombo.setPreferredSize(variantSize);
        this.variantCombo.setMinimumSize(variantSize);
        this.variantCombo.setMaximumSize(variantSize);
        ComponentPanel variantCombopane = new ComponentPanel();
        variantCombopane.setLayout(new BorderLayout());
        variantCombopane.add(new JLabel(""), BorderLayout.NORTH);
        variantCombopane.add(this.variantCombo, BorderLayout.SOUTH);
        variantCombopane.setPreferredSize(variantSize);
        variantCombopane.setMinimumSize(variantSize);
        variantCombopane.setMaximumSize(variantSize);
        // Hidden by default. It is shown only when the selected type maps to "Spread Charts".
        this.variantCombo.setVisible(false);

        ComponentPanel centralPanel = new ComponentPanel();
        centralPanel.setLayout(new BoxLayout(centralPanel, BoxLayout.Y_AXIS));
        centralPanel.add(typePane);

        // The variant pane is added only for CHART_LINK templates. For any other template type,
        // changing variantCombo's visibility has no visible effect.
        if(this.editor.templateType == WorkspaceType.CHART_LINK)
        {
            centralPanel.add(Box.createVerticalStrut(5));
            centralPanel.add(variantCombopane);

            // Needs a selected item. A type list with no entries leaves none.
            if(((FrameTypeItem)this.typeCombo.getSelectedItem()).getFrameKey().equals("Spread Charts"))
            {
                this.variantCombo.setVisible(true);
            }
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(centralPanel);
        add(Box.createVerticalStrut(5));
        add(this.okCancel);
        add(Box.createVerticalStrut(10));

        //pre-selected frame details
        if(!this.initialName.equals("Empty"))
        {
            // Preselection runs only when initialName is not "Empty", and initialName must be
            // non-null. A saved selection takes priority over the name.
            if(this.selection != null)
            {
                // The saved label is used when present; otherwise the raw initialName is used.
                this.typeCombo.setSelectedItem((this.selection.label != null) ? this.selection.label : this.initialName);

                if(this.selection.value != null)
                {
                    this.variantCombo.setSelectedItem(this.selection.value);
                }
            }
            else
            {
                // With no saved selection, the internal name is mapped to its display name before
                // selecting.
                this.typeCombo.setSelectedItem(CVSModulesFactory.toDisplayName(this.initialName));
            }

            // Checks the selected item's display text, unlike the check above, which uses its
            // frame key.
            if(ChartLinkedDesktopPane.indexOfBounds(this.typeCombo.getSelectedItem().toString()).equals("Spread Charts"))
            {
                this.variantCombo.setVisible(true);
            }
            else
            {
                this.variantCombo.setVisible(false);
            }
        }
    }

    /**
     * Creates a new combo box and fills it with the relevant information.
     *
     * @param name the name to call the new combo box
     *
     * @return a fully initialized combo
     */
    private TextComboBox createFrameTypeCombo(String name)
    {
        TextComboBox combo = new TextComboBox(name);
        // Same fixed height as the variant combo: font line height plus 6.
        int height = CVS.ComponentsV2.FallbackFont.getMetrics(this.editor.font).getHeight() + 6;
        combo.setFixedHeight(height);

        // Without a settings store the combo is returned with no items and no renderer.
        if(this.settingsStore == null)
        {
            return combo;
        }

        Vector<String> all;

        // The list of frame types comes from a different source for each template type.
        if(this.editor.templateType == WorkspaceType.CHART_LINK)
        {
            all = ChartLinkedDesktopPane.getAllChartTypes(this.settingsStore);
        }
        else if(this.editor.templateType == WorkspaceType.TRADING)
        {
            all = Workspace.getAvailableFrameNames(this.settingsStore);
        }
        else
        {
            all = this.settingsStore.getValues();
        }

        // Sorting follows the general setting and is done in place on the list just fetched.
        if((Boolean)GeneralSettings.getInstance().getProperties().getProperty("Sort frames in the 'New Frame' dialog").getValue())
        {
            Sorter.sort(all);
        }

        //frame type whose last entry gets preselected in the combo box
        String saved = "Charts";

        // Index of the last listed item that starts with "Charts", taken from the combo items. It
        // stays 0 when no item matches.
        int counter = 0;
        Vector<FrameTypeItem> items = new Vector<FrameTypeItem>(all.size());

        for(String temp : all)
        {
            //check if we handle the current item. we are interested only in frames such which we can create
            boolean canCreateInstances = this.settingsStore.isSaveable(temp);

            // Types the store cannot save are skipped entirely and get no item.
            if(!canCreateInstances)
            {
                continue;
            }

            String librayKey = CVSModulesFactory.toInternalName(temp);
            ImageIcon icon = CVSModulesFactory.getInstance().getSmallIcon(librayKey);

            // When there is no icon for the exact key, a family icon is chosen by name prefix. For
            // types outside these families the icon stays null.
            if(icon == null)
            {
                if(temp.startsWith("Spread Charts"))
                {
                    icon = CVSModulesFactory.getInstance().getSmallIcon("Spread Charts");
                }
                else if(temp.startsWith("Charts"))
                {
                    icon = CVSModulesFactory.getInstance().getSmallIcon("Charts");
                }
                else if(MonitorType.matchesDisplayName(librayKey))
                {
                    icon = CVSModulesFactory.getInstance().getSmallIcon("Orders & Positions Monitor");
                }
            }

            // A second check against the factory, using the internal key, decides whether the item
            // is listed.
            if(CVSModulesFactory.getInstance().isSaveable(librayKey))
            {
                items.add(new FrameTypeItem(this, temp, icon));
            }

            // Only entries that were added as items count, so the index matches the combo model.
            if(temp.startsWith(saved) && CVSModulesFactory.getInstance().isSaveable(librayKey))
            {
                counter = items.size() - 1;
            }
        }

        DefaultComboBoxModel model = new DefaultComboBoxModel(items);
        combo.setModel(model);
        combo.setRenderer(new FrameTypeRenderer(this));
        // The index refers to the position in the combo items.
        combo.setSelectedIndex(counter);

        return combo;
    }

    /**
     * Executes the commands of the form
     *
     * @param cmd the stuff to execute
     */
    @Override
    protected void onCommand(String cmd)
    {
        // Enter in the type combo and combo events also arrive here, so all three paths go through
        // the same frame limit check.
        if(cmd.equals("Ok"))
        {
            // confirmed is set before the close request, so anyone reading it on close sees true.
            if(checkMaxFrames())
            {
                this.confirmed = true;
                requestClose();
            }
        }
        else if(cmd.equals("Cancel"))
        {
            requestClose();
        }
        else
        {
            super.onCommand(cmd);
        }
    }

    /**
     * Returns true when the user has pushed &quot;OK&quot;, false when the
     * user has not selected anything yet or pushed Cancel.
     *
     * @return true when &quot;OK&quot; has been pressed,false in the other case
     */
    public boolean isConfirmed()
    {
        return this.confirmed;
    }

    /**
     * Checks whether another frame of the type that has been selected for
     * creation may be opened. If the maximum is reached, an alert will show
     * up and the dialog will stay alive.
     *
     * @return true when a new frame of the current type can be created, false in the
     * 		   other case.
     */
    protected boolean checkMaxFrames()
    {
        String bounds = getFrameType();
        // The result of isLoadBlocked(type, false) is taken as permission. A false result shows
        // the warning and keeps the dialog open.
        boolean loadAllowed = this.settingsStore.isLoadBlocked(bounds, false);

        if(!loadAllowed)
        {
            StringBuffer buf = new StringBuffer();
            buf.append(CVS.i18n.Messages.getMessage("General", "You have reached the maximum number of frames of this type"));
            buf.append("\n");
            buf.append(CVS.i18n.Messages.getMessage("General", "Please choose a different frame type"));

            MessageWindow w = new MessageWindow(buf.toString(), MessageWindow.warningLevel);
            w.showPopupTitled(this, CVS.i18n.Messages.getMessage("General", "Maximum reached"), true);

            return false;
        }

        return true;
    }

    /**
     * Returns the special string describing the type of the frame that the user
     * has selected for creation.
     *
     * @return the selected type
     */
    public String getFrameType()
    {
        // The key of the selected item is mapped according to the template type; other template
        // types get the internal name.
        String typeVal = ((FrameTypeItem)this.typeCombo.getSelectedItem()).getFrameKey();

        if(this.editor.templateType == WorkspaceType.CHART_LINK)
        {
            return ChartLinkedDesktopPane.indexOfBounds(typeVal);
        }
        else if(this.editor.templateType == WorkspaceType.TRADING)
        {
            return Workspace.indexOfBounds(typeVal);
        }

        return CVSModulesFactory.toInternalName(typeVal);
    }

    /**
     * Returns the selection pair saved on a dialog. The selection is null
     * unless the current template is a chart link or a trading template.
     *
     * @return the selection made on this dialog. The value is stored as
     * 	       IconLabelPair.
     */
    public IconLabelPair getSelection()
    {
        // CHART_LINK returns the frame key and the variant. TRADING returns only the key, with
        // value left null. All other types return null.
        if(this.editor.templateType == WorkspaceType.CHART_LINK)
        {
            IconLabelPair pair = new IconLabelPair();
            pair.label = ((FrameTypeItem)this.typeCombo.getSelectedItem()).getFrameKey();
            // The variant is read even when its combo is hidden, so the default first entry
            // "Spread" is returned then.
            pair.value = this.variantCombo.getSelectedItem().toString();

            return pair;
        }
        else if(this.editor.templateType == WorkspaceType.TRADING)
        {
            IconLabelPair pair = new IconLabelPair();
            pair.label = ((FrameTypeItem)this.typeCombo.getSelectedItem()).getFrameKey();

            return pair;
        }

        return null;

    }

    final TemplateEditor editor;
    private String initialName;
    private IconLabelPair selection;

    //listener for the combo box commands
    private DialogActionListener actionListener;
    private FrameTypeListener typeListener;

    //ok and cancel buttons
    private OkCancelPane okCancel;

    //combo box for frame creation
    private TextComboBox typeCombo;
    /**
     * Package-visible so FrameTypeListener can show or hide it.
     */
    TextComboBox variantCombo;

    //main shared settings
    private SettingsStore settingsStore;

    //true if the user has pushed &quot;OK&quot;
    private boolean confirmed;
}
