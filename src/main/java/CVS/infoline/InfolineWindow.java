/*
 * Hosts an InfolinePanel as a workspace content pane and moves its XML layout between the panel
 * and the service locator's cache. loadContent reads a cached layout, setupContent applies it to
 * the panel, and refreshContent and updateContent send a layout back under the settings file name.
 * Toolbar commands are forwarded to the panel. release frees the panel, then starts a background
 * thread that releases the server API.
 */
package CVS.infoline;

import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.collections.ObjectListView;
import CVS.infoline.server.InfolineServerApi;
import CVS.xml.XmlNode;

import java.awt.Dimension;

import javax.swing.JComponent;

public class InfolineWindow extends AbstractContentPane {

  private InfolinePanel infolinePanel;

  private XmlNode layout;

  public InfolineWindow(ResourceDescriptor descr,
      SettingsStore store) {
    super(descr, store);

    setDefaultSize(480, 500);

    // The returned server API instance is not kept; only the call is made here.
    InfolineServerApi.getInstance();
  }

  @Override
  protected JComponent createContentPanel() {
    infolinePanel = new InfolinePanel();
    return infolinePanel;
  }

  @Override
  public byte getFocusMode() {
    return 1;
  }
  
  @Override
  public Dimension getMinimumSize(){
    return new Dimension(0,0);
  }

  @Override
  public byte getTraversalMode() {
    return 2;
  }

  /**
   * Refreshes the panel first, then replaces the held layout with whatever the cache holds under
   * the settings file name.
   */
  @Override
  public void saveContent() {

    infolinePanel.refresh();

    layout = ServiceLocator.getInstance()
        .getCachedResponse(getSettings().getFileName());

  }

  @Override
  public void loadContent() {

    layout = ServiceLocator
        .getInstance()
        .getCachedResponse(
            "INFOline.xml");

  }

  @Override
  protected void setupContent() {

    // Nothing was read from the cache, so the panel keeps its current layout.
    if ( layout == null)
      return;

    infolinePanel.applyLayout(layout);
  }

  @Override
  protected void refreshContent() {

    if ( layout == null)
      return;

    ServiceLocator.getInstance().sendCachedRequest(
        getSettings().getFileName(),
        layout);
  }

  @Override
  public void updateContent() {
    // Unlike refreshContent, this sends the panel's current layout rather than the one last read
    // from the cache.
    XmlNode layout = infolinePanel.getLayoutNode();

    ServiceLocator.getInstance().sendCachedRequest(
        getSettings().getFileName(),
        layout);
  }

  @Override
  protected void registerKeyActions() {
    super.registerKeyActions();

  }

  @Override
  public void close() {
    super.close();
  }

  @Override
  protected void notifyRelease() {
    super.notifyRelease();
  }

  @Override
  protected void beforeLayout() {
  }

  @Override
  protected void onActiveEvent(ModuleConfig config) {
  }

  @Override
  protected void onInactiveEvent(ModuleConfig config) {
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public void onActiveChanged(boolean active) {
  }

  @Override
  public void onReady() {
    super.onReady();

    infolinePanel.refresh();
  }

  @Override
  protected void handleCommand(String actionName) {
    if (actionName == null) {
      return;
    }

    // These names match the action keys registered by InfolineToolbar; any other name goes to the
    // base class.
    if (actionName.equals("Edit portfolio")) {
      infolinePanel.editPortfolio();
    } else if (actionName.equals("Import")) {
      infolinePanel.importContracts();
    } else if (actionName.equals(InfolineToolbar.AUTHENTICATE_DESCRIPTION)) {
      infolinePanel.authenticate();
    } else {
      super.handleCommand(actionName);
    }
  }

  @Override
  public void release() {
    // Makes a second release call do nothing.
    if (this.isReleased())
      return;

    super.release();
    try {
      if (infolinePanel != null) {
        infolinePanel.release();
        // Cleared so that getDefaultSelection returns null once the window is released.
        infolinePanel = null;
      }

      // The server API is released on its own worker thread rather than the caller's; any failure
      // in this block is reported, not thrown.
      new ReleaseThread(this, "Infoline - release instance").start();

    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass());
    }
  }

  @Override
  public ObjectListView getDefaultSelection() {
    return (infolinePanel != null) ? infolinePanel.getListView() : null;
  }

  @Override
  protected void initSize(int position) {

  }

  @Override
  public XmlNode createPublishData() {
    return null;

  }

  @Override
  public void onActiveEvent(XmlNode layout) {

  }

}
