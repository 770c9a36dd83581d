/*
 * A placeholder content pane that shows a centered loading label with a preloader icon while
 * forwarding calls to a wrapped pane. It takes its settings from that pane at construction and
 * builds its own layout in refresh. Most overrides test the delegate for null and then fall back
 * to the superclass, do nothing, or return null, false or NEUTRAL. destroy clears the delegate,
 * after which those fallbacks apply. A few methods forward without a null test or swallow every
 * throwable.
 */
package CVS.workspace;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import load.descriptors.Descriptor;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Temporary placeholder shown while the delegate content pane is loading; calls are forwarded to the delegate
 */
class LoadingDelegatePanel extends AbstractContentPane {

    /**
     * Set once by the constructor and nulled only by destroy. Every null test in this class guards
     * against that cleared state.
     */
    private AbstractContentPane delegate;

    /**
     * A null delegate fails at once because getSettings is called on it before anything else.
     * refresh runs only after the field is stored.
     */
    public LoadingDelegatePanel(final AbstractContentPane delegate) {

        super(delegate.getSettings(), null);

        this.delegate = delegate;

        refresh();
    }

    /**
     * Returns the wrapped pane itself, or null after destroy has cleared it.
     */
    public AbstractContentPane findToolBar() {

        return this.delegate;
    }

    @Override
    public byte getFocusMode() {

        if (delegate == null) {

            return super.getFocusMode();
        }

        return delegate.getFocusMode();
    }

    @Override
    public Dimension getMinimumSize() {

        if (delegate == null) {

            return super.getMinimumSize();
        }

        return delegate.getMinimumSize();
    }

    @Override
    public byte getTraversalMode() {

        if (delegate == null) {

            return super.getTraversalMode();
        }

        return delegate.getTraversalMode();
    }

    /**
     * Forwards to applySettingsChanges, while loadContent below forwards to resetState, so the
     * delegate's method names differ from these.
     */
    @Override
    public void saveContent() {

        if (delegate == null) {

            return;
        }

        delegate.applySettingsChanges();
    }

    @Override
    public void loadContent() {

        if (delegate == null) {

            return;
        }

        delegate.resetState();
    }

    /**
     * Forwards activate with no null test, so it expects the delegate to still be set.
     */
    @Override
    protected void setupContent() {

        delegate.activate();
    }

    /**
     * Left empty, like refreshContent, onInit, onReady, beforeLayout and updateToolBarState, so
     * these hooks are not passed on to the delegate.
     */
    @Override
    public void updateContent() {
    }

    @Override
    protected void refreshContent() {
    }

    @Override
    public boolean isSettingsReady() {

        return delegate == null ? super.isSettingsReady() : delegate.isSettingsReady();
    }

    @Override
    public boolean isActionsEnabled() {

        return delegate == null ? super.isActionsEnabled() : delegate.isActionsEnabled();
    }

    @Override
    protected void onAddAction(Descriptor dsc) {

        if (delegate == null) {

            return;
        }

        delegate.onAddAction(dsc);
    }

    @Override
    public void onInit() {
    }

    @Override
    public void close() {

        if (delegate == null) {

            return;
        }

        delegate.close();
    }

    @Override
    public void onReady() {
    }

    /**
     * Returns without doing anything when canClose is true. Only when it is false do super.destroy
     * run and the delegate get cleared.
     */
    @Override
    public void destroy() {

        if (canClose()) {

            return;
        }

        super.destroy();
        delegate = null;
    }

    @Override
    public void addListener(FrameStateChangeListener pl) {

        if (delegate == null) {

            return;
        }

        delegate.addListener(pl);
    }

    @Override
    public void removeListener(FrameStateChangeListener pl) {

        if (delegate == null) {

            return;
        }

        delegate.removeListener(pl);
    }

    @Override
    protected void notifySwitched() {

        if (delegate != null) {

            delegate.notifySwitched();
        }
    }

    @Override
    public Descriptor createDefaultAction() {

        if (delegate == null) {

            return null;
        }

        return delegate.createDefaultAction();
    }

    /**
     * Guarded by canClose rather than a null test, so the delegate is called whenever canClose is
     * false. runOnUiThreadLater below follows the same rule.
     */
    @Override
    public void runOnUiThread() {

        if (canClose()) {

            return;
        }

        delegate.runOnUiThread();
    }

    @Override
    public void runOnUiThreadLater() {

        if (canClose()) {

            return;
        }

        delegate.runOnUiThreadLater();
    }

    @Override
    public ToolsBar getToolBarModel() {

        if (delegate == null) {

            return null;
        }

        return delegate.getToolBarModel();
    }

    /**
     * Any throwable, including the one from a cleared delegate, is swallowed and yields null.
     */
    @Override
    protected IconButton createIconButton(String iconName, String toolTipText, String text, String actionCommand) {

        try {

            return delegate.createIconButton(iconName, toolTipText, text, actionCommand);

        } catch (Throwable t) {
        }

        return null;
    }

    @Override
    protected void setupButton(ToolBarButton tb) {

        if (delegate == null) {

            return;
        }

        delegate.setupButton(tb);
    }

    /**
     * Replaces all children with a horizontal row: glue, an inner panel, glue. The glue on each
     * side centers the inner panel across the width. The inner panel holds the label between two
     * vertical glue components, and the label's text sits below its icon, centered.
     */
    private void refresh() {

        removeAll();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        ComponentPanel glue = new ComponentPanel();

        glue.setLayout(new BoxLayout(glue, BoxLayout.X_AXIS));

        glue.add(Box.createVerticalGlue());

        JLabel label = new JLabel(Messages.getMessage("General", "Loading Content"));

        label.setOpaque(false);
        label.setVerticalTextPosition(JLabel.BOTTOM);
        label.setHorizontalTextPosition(JLabel.CENTER);
        label.setIcon(IconLoader.loadIcon("Preloader"));
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        glue.add(label);

        glue.add(Box.createVerticalGlue());

        add(Box.createHorizontalGlue());
        add(glue);
        add(Box.createHorizontalGlue());
    }

