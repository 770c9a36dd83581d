/*
 * Builds the what-if simulation editor: an on/off switch, a column of scenario input panels, a
 * summary and a positions editor, inside a vertically scrolling pane. Child panels report to this
 * class as string commands; volatility changes and any command or checkbox toggle stamp requests
 * on RefreshThrottle, which a 100 ms repeating timer turns into debounced onReset and
 * onSettlementChange callbacks to registered UpdateListeners. applyState loads a page and
 * underlying into the child panels, getState and setState move the scenario to and from a
 * WhatIfConfig, and switching on or off enables or disables the inputs and sends onUpdate or
 * onPriceChange.
 */
package CVS.whatif;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

class WhatIfPanel extends ComponentPanel implements StringActionListener, CheckListener {

    /**
     * Debouncer ticked by the timer scheduled in the constructor and cancelled in destroy.
     */
    private RefreshThrottle         refreshTask;
    private WhatIfHeaderPanel                headerPanel;
    private AutoSizeLabel simulatorLabel;
    private RadioButton            onButton;
    private RadioButton            offButton;
    private WhatIfUnderlyingPanel          underlyingPanel;
    private PriceSourcePanel              optionPricePanel;
    private VolatilityShiftPanel              volatilityPanel;
    private WhatIfRoiPanel           returnPanel;
    private WhatIfDtePanel               expiryPanel;
    private ModelSelectorPanel                modelPanel;
    private Currency2                  summaryPanel;
    private PositionsEditor           positionsWiget;
    private CVSCheckBox                  showDiffBox;
    /**
     * UpdateListeners added through addListener; each notify method walks it by index.
     */
    private ObjectList                 listeners;
    private StyledScrollPane                 scrollPane;
    /**
     * Kept so destroy can detach it from the viewport.
     */
    private ViewportBorderListener           viewportListener;
    private TemplatePanel                actionsPanel;
    /**
     * Held so applyFont can reset its padding after a font change.
     */
    private ComponentPanel                contentPanel;

