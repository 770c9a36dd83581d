/*
 * Shows one fixed-size 24×24 "Add" icon button and passes its "Add" action on to the AddListener
 * given at construction. The constructor registers a HighlightRules handler as the button's fire
 * listener before laying out. destroy unregisters that handler and clears the listener, so later
 * actions reach nothing.
 */
package CVS.scalein;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.IconLoader;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class AddButtonPanel extends ComponentPanel {
  
  /** add button */
  private IconButton addButton;
  
  /** the button handler */
  private HighlightRules buttonHandler;
  
  /** the add listener */
  private AddListener addListener;
  
  public AddButtonPanel(AddListener listener) {
    super();
    this.addListener=listener;
    // The handler is built around this panel and must exist before it is registered on the button
    // below.
    this.buttonHandler=new HighlightRules(this);
    this.addButton=new IconButton("Add", IconLoader.loadIcon("Add"));
    this.addButton.setFixedSize(24, 24);
    this.addButton.addFireListener(this.buttonHandler);
    this.buildContent();
  }
  
  @Override
  public void destroy() {
    if(this.canClose()) return;
    this.addButton.removeFireListener(this.buttonHandler);
    this.buttonHandler=null;
    this.addButton.dispose();
    this.addListener=null;
    super.destroy();
  }
  
  /**
   * Build the content pane.
   */
  public void buildContent() {
    try {
      Font plain=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.setLayout(new GridBagLayout());
      GridBagConstraints gbc=new GridBagConstraints();
      // The gap is one space wide in the plain font and is used for the bottom and right insets.
      int pLen = this.getFontMetrics(plain).stringWidth(" ");
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 0, pLen, pLen);
      this.add(this.addButton,gbc);
      /* resize */
      this.setHeight2(30);
    }catch(Throwable exp) {
      ErrorReporter.report(exp, this.getClass(), " build content pane");
    }
  }
  
  /**
   * Only the "Add" name, which matches the button's name, is passed on; once destroy has cleared
   * the listener this does nothing.
   */
  void onAction(String action) {
    if(action.equals("Add")) {
      if(this.addListener!=null)
        this.addListener.onAdd();
    }
  }

}