    @Override
    protected void handleAction(Object action) {

        if (delegate == null) {

            return;
        }

        delegate.handleAction(action);
    }

    @Override
    protected void updateToolBarState(String contentTypeId, boolean isEnabled) {
    }

    @Override
    protected StringActionListener getButtonListener() {

        if (delegate == null) {

            return super.getButtonListener();
        }

        return delegate.getButtonListener();
    }

    @Override
    protected void beforeLayout() {
    }

    @Override
    protected void setDefaultSize(int defWidth, int defHeight) {

        if (delegate == null) {

            return;
        }

        delegate.setDefaultSize(defWidth, defHeight);
    }

    @Override
    protected void setDefaultWidth(int v) {

        if (delegate == null) {

            return;
        }

        delegate.setDefaultWidth(v);
    }

    @Override
    protected void setDefaultHeight(int v) {

        if (delegate == null) {

            return;
        }

        delegate.setDefaultHeight(v);
    }

    @Override
    protected int getDefaultWidth() {

        if (delegate == null) {

            return super.getDefaultWidth();
        }

        return delegate.getDefaultWidth();
    }

    @Override
    protected int getDefaultHeight() {

        if (delegate == null) {

            return super.getDefaultHeight();
        }

        return delegate.getDefaultHeight();
    }

    @Override
    public void setTitle(String title) {

        if (delegate == null) {

            return;
        }

        delegate.setTitle(title);
    }

    @Override
    public String getTitle2() {

        if (delegate == null) {

            return super.getTitle2();
        }

        return delegate.getTitle2();
    }

    @Override
    public void onContractReplaced(Contract oldContract, Contract newContract) {

        if (delegate == null) {

            return;
        }

        delegate.onContractReplaced(oldContract, newContract);
    }

    @Override
    public void replaceContracts(Hashtable cache) {

        if (delegate == null) {

            return;
        }

        delegate.replaceContracts(cache);
    }

    @Override
    public Contract getCurrentContract() {

        if (delegate == null) {

            return null;
        }

        return delegate.getCurrentContract();
    }

    @Override
    public ObjectListView getContractList() {

        if (delegate == null) {

            return null;
        }

        return delegate.getContractList();
    }

    @Override
    public void enableHiddenTask() {

        if (delegate == null) {

            return;
        }

        delegate.enableHiddenTask();
    }

    @Override
    public void disableHiddenTask() {

        if (delegate == null) {

            return;
        }

        delegate.disableHiddenTask();
    }

    /**
     * Any throwable is swallowed, including the one from a cleared delegate, so the call is
     * silently dropped. The XmlNode overload further down uses a null test instead, and
     * onInactiveEvent swallows throwables the same way.
     */
    @Override
    public void onActiveEvent(ModuleConfig id) {

        try {

            delegate.onActiveEvent(id);

        } catch (Throwable t) {
        }
    }

    @Override
    protected void onInactiveEvent(ModuleConfig id) {

        try {

            delegate.onInactiveEvent(id);

        } catch (Throwable t) {
        }
    }

    @Override
    public void onVisibilityChanged(boolean v) {

        if (delegate == null) {

            return;
        }

        delegate.onVisibilityChanged(v);
    }

    /**
     * Reports clean when there is no delegate.
     */
    @Override
    public boolean isDirty() {

        if (delegate == null) {

            return false;
        }

        return delegate.isDirty();
    }

    @Override
    public void onActiveChanged(boolean v) {

        if (delegate == null) {

            return;
        }

        delegate.onActiveChanged(v);
    }

    @Override
    public void setFrame(WorkspaceFrame parentFrame) {

        if (delegate != null) {

            delegate.setFrame(parentFrame);
        }
    }

    @Override
    protected void onBeforeClose() {

        if (delegate != null) {

            delegate.onBeforeClose();
        }
    }

    @Override
    protected void closeContentPane() {

        if (delegate != null) {

            delegate.closeContentPane();
        }
    }

    @Override
    public ObjectListView getDefaultSelection() {

        return delegate != null ? delegate.getDefaultSelection() : null;
    }

    /**
     * Applies the ground to both this panel and the delegate, while getGround prefers the
     * delegate's value.
     */
    @Override
    public void setGround(ColorRole ground) {

        super.setGround(ground);

        if (delegate != null) {

            delegate.setGround(ground);
        }
    }

    @Override
    public ColorRole getGround() {

        return delegate != null ? delegate.getGround() : super.getGround();
    }

    @Override
    public XmlNode createPublishData() {

        if (delegate != null) {

            return delegate.createPublishData();
        }

        return null;
    }

    @Override
    public void onActiveEvent(XmlNode paramNode) {

        if (delegate != null) {

            delegate.onActiveEvent(paramNode);
        }
    }

    /**
     * NEUTRAL is the status reported when no delegate is set.
     */
    @Override
    public LinkRole getStatus() {

        if (delegate != null) {

            return delegate.getStatus();
        }

        return LinkRole.NEUTRAL;
    }

    /**
     * Only the delegate is resized, and the placeholder's own size is left as it is.
     */
    @Override
    protected void initSize(int size) {

        if (delegate != null) {

            delegate.initSize(size);
        }
    }
}