    public WhatIfPanel() {
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                                                     BorderFactory.createEtchedBorder(EtchedBorder.RAISED)));

        refreshTask = new RefreshThrottle(this);
        // Ticks every 100 ms; since RefreshThrottle waits for more than 500 ms of quiet, a single
        // request at t=0 is delivered around t=600, and each new request restarts the wait.
        TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(refreshTask, 100L, 100L);

        headerPanel = new WhatIfHeaderPanel();
        simulatorLabel = new AutoSizeLabel(Messages.getMessage("Options", "id_simulation"));

        onButton = new RadioButton("on", Messages.getMessage("Options", "id_on"));
        offButton = new RadioButton("off", Messages.getMessage("Options", "id_off"));
        RadioGroup group = new RadioGroup();
        group.addRadio(onButton);
        group.addRadio(offButton);

        // These names match the commands actionPerformed tests for: underlying, options,
        // volatility, roi, dte, model and positions.
        underlyingPanel = new WhatIfUnderlyingPanel("underlying");
        optionPricePanel = new PriceSourcePanel("options");
        volatilityPanel = new VolatilityShiftPanel("volatility");
        returnPanel = new WhatIfRoiPanel("roi");
        expiryPanel = new WhatIfDtePanel("dte");
        modelPanel = new ModelSelectorPanel("model");

        summaryPanel = new Currency2();
        positionsWiget = new PositionsEditor("positions");
        showDiffBox = new CVSCheckBox("show_differences",
                                             Messages.getMessage("Options", "id_show_differences"));
        actionsPanel = new TemplatePanel(this);
        // buildLayout places every child created above, so it must run after all of them exist.
        buildLayout();

        listeners = new ObjectList(1);

        onButton.addActionListener(this);
        offButton.addActionListener(this);
        underlyingPanel.addListener(this);
        optionPricePanel.addListener(this);
        volatilityPanel.addListener(this);
        returnPanel.addListener(this);
        expiryPanel.addListener(this);
        modelPanel.addListener(this);
        positionsWiget.addListener(this);
        showDiffBox.addCheckListener(this);

        offButton.setSelected(true);

        showDiffBox.setSelected(true);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        // Listeners are detached before the children are destroyed, so no child callback reaches
        // this panel during teardown.
        onButton.removeActionListener(this);
        offButton.removeActionListener(this);
        underlyingPanel.removeListener(this);
        optionPricePanel.removeListener(this);
        volatilityPanel.removeListener(this);
        returnPanel.removeListener(this);
        expiryPanel.removeListener(this);
        modelPanel.removeListener(this);
        positionsWiget.removeListener(this);
        showDiffBox.removeCheckListener(this);
        if (viewportListener != null) {
            scrollPane.getViewport().removeChangeListener(viewportListener);
        }

        listeners.release();
        onButton.dispose();
        offButton.dispose();
        showDiffBox.dispose();
        positionsWiget.destroy();
        summaryPanel.destroy();
        modelPanel.destroy();
        expiryPanel.destroy();
        returnPanel.destroy();
        volatilityPanel.destroy();
        optionPricePanel.destroy();
        underlyingPanel.destroy();
        headerPanel.destroy();
        actionsPanel.destroy();
        // Cancels the repeating tick scheduled in the constructor.
        refreshTask.cancelSafely();
        super.destroy();
    }

    private void buildLayout() {
        // Input panels share a white background and the bold default font; applyFont later
        // replaces the fonts.
        Color bgColor = Color.WHITE;
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

        onButton.setFont(font);
        onButton.setOpaque(false);

        offButton.setFont(font);
        offButton.setOpaque(false);

        underlyingPanel.setFont(font);
        underlyingPanel.setBackground(bgColor);

        optionPricePanel.setFont(font);
        optionPricePanel.setBackground(bgColor);

        returnPanel.setFont(font);
        returnPanel.setBackground(bgColor);

        volatilityPanel.setFont(font);
        volatilityPanel.setBackground(bgColor);

        expiryPanel.setFont(font);
        expiryPanel.setBackground(bgColor);

        modelPanel.setFont(font);
        modelPanel.setBackground(bgColor);

        showDiffBox.setFont(font);
        showDiffBox.setBackground(bgColor);
        showDiffBox.onAction();

        // The checkbox gets its own row, with glue after it keeping it left-aligned.
        ComponentPanel differencesPanel = new ComponentPanel();
        differencesPanel.setLayout(new BoxLayout(differencesPanel, BoxLayout.X_AXIS));
        differencesPanel.add(showDiffBox);
        differencesPanel.add(Box.createHorizontalGlue());
        differencesPanel.setOpaque(false);

        summaryPanel.setFont(font);
        summaryPanel.setBackground(bgColor);

        positionsWiget.setFont(font);
        positionsWiget.setBackground(bgColor);

        // Title on the left, with glue pushing the on/off buttons to the right edge.
        ComponentPanel simulatorPanel = new ComponentPanel();
        simulatorPanel.setLayout(new BoxLayout(simulatorPanel, BoxLayout.X_AXIS));
        simulatorPanel.add(simulatorLabel);
        simulatorPanel.add(Box.createHorizontalGlue());
        simulatorPanel.add(onButton);
        simulatorPanel.add(offButton);
        simulatorPanel.setOpaque(false);

        ComponentPanel leftPanel = new ComponentPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));

        // Top-to-bottom order: switch, volatilityPanel, optionPricePanel, underlyingPanel,
        // expiryPanel, returnPanel, modelPanel, differences row, actionsPanel; each gap is a 15 or
        // 20 px strut plus glue that shares any extra height.
        leftPanel.add(simulatorPanel);
        leftPanel.add(Box.createVerticalStrut(15));
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(volatilityPanel);
        leftPanel.add(Box.createVerticalStrut(15));
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(optionPricePanel);
        leftPanel.add(Box.createVerticalStrut(15));
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(underlyingPanel);
        leftPanel.add(Box.createVerticalStrut(20));
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(expiryPanel);
        leftPanel.add(Box.createVerticalStrut(20));
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(returnPanel);
        leftPanel.add(Box.createVerticalStrut(20));
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(modelPanel);
        leftPanel.add(Box.createVerticalStrut(20));
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(differencesPanel);
        leftPanel.add(Box.createVerticalStrut(20));
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(actionsPanel);

        leftPanel.setOpaque(false);

        // Summary on top, positions editor filling the rest.
        ComponentPanel middlePanel = new ComponentPanel();
        middlePanel.setLayout(new BorderLayout());
        middlePanel.add(summaryPanel, BorderLayout.NORTH);
        middlePanel.add(positionsWiget, BorderLayout.CENTER);
        middlePanel.setOpaque(false);

        // Input column and middle panel side by side with 5 px between them; trailing glue takes
        // any extra width.
        contentPanel = new ComponentPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
        contentPanel.add(leftPanel);
        contentPanel.add(Box.createHorizontalStrut(5));
        contentPanel.add(middlePanel);
        contentPanel.add(Box.createHorizontalGlue());
        contentPanel.setBackground(bgColor);

        // Only vertical scrolling is offered, with the bar shown as needed.
        scrollPane = new StyledScrollPane(contentPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Initial padding by the same rule ViewportBorderListener reapplies on each viewport
        // change: 25 px right inset when the vertical bar is visible, else 5 px.
        if (scrollPane.getVerticalScrollBar().isVisible()) {
            contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 25));
        } else {
            contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        }

        // contentPanel is the viewport's ComponentPanel child, so the listener re-pads it whenever
        // the viewport changes.
        viewportListener = new ViewportBorderListener(this, scrollPane);
        scrollPane.getViewport().addChangeListener(viewportListener);

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setPositions(ObjectListView positions) {
        positionsWiget.updatePositions(positions);
    }

    public void applyState(WhatIfPage whatIfPage, WhatIfUnderlying whatIfOptions) {
        // With simulation on, the price source follows the underlying panel's mode; with it off,
        // the previous underlying's price is copied into the new one.
        if (onButton.isSelected()) {
            // Do not block the event thread; the work is redone on a worker thread.
            if (SwingUtils.isOnEventThread()) {
                // EditorInitTask calls back into this method off the event thread, where this
                // branch is skipped; the event-thread call returns without touching the child
                // panels.
                new EditorInitTask(this, "What-if: init editor", whatIfPage, whatIfOptions).start();
                return;
            }

            // SETTLEMENT mode selects PriceSource.ST; any other mode selects LS.
            whatIfOptions.updatePrice((underlyingPanel.getPriceMode() == UnderlyingType.SETTLEMENT) ?
                                                      PriceSource.ST :
                                                      PriceSource.LS);
        } else {
            WhatIfUnderlying prev = underlyingPanel.getUnderlying();
            // Skipped when the panel has no underlying yet.
            if (prev != null) {
                whatIfOptions.copyPrice(prev);
            }
        }

        // Every child that reads the underlying is rebound before listeners are told; onReset then
        // onSettlementChange go out directly here, not through the throttle.
        underlyingPanel.setUnderlying(whatIfOptions);
        modelPanel.setModelProvider(whatIfOptions);
        returnPanel.attachSource(whatIfPage, whatIfOptions);
        expiryPanel.setDataSource(whatIfPage, whatIfOptions);
        positionsWiget.loadState(whatIfOptions);
        summaryPanel.applyState(whatIfOptions);
        notifyRecalculated();
        notifyUpdated();
    }

    /**
     * Reads the live on button; WhatIfView answers false when it has no panel.
     */
    public boolean isSimulationOn() {
        return onButton.isSelected();
    }

    public WhatIfConfig getState() {
       // Snapshots the controls into a WhatIfConfig; the argument order must match its
       // constructor, and setState writes each value back to the same control.
       return new WhatIfConfig(onButton.isSelected(), underlyingPanel.getPriceMode(),
                               underlyingPanel.getPrice(), underlyingPanel.getShift(),
                               optionPricePanel.getPriceSource(), volatilityPanel.getShiftType(),
                               volatilityPanel.getShift(), returnPanel.getMode(),
                               returnPanel.getValue(), returnPanel.getOffset(),
                               expiryPanel.getShift(), modelPanel.getSelectedModel(),
                               showDiffBox.isSelected());
    }

    public void setState(WhatIfConfig state) {
        // A null state leaves every control unchanged.
        if (state == null) {
            return;
        }

        (state.isEnabled() ? onButton : offButton).setSelected(true);
        underlyingPanel.setPriceMode(state.getUnderlyingType());
        underlyingPanel.setPriceAndShift(state.getUnderlyingValue(), state.getUnderlyingShift());
        optionPricePanel.setPriceSource(state.getOptionsType());
        volatilityPanel.setShiftType(state.getVolatilityType());
        volatilityPanel.setShift(state.getVolatilityShift());
        returnPanel.setMode(state.getRoiType());
        returnPanel.setBaseAndOffset(state.getRoi(), state.getRoiShift());
        expiryPanel.setShift(state.getDteShift());
        modelPanel.setSelectedModel(state.getModel());
        showDiffBox.setSelected(state.isShowDifferences());
    }

    /**
     * The positions editor's selection, the same list the positions command pushes to the
     * underlying panel.
     */
    public ObjectListView getPositions() {
        return positionsWiget.getSelectedPositions();
    }

    public WhatIfPosition findPosition(Contract contract) {
        return positionsWiget.findPosition(contract);
    }

    @Override
    public void actionPerformed(String cmd) {
        // Commands are the names given to the buttons and child panels in the constructor.
        if (cmd == "on") {
            // Acts only when the on button ends up selected: enables every input and the action
            // buttons, sends onUpdate, then refreshes volatilityPanel.
            if (onButton.isSelected()) {
                underlyingPanel.setEnabled(true);
                optionPricePanel.setEnabled(true);
                volatilityPanel.setEnabled(true);
                returnPanel.setEnabled(true);
                expiryPanel.setEnabled(true);
                modelPanel.setEnabled(true);
                positionsWiget.setEnabled(true);
                showDiffBox.setEnabled(true);
                summaryPanel.setEnabled(true);
                actionsPanel.setButtonsEnabled(true);

                notifyEnabled();
                volatilityPanel.refresh();
            }
        } else if (cmd == "off") {
            // Mirror of the on branch: disables the same controls and sends onPriceChange.
            if (offButton.isSelected()) {
                underlyingPanel.setEnabled(false);
                optionPricePanel.setEnabled(false);
                volatilityPanel.setEnabled(false);
                returnPanel.setEnabled(false);
                expiryPanel.setEnabled(false);
                modelPanel.setEnabled(false);
                positionsWiget.setEnabled(false);
                showDiffBox.setEnabled(false);
                summaryPanel.setEnabled(false);
                actionsPanel.setButtonsEnabled(false);

                notifyDisabled();
            }
        } else if (cmd == "underlying" || cmd == "options") {
            // underlying, options, roi, dte and model need nothing beyond the shared refresh
            // request at the end.
            ;
        } else if (cmd == "volatility") {
            // Volatility also asks for a debounced recalculation, delivered as onReset.
            refreshTask.requestRecalc();
        } else if (cmd == "roi" || cmd == "dte" || cmd == "model") {
            ;
        } else if (cmd == "positions") {
            // A new position selection is pushed to the underlying panel and sent as onShiftChange
            // at once, not debounced.
            underlyingPanel.updatePositions(positionsWiget.getSelectedPositions());
            notifyReset();
        }

        // Every command, recognized or not, ends with a refresh request, delivered after the quiet
        // period as onSettlementChange.
        refreshTask.requestRefresh();
    }

    @Override
    public void checkPerformed(String name, boolean checked) {
        // The only checkbox this panel registers with is showDiffBox; its toggle becomes a
        // debounced refresh.
        refreshTask.requestRefresh();
    }

    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UpdateListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Package-visible so RefreshThrottle can deliver debounced refreshes; maps to
     * onSettlementChange.
     */
    final void notifyUpdated() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onSettlementChange();
        }
    }

    /**
     * Called by RefreshThrottle after a volatility change and directly by applyState; maps to
     * onReset.
     */
    final void notifyRecalculated() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onReset();
        }
    }

    /**
     * Each notify method maps to one UpdateListener callback: enabled to onUpdate, disabled to
     * onPriceChange, reset to onShiftChange.
     */
    private void notifyEnabled() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onUpdate();
        }
    }

    private void notifyDisabled() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onPriceChange();
        }
    }

    private void notifyReset() {
        for (int i = 0; i < listeners.size(); i++) {
            ((UpdateListener) listeners.get(i)).onShiftChange();
        }
    }

    void setSummary(PricingGreeks item) {
        summaryPanel.setSummary(item);
    }

    /**
     * addPosition toggles a buy and removePosition toggles a sell for the contract in the
     * positions editor.
     */
    void addPosition(Contract contract) {
        positionsWiget.toggleBuyPosition(contract);
    }

    void removePosition(Contract contract) {
        positionsWiget.toggleSellPosition(contract);
    }

    /**
     * Asks the positions editor and underlying panel to redraw their prices.
     */
    void clearSelection() {
        if (positionsWiget != null) {
            positionsWiget.refreshPriceDisplay();
        }
        if (underlyingPanel != null) {
            underlyingPanel.updatePriceRepresentation();
        }
    }

    public void applyFont(Font regularFont) {
        // The label gets the plain variant, buttons and checkbox the bold one, child panels the
        // given font and the summary the bold one.
        Font lightFont = FontFactory.deriveFontByStyle(regularFont, FontStyle.STYLE_PLAIN);
        Font boldFont = FontFactory.deriveFontByStyle(regularFont, FontStyle.STYLE_BOLD);

        if (simulatorLabel != null) {
            simulatorLabel.setFont(lightFont);
        }
        if (onButton != null) {
            onButton.setFont(boldFont);
        }
        if (offButton != null) {
            offButton.setFont(boldFont);
        }
        if (showDiffBox != null) {
            showDiffBox.setFont(boldFont);
            showDiffBox.onAction();
        }

        underlyingPanel.applyFont(regularFont);
        optionPricePanel.applyFont(regularFont);
        volatilityPanel.applyFont(regularFont);
        expiryPanel.applyFont(regularFont);
        returnPanel.applyFont(regularFont);
        modelPanel.applyFont(regularFont);
        actionsPanel.applyFont(regularFont);
        positionsWiget.applyFont(regularFont);
        summaryPanel.applyFont(boldFont);

        // The same 25 px or 5 px right padding is chosen as in ViewportBorderListener, here by
        // checking whether the vertical scrollbar is visible.
        if (scrollPane.getVerticalScrollBar().isVisible()) {
            contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 25));
        } else {
            contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        }

        // Revalidates after font and padding changes so preferred sizes are recomputed; WhatIfView
        // reads the preferred width right after this call.
        revalidate();
        repaint();
    }
}
