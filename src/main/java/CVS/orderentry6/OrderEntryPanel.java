/*
 * Panel where the user types contract names and ticks up to four categories (futures, options and
 * their strategies); Apply then loads the matching contracts. Apply snapshots the controls into
 * pendingSelection and starts a LoadContractsTask. The task calls loadMatches, which fills the
 * composite resolver through buildResolver, looks up each comma-separated name and replaces
 * matches. It then calls updateResolvers to empty the composite again and notifies the data
 * listeners. Each resolver's enabled flag follows its checkbox. Settings go to and from an XmlNode
 * descriptor with the attributes text, futuresOn, optionsOn, futuresStrategiesOn and
 * optionsStrategiesOn.
 */
package CVS.orderentry6;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.TextEditor;
import CVS.IconLoader;
import CVS.blotter.TabularTradeBlotterPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class OrderEntryPanel extends ComponentPanel {

	/**
	 * Holds the field text as of the last syncContractName, not as of every edit.
	 */
	private String contractName;
    final TabularTradeBlotterPanel session;
    private boolean released;
    private final ObjectList dataListeners;
    /**
     * Replaced as a whole by loadMatches and never changed in place.
     */
    private ObjectList matches;
    /**
     * Receives members on each load in buildResolver; updateResolvers takes them out again.
     */
    private final CompositeLookup compositeResolver;
    private final FuturesStrategiesResolver futuresStrategiesResolver;
    private final OptionsStrategiesResolver optionsStrategiesResolver;
    private final OptionsResolver optionsResolver;
    private final FuturesResolver futuresResolver;
    private final TextEditor contractField;
    private final CVSCheckBox futuresBox;
    private final CVSCheckBox optionsBox;
    private final CVSCheckBox futuresStrategiesBox;
    private final CVSCheckBox optionsStrategiesBox;
    private final ComponentButton applyButton;
    /**
     * Null until the first startLoading; buildResolver and updateResolvers read it, so they need a
     * load to have been started.
     */
    SelectionState pendingSelection;
    /**
     * The last selection that was applied; ApplyListener uses it to build the undo step.
     */
    SelectionState appliedSelection;
    private CheckListener checkListener;

	public OrderEntryPanel(String contractName, TabularTradeBlotterPanel session) {
        this.contractName = contractName;
        this.session = session;
        // Starts with empty text and all categories off, so the first undo returns to an empty
        // descriptor.
        appliedSelection = new SelectionState("", false, false, false, false);
        released = false;
        checkListener = new CheckListener(this);
        ApplyListener applyListener = new ApplyListener(this);
        contractField = new TextEditor(contractName);
        contractField.setToolTipText(Messages.getMessage("OrderEntry", "Enter contract name"));
        contractField.setFocusCycleRoot(true);
        // Enter in the field and the Apply button share one listener, so both apply the same way.
        contractField.addEnterListener(applyListener);
        ContractTextListener textListener = new ContractTextListener(this);
        contractField.addChangeListener(textListener);
        // The first argument is the command that CheckListener passes to handleControl, so it must
        // match one of that switch's case labels.
        futuresBox = new CVSCheckBox("Futures", Messages.getMessage("General", "id_futures"));
        optionsBox = new CVSCheckBox("Options", Messages.getMessage("General", "id_options"));
        futuresStrategiesBox = new CVSCheckBox("Futures Strategies", Messages.getMessage("General", "id_futures_strategies"));
        optionsStrategiesBox = new CVSCheckBox("Options Strategies", Messages.getMessage("General", "id_options_strategies"));
        futuresBox.setToolTipText(Messages.getMessage("General", "id_check_to_add_futures"));
        optionsBox.setToolTipText(Messages.getMessage("General", "id_check_to_add_options"));
        futuresStrategiesBox.setToolTipText(Messages.getMessage("General", "id_check_to_add_futures_strategies"));
        optionsStrategiesBox.setToolTipText(Messages.getMessage("General", "id_check_to_add_options_strategies"));
        futuresBox.addCheckListener(checkListener);
        optionsBox.addCheckListener(checkListener);
        futuresStrategiesBox.addCheckListener(checkListener);
        optionsStrategiesBox.addCheckListener(checkListener);
        applyButton = new ComponentButton("Apply");
        applyButton.setText(Messages.getMessage("General", "Apply"));
        applyButton.setIcon(IconLoader.loadIcon(">"));
        applyButton.addFireListener(applyListener);
        matches = new ObjectList();
        compositeResolver = new CompositeLookup(contractName);
        dataListeners = new ObjectList();
        // One filter is shared by all four resolvers.
        ContractFilter filter = new ContractFilter();
        futuresStrategiesResolver = new FuturesStrategiesResolver(filter);
        optionsStrategiesResolver = new OptionsStrategiesResolver(filter);
        futuresResolver = new FuturesResolver(filter);
        optionsResolver = new OptionsResolver(filter);
        // All boxes start unchecked, so the field and the Apply button start disabled.
        updateEnabledState();
        setLayout(new BorderLayout(5, 5));
        add(buildPanel(), BorderLayout.CENTER);
    }

	@Override
	public void dispose() {
        // A second dispose does nothing.
        if (released) {
            return;
        }
        released = true;
        checkListener = null;
        matches.release();
        compositeResolver.release();
        futuresStrategiesResolver.release();
        optionsStrategiesResolver.release();
        futuresResolver.release();
        optionsResolver.release();
        appliedSelection = null;
        super.dispose();
    }

    public void addDataListener(DataChangeListener listener) {
        dataListeners.add(listener);
    }

    public void removeDataListener(DataChangeListener listener) {
        dataListeners.removeIdentity(listener);
    }

    /**
     * Calls each listener in registration order. A Throwable from one listener is reported and the
     * loop goes on to the next.
     */
    final void notifyDataListeners() {
        int loopLength = 0;
        for (; loopLength < dataListeners.size(); loopLength++) {
            DataChangeListener listener = (DataChangeListener) dataListeners.get(loopLength);
            try {
                listener.onChanged();
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "TB - notify that data set was changed");
            }
        }
    }

    public JComponent buildPanel() {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BorderLayout(5, 5));
        ComponentPanel inputPanel = new ComponentPanel();
        inputPanel.setLayout(new BorderLayout());
        ComponentPanel checkBoxPanel = new ComponentPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
        checkBoxPanel.add(futuresBox);
        checkBoxPanel.add(Box.createHorizontalGlue());
        checkBoxPanel.add(optionsBox);
        checkBoxPanel.add(Box.createHorizontalGlue());
        checkBoxPanel.add(futuresStrategiesBox);
        checkBoxPanel.add(Box.createHorizontalGlue());
        checkBoxPanel.add(optionsStrategiesBox);
        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new GridLayout(1, 1));
        buttonPanel.add(applyButton);
        inputPanel.add(contractField, BorderLayout.NORTH);
        inputPanel.add(checkBoxPanel, BorderLayout.CENTER);
        panel.add(inputPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.EAST);
        return panel;
    }

    /**
     * Focus goes back to the contract field for every command. A checkbox command copies that
     * box's state into its resolver's flag, "Apply" starts a load, and any other command only
     * moves focus.
     */
    public void handleControl(String type) {
        contractField.requestFocusInWindow();
        switch (type) {
            case "Futures Strategies":
                futuresStrategiesResolver.setEnabled(futuresStrategiesBox.isSelected());
                break;
            case "Options Strategies":
                optionsStrategiesResolver.setEnabled(optionsStrategiesBox.isSelected());
                break;
            case "Futures":
                futuresResolver.setEnabled(futuresBox.isSelected());
                break;
            case "Options":
                optionsResolver.setEnabled(optionsBox.isSelected());
                break;
            default:
                if (type.equals("Apply")) {
                    startLoading();
                }
                break;
        }
    }

    /**
     * A resolver joins the composite if its flag or the pending selection turns it on. Its flag is
     * then forced to true, so CompositeLookup does not skip it for non-null text.
     */
    public Resolver buildResolver() {
        if (futuresResolver.isEnabled() || pendingSelection.isFuturesOn()) {
            compositeResolver.add(futuresResolver);
            futuresResolver.setEnabled(true);
        } else
            compositeResolver.remove(futuresResolver);

        if (optionsResolver.isEnabled() || pendingSelection.isOptionsOn()) {
            compositeResolver.add(optionsResolver);
            optionsResolver.setEnabled(true);
        } else
            compositeResolver.remove(optionsResolver);

        if (futuresStrategiesResolver.isEnabled() || pendingSelection.isFuturesStrategiesOn()) {
            compositeResolver.add(futuresStrategiesResolver);
            futuresStrategiesResolver.setEnabled(true);
        } else
            compositeResolver.remove(futuresStrategiesResolver);

        if (optionsStrategiesResolver.isEnabled() || pendingSelection.isOptionsStrategiesOn()) {
            compositeResolver.add(optionsStrategiesResolver);
            optionsStrategiesResolver.setEnabled(true);
        } else
            compositeResolver.remove(optionsStrategiesResolver);

        return compositeResolver;
    }
    /**
     * Uses the same test as buildResolver. Because buildResolver set each added resolver's flag to
     * true, this removes every resolver it added, unless a flag changed in between.
     */
    public void updateResolvers() {
        if (futuresResolver.isEnabled() || pendingSelection.futuresOn)
            compositeResolver.remove(futuresResolver);

        if (optionsResolver.isEnabled() || pendingSelection.optionsOn)
            compositeResolver.remove(optionsResolver);

        if (futuresStrategiesResolver.isEnabled() || pendingSelection.futuresStrategiesOn)
            compositeResolver.remove(futuresStrategiesResolver);

        if (optionsStrategiesResolver.isEnabled() || pendingSelection.optionsStrategiesOn)
            compositeResolver.remove(optionsStrategiesResolver);
    }

    public ObjectListView getMatches() {
        return matches.getView();
    }
    
    public String getContractName() {
    	// Reads the field first, so the name returned is the current text.
    	syncContractName();
    	return this.contractName;
    }

    final void syncContractName() {
        contractName = contractField.getText();
    }

    public TextEditor getContractField() {
        return contractField;
    }

    /**
     * Splits the field on commas and trims each part, so "A, B" becomes "A" and "B". Empty parts
     * such as the middle of "A,,B" are skipped later by loadMatches. Text without a comma is kept
     * untrimmed.
     */
    private ObjectList parseContractNames() {
        ObjectList out = new ObjectList();
        String text = contractField.getText();

        if (text.contains(",")) {
            String[] parts = text.split(",");

            for (String part : parts) {
                out.add(part.trim());
            }
        } else
            out.add(text);

        return out;
    }

    private void startLoading() {
        // The snapshot is taken before the task starts, so ApplyListener can read it right after
        // handleControl returns.
        pendingSelection = new SelectionState(contractField.getText(), futuresBox.isSelected(),
                optionsBox.isSelected(), futuresStrategiesBox.isSelected(), optionsStrategiesBox.isSelected());
        updateEnabledState();
        new LoadContractsTask(this).start();
    }

    final void loadMatches() {
        ObjectList out = new ObjectList();
        ObjectList textList = parseContractNames();
        // Builds the composite from pendingSelection, so startLoading must have set it first.
        Resolver resolver = buildResolver();

        int loopLength = 0;
        for (; loopLength < textList.size(); loopLength++) {
            String text = (String) textList.get(loopLength);

            // An empty name, or a composite with no members, is skipped without a lookup.
            if (resolver.count() == 0 || text.equals(""))
                continue;

            for (Contract match : (Iterable<Contract>) resolver.lookup(text)) {
                if (match != null)
                    out.add(match);
            }
        }

        // Assigned only at the end, so getMatches keeps showing the previous list until the load
        // finishes.
        matches = out;
    }

    final void updateEnabledState() {
        // The field is enabled when at least one category is ticked. Apply also needs non-empty
        // text; for example, with "Futures" ticked and an empty field, Apply stays disabled.
        boolean enabled = futuresBox.isSelected() || optionsBox.isSelected() || futuresStrategiesBox.isSelected()
                || optionsStrategiesBox.isSelected();
        contractField.setEnabled(enabled);
        String text = contractField.getText();
        if (text == null || text.equals(""))
            applyButton.setEnabled(false);
        else
            applyButton.setEnabled(enabled);
    }

    /**
     * Reads the same attributes that createDescriptor writes. Boolean.parseBoolean returns false
     * for a missing value or any text other than "true", ignoring case. A failure part-way is
     * reported, and the steps already done stay in effect.
     */
    public void restoreDescriptor(XmlNode descriptor) {
        if (descriptor == null)
            return;

        try {
            String text = descriptor.getAttribute("text");
            boolean futuresOn = Boolean.parseBoolean(descriptor.getAttribute("futuresOn"));
            boolean optionsOn = Boolean.parseBoolean(descriptor.getAttribute("optionsOn"));
            boolean futuresStrategiesOn = Boolean.parseBoolean(descriptor.getAttribute("futuresStrategiesOn"));
            boolean optionsStrategiesOn = Boolean.parseBoolean(descriptor.getAttribute("optionsStrategiesOn"));
            contractField.setText(text);
            // Each checkbox and its resolver flag are set together, as a click would set them
            // through handleControl.
            applySelection(futuresBox, futuresResolver, futuresOn);
            applySelection(optionsBox, optionsResolver, optionsOn);
            applySelection(futuresStrategiesBox, futuresStrategiesResolver, futuresStrategiesOn);
            applySelection(optionsStrategiesBox, optionsStrategiesResolver, optionsStrategiesOn);
            appliedSelection = new SelectionState(text, futuresOn, optionsOn, futuresStrategiesOn,
                    optionsStrategiesOn);
            // The restored state is loaded at once, as if Apply had been pressed, but without an
            // undo entry.
            startLoading();
            // Runs after startLoading's updateEnabledState. With empty text it also disables the
            // field, which stays enabled after that call whenever a box is ticked.
            disableIfEmpty(text);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "set xml data descriptor");
        }
    }

    private void disableIfEmpty(String contractText) {
        // Only empty text disables the controls; non-empty text leaves the state set by
        // updateEnabledState.
        if (contractText.isEmpty()) {
            applyButton.setEnabled(false);
            contractField.setEnabled(false);
        }
    }

    public void applySelection(CVSCheckBox box, AbstractResolver resolver, boolean selected) {
        box.setSelected(selected);
        resolver.setEnabled(selected);
    }

    public void restoreFromXml(String xml) {
        XmlParser2 parser = new XmlParser2();
        restoreDescriptor(parser.parse(xml));
    }

    public XmlNode getDescriptor() {
        // Uses the live field text, not the cached contractName.
        return createDescriptor(contractField.getText());
    }

    public XmlNode createDescriptor(String contractName) {
        XmlNode node = new XmlNode("descriptor");
        node.setAttribute("text", contractName);
        node.setAttribute("futuresOn", String.valueOf(futuresBox.isSelected()));
        node.setAttribute("optionsOn", String.valueOf(optionsBox.isSelected()));
        node.setAttribute("futuresStrategiesOn", String.valueOf(futuresStrategiesBox.isSelected()));
        node.setAttribute("optionsStrategiesOn", String.valueOf(optionsStrategiesBox.isSelected()));
        return node;
    }

    /**
     * Row height is the font height plus 6, with a minimum of 20. For example, a font 12 pixels
     * high gives 18, which is raised to 20. Each checkbox is as wide as its label plus 25 pixels,
     * to leave room for the box.
     */
    public void setFontSize(int fontSize) {
        Font font = FontFactory.deriveFontBySize(
                FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        futuresBox.setFont(font);
        optionsBox.setFont(font);
        futuresStrategiesBox.setFont(font);
        optionsStrategiesBox.setFont(font);
        applyButton.setFont(font);
        contractField.setFont(font);
        int height = FallbackFont.getMetrics(font).getHeight() + 6;
        if (height < 20)
            height = 20;
        contractField.setHeight(height);
        futuresBox.setFixedSize(metrics.stringWidth(futuresBox.getText()) + 25, height);
        optionsBox.setFixedSize(metrics.stringWidth(optionsBox.getText()) + 25, height);
        futuresStrategiesBox.setFixedSize(metrics.stringWidth(futuresStrategiesBox.getText()) + 25, height);
        optionsStrategiesBox.setFixedSize(metrics.stringWidth(optionsStrategiesBox.getText()) + 25, height);
    }

}
