/*
 * Browser pane that reloads itself when the Extensions API port setting changes, through a
 * PortChangeListener it keeps on that property for as long as it lives.
 */
package CVS.extensions;

import CVS.GeneralSettings;
import CVS.browser.BrowserContentPane;
import CVS.browser.LinkType;
import CVS.properties.Property;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;

public class ExtensionsPortService extends BrowserContentPane
{
  private final Property portProperty;
  private final PortChangeListener portListener;
  
  public ExtensionsPortService(LinkType linkType, ResourceDescriptor descriptor, SettingsStore properties, FlaggedBrowserDescriptor cloneSource, String fromURL) {
    super(descriptor, properties, cloneSource, fromURL);
    this.portProperty = GeneralSettings.getInstance().getProperties().getProperty("Extensions API port");
    this.portListener = new PortChangeListener(this);
    // Registered here and removed only in dispose, so until then the property holds a reference to
    // this pane.
    this.portProperty.addChangeListener(this.portListener);
  }
  
  @Override
  public void dispose() {
    if (this.canClose())
      return;
    
    // The listener is detached before the superclass disposal.
    this.portProperty.removeChangeListener(this.portListener);
    super.dispose();
  }
}
