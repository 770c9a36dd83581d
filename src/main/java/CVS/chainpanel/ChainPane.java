package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.chainpanel.model.PadTheme;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * Top level panel of the quick contract selector.
 */
public class ChainPane extends ComponentPanel implements ContractListener, SpinnerListener, SplitterListener, ColoredSplitterListener, FontAware {

    /**
     * The underlying settings of this quick contract selaction pane.
     */
    private QccbSettings config;

    /**
     * The side resizer of this contract selector.
     */
    private SplitterBar sideBar;

    /**
     * The side resizer of this contract selector in dropdown mode.
     */
    private ColoredSplitterBar dropdownHandle;

    /**
     * The selector bottom resizer of this contract selector.
     */
    private SpinnerButton bottomBar;

    /**
     * Contains the contract selector and the contract list.
     */
    private ComponentPanel body;

    /**
     * The border of the panel body.
     */
    private Border border;

    /**
     * The top part contract descriptor.
     */
    private ContractSelector contractSelector;

    /**
     * The contract list.
     */
    private ContractsPane contractList;

    /**
     * Registered listeners.
     */
    private ObjectList listeners;

    /**
     * Mouse over monitor for the respective panes.
     */
    private MouseOverMonitor notifier;

    /**
     * Mouse over listener for the component panel.
     */
    private PaneContentListener contentListener;

    /**
     * Constructs a new option chain selector.
     * 
     * @param settings option chain selector settings.
     */
    public ChainPane(QccbSettings settings) {
        // destroy sets config to null, and the methods below return early when it is null.
        this.config = settings;

        // Create the mouse over listener.
        this.notifier = new MouseOverMonitor(this);

        // Create the side resizer.
        this.sideBar = new SplitterBar(this);

        // Create the dropdown mode resizers.
        this.dropdownHandle = new ColoredSplitterBar(this, Color.BLACK);
        // Both dropdown resizers are always created; build adds only the ones that match the
        // display mode.
        this.bottomBar = new SpinnerButton(this, Color.BLACK);

        // Create the panel body.
        this.body = new ComponentPanel();

        // Create the contract selector.
        this.contractSelector = new ContractSelector(this, settings, this.notifier);

        // Create the contract list.
        this.contractList = new ContractsPane(this, settings, this.notifier);

        // Build the component components.
        build();

        // Create the content listener.
        this.contentListener = new PaneContentListener(this);

        // Register the content listener.
        this.notifier.addObserver(this.contentListener);

        // Create the listeners list.
        this.listeners = new ObjectList(2);
    }

    /**
     * Releases the allocated resources and extinct the pane lifespan.
     */
    @Override
    public void destroy() {
        if (canClose()) return;

        // release the mouse over listener.
        this.notifier.removeObserver(this.contentListener);

        // release the mouse over notifier.
        this.notifier.release();

        // Release the listeners list.
        this.listeners.release();

        // Release the content panes.
        this.contractList.destroy();
        // The content panes are destroyed before the body that holds them.
        this.contractSelector.destroy();
        this.body.destroy();

        // Release the component controls.
        this.bottomBar.destroy();
        this.dropdownHandle.destroy();
        this.sideBar.destroy();

        // release the pointer.
        this.config = null;
        // Once config is null, loadState, saveState and resize events do nothing.
        super.destroy();
    }

    /**
     * Loads the QCCB pane content from settings.
     */
    public void loadState() {
        // This rebuilds before applying sizes, so a changed display mode picks the right resizers.
        // Width is always restored when allowed; height only in dropdown mode.
        try {
            // if we do not have config.
            if (this.config == null) return;

            // load the content selector settings.
            this.contractSelector.loadState();

            // refresh the contracts list.
            this.contractList.onContractsChanged();

            // check if the option chain selector is allowed.
            if (this.config.getAllowed()) {
                // rebuild the sidebar components.
                rebuild();

                // set the pane width.
                setWidth2(this.config.getWidth());

                // set the option chain selector height.
                if (this.config.getDisplay() == DisplayMode2.DROPDOWN) {
                    // apply the persisted height.
                    setHeight2(this.config.getHeight());
                }
            }
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - load from settings");
        }
    }

    /**
     * Saves the QCCB pane content to settings.
     */
    public void saveState() {
        // This mirrors loadState: width is saved whenever allowed, height only in dropdown mode.
        // Both come from the preferred size.
        try {
            // if we do not have config.
            if (this.config == null) return;

            // save the contract selector state.
            this.contractSelector.saveState();

            // check if we have the option chain selector visible.
            if (this.config.getAllowed()) {
                // save the quick contract selector width value.
                this.config.setWidth(getPaneWidth());

                // save the quick contract selector height value.
                if (this.config.getDisplay() == DisplayMode2.DROPDOWN) {
                    // save the quick contract selector hiehgt to settings.
                    this.config.setHeight(getPaneHeight());
                }
            }
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - load from settings");            
        }
    }

    /**
     * Sets the font of the underlying components.
     * 
     * @param font the font to set for the underlying components.
     */
    public void updateComponentsFont(Font font) {
        try {
            // update the selector font.
            if (this.contractSelector != null) {
                this.contractSelector.applyFont(font);
            }

            // update the list font.
            if (this.contractList != null) {
                // The list gets the font both as a component font and through applyFont, and is
                // then refreshed.
                this.contractList.setFont(font);
                this.contractList.applyFont(font);
                this.contractList.onContractsChanged();
            }
        }
        catch (Throwable cause) {
            // Report the exception.
            ErrorReporter.report(cause, this.getClass(), "QCCBPane - update components Font");
        }
    }

    /**
     * Extracts this pane content.
     * 
     * @return the active pane content.
     */
    public PadTheme getContent() {
        return this.contractList.getPalette();
    }

    /**
     * Sets the border for the body of this chain panel.
     * 
     * @param border the border to set for the panel body.
     */
    public void setBodyBorder(Border border) {
        // keep the border.
        this.border = border;

        // set the border for the panel body.
        this.body.setBorder(border);
    }

    /**
     * Builds the components of this selector pane.
     */
    private void build() {
        try {
            // if we do not have config.
            if (this.config == null) return;

            // set the component layout.
            setLayout(new BorderLayout());

            // if the display mode is dropdown.
            if (this.config.getDisplay() == DisplayMode2.DROPDOWN) {
                // Dropdown mode puts the colored handle east and the spinner south; panel mode has
                // only the sidebar east.
                add(this.dropdownHandle, BorderLayout.EAST);
            }
            else {
                // Add the sidebar.
                add(this.sideBar, BorderLayout.EAST);
            }

            // Set the body layout.
            this.body.setLayout(new BorderLayout());

            // add the contract selector panel.
            this.body.add(this.contractSelector, BorderLayout.NORTH);

            // add the contract pane.
            this.body.add(this.contractList, BorderLayout.CENTER);

            // set the pane background.
            this.body.setBackground(Color.WHITE);

            // Verify we have border set.
            if (this.border != null) {
                // set the view border.
                this.body.setBorder(this.border);
            }

            // Add the panes.
            add(this.body, BorderLayout.CENTER);

            // if the display mode is dropdown.
            if (this.config.getDisplay() == DisplayMode2.DROPDOWN) {
                add(this.bottomBar, BorderLayout.SOUTH);
            }
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - build");            
        }
    }

    /**
     * Rebuilds the pane components.
     */
    final void rebuild() {
        // Verify if event is on event thread.
        if (! SwingUtils.isOnEventThread()) {
            // Invoke the method later.
            SwingUtils.invokeLater(new RebuildAction(this));
        }
        else {
            // removeAll drops every child. build re-adds them for the current display mode and
            // reapplies the stored body border.
            try {
                // Remove all the components.
                removeAll();

                // Rebuild the components.
                build();

                // Validate the panel.
                revalidate();                
            }
            catch (Throwable e) {
                // report the exception.
                ErrorReporter.report(e, getClass(), "QCCB pane - rebuild");            
            }
        }
    }

    /**
     * Returns the active pane width.
     * 
     * @return the preferred pane width.
     */
    private int getPaneWidth() {
        // Resizing starts from the preferred width, not the on-screen width.
        return getPreferredSize().width;
    }

    /**
     * Returns the active pane height.
     * 
     * @return the preferred pane height.
     */
    private int getPaneHeight() {
        return getPreferredSize().height;
    }

    /**
     * Adds the specified listener to this pane.
     * 
     * @param listener the listener to be added.
     */
    public void addListener(PaneListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice.
        this.listeners.add(listener);
    }

    /**
     * Removes the specified listener from this pane.
     * 
     * @param listener the listener to be removed.
     */
    public void removeListener(PaneListener listener) {
        // Removal matches by identity and leaves equal but distinct listeners in place.
        this.listeners.removeIdentity(listener);
    }

    /**
     * Event fired by the splitter bar when dragged left.
     */
    @Override
    public void shrinkBy(int offset) {
        // A drag of 30 from a preferred width of 200 asks for 170; applyWidth clamps the result.
        try {
            // if we do not have config.
            if (this.config == null) return;

            // calculate the size by shrinking.
            applyWidth(getPaneWidth() - offset);
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - resize");        
        }
    }

    /**
     * Event fired by the splitter bar when dragged right.
     */
    @Override
    public void growBy(int offset) {
        try {
            // if we do not have config.
            if (this.config == null) return;

            // calculate the size by enlarging.
            applyWidth(getPaneWidth() + offset);
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - resize");        
        }
    }

    /**
     * Event fired by the spinner button when dragged down.
     */
    @Override
    public void onDecrement(int offset) {
        // Dragging 40 from a preferred height of 300 asks for 260; applyHeight clamps the result.
        try {
            // if we do not have config.
            if (this.config == null) return;

            // apply the new height.
            applyHeight(getPaneHeight() - offset);
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - resize");        
        }
    }

    /**
     * Event fired by the spinner button when dragged up.
     */
    @Override
    public void onIncrement(int offset) {
        try {
            // if we do not have config.
            if (this.config == null) return;

            // apply the new height.
            applyHeight(getPaneHeight() + offset);
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - resize");        
        }
    }

    /**
     * Applies the new size for this option chain selector.
     * 
     * @param width the pane width to be applied.
     * @param height the pane height to be applied.
     */
    public void applySize(int width, int height) {
        // Set the new width value.
        applyWidth(width);

        // Set the new height value.
        applyHeight(height);
    }

    /**
     * Applies the new width value for this option chain selector.
     * 
     * @param width the new width value to be applied.
     */
    private void applyWidth(int width) {
        try {
            // calculate the new size with minimum cap.
            // minimum width is set to 50px.
            // maximum width is set to 300px.
            int size = Math.min(Math.max(width, 50), 300);

            // set the new pane width.
            setWidth2(size);
            // Requests are clamped to 50 to 300: 20 becomes 50 and 400 becomes 300. Listeners are
            // told after the size is set, so a popup reading the preferred width sees the clamped
            // value.
            revalidate();

            // notify the listeners for width change.
            for (int i = 0; i < this.listeners.size(); i++) {
                ((PaneListener) this.listeners.get(i)).onWidthChanged();
            }
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - resize");        
        }
    }

    /**
     * Applies the new height value for this option chain selector.
     * 
     * @param height the new height value to be applied.
     */
    private void applyHeight(int height) {
        try {
            // calculate the new size with minimum cap.
            // minimum height is set to 50px.
            // maximum height is set to 500px.
            int size = Math.min(Math.max(height, 50), 500);

            // set the new pane height.
            setHeight2(size);
            // Requests are clamped to 50 to 500: 20 becomes 50 and 600 becomes 500.
            revalidate();

            // notify the listeners for height change.
            for (int i = 0; i < this.listeners.size(); i++) {
                ((PaneListener) this.listeners.get(i)).onHeightChanged();
            }
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - resize");        
        }
    }

    /**
     * Populates this selector pane from the specified contract.
     * 
     * @param contract the contract used to populate this option chain selector.
     */
    public void populate(Contract contract) {
        // When the factory can resolve the contract, its default replaces it, and both the
        // selector and the list get that same contract.
        try {
            // Get the contract factory.
            ContractFactory factory = ContractFactory.getInstance();

            // Resolve the contract when the factory can.
            if (factory.canResolve(contract)) {
                // Use the resolved contract.
                contract = factory.resolveWithDefaults(contract);
            }

            // pass the contract to the selector.
            this.contractSelector.setContract(contract);

            // populate the contract list.
            this.contractList.populate(contract);
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - populate");        
        }
    }

    /**
     * Event fired when the user selects a contract.
     */
    @Override
    public void onContractSelected(Contract contract) {
        // Listeners get the selection before the mouse-exit event. An exception stops delivery to
        // the remaining listeners.
        try {
            // dispatch to the listeners.
            for (int i = 0; i < this.listeners.size(); i++) {
                // forward the event to the listeners.
                ((PaneListener) this.listeners.get(i)).onContractSelected(contract);
            }

            // fire an exit event.
            fireMouseExited();
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - contract selected");        
        }
    }

    /**
     * Event fired when contracts are updated in the pane.
     */
    @Override
    public void onContractsChanged() {
        try {
            // notify the mouse over monitor.
            this.notifier.refreshTracker();
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - content changed");        
        }
    }

    /**
     * Forwards a mouse entered event to the listeners.
     */
    final void fireMouseEntered() {
        // A listener that throws stops delivery to the rest, and the failure is reported once.
        try {
            // dispatch to the listeners.
            for (int i = 0; i < this.listeners.size(); i++) {
                // forward the event to the listeners.
                ((PaneListener) this.listeners.get(i)).onMouseEntered();
            }
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - fire mouse entered event");        
        }
    }

    /**
     * Forwards a mouse exited event to the listeners.
     */
    final void fireMouseExited() {
        try {
            // dispatch to the listeners.
            for (int i = 0; i < this.listeners.size(); i++) {
                // forward the event to the listeners.
                ((PaneListener) this.listeners.get(i)).onMouseExited();
            }
        }
        catch (Throwable e) {
            // report the exception.
            ErrorReporter.report(e, getClass(), "QCCB pane - fire mouse exited event");        
        }
    }

    /**
     * Returns a value indicating if any of the side or bottom resizers
     * reports an active state.
     * 
     * @return <code>true</code> if any resizer is active and
     *  <code>false</code> otherwise.
     */
    public boolean isAnyOpen() {
        // check the 3 resizers.
        return this.sideBar.isDragging() || this.dropdownHandle.isDragging() || this.bottomBar.isHovered();
    }

    /**
     * Hides any visible dropdown popup on the contract selectors.
     */
    public void hideDropdown() {
        // This hides the inner selectors' dropdowns, not the popup hosting this pane.
        try {
            // request dropdown from selectors.
            this.contractSelector.hideDropdown();
            this.contractList.hideDropdowns();
        }
        catch (Throwable cause) {
            // Report the exception.
            ErrorReporter.report(cause, this.getClass(), "QCCB pane - request to hide dropdown");
        }
    }
}
