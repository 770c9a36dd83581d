/*
 * Shows one order leg as a single row: remove button, coloured side label, quantity editor,
 * instrument name and "@price". An AppController handler is registered on both controls, and their
 * events return here as onAction calls. "Qty Changed" writes the editor's value straight into the
 * shared OrderLeg, and "Remove" reports this row's index to the LegRemovedListener. destroy
 * unregisters the handler and clears the leg and the listener.
 */
package CVS.scalein;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

public class LegPanel extends ComponentPanel {
  
  private Font plainFont;
  
  private Font boldFont;

  private OrderLeg leg;
  
  private IconButton removeButton;
  
  private IntegerEditor qtySpinner;
  
  /**
   * The row position is fixed at construction and is the value onRemove receives; nothing here
   * updates it when other rows are removed.
   */
  private int index;
  
  private AppController buttonHandler;
  
  private LegRemovedListener removeListener;
  
  public LegPanel(LegRemovedListener removeListener, OrderLeg leg, int index) {
    super();
    this.removeListener = removeListener;
    this.leg=leg;
    this.index=index;
    this.plainFont=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    this.boldFont=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    this.buttonHandler=new AppController(this);
    this.removeButton=new IconButton("Remove", IconLoader.loadIcon("Remove"));
    this.removeButton.addFireListener(this.buttonHandler);
    // The editor starts at the leg's quantity with bounds 1 to 10000, and its action name must
    // match the "Qty Changed" branch in onAction.
    this.qtySpinner=new IntegerEditor("Qty Changed", leg.getQty(), 1, 10000);
    this.qtySpinner.addListener(this.buttonHandler);
    this.qtySpinner.setPadding(4);
    this.buildLeg();
  }
  
  @Override
  public void destroy() {
    if(this.canClose()) return;
    this.removeButton.removeFireListener(this.buttonHandler);
    this.qtySpinner.removeListener(this.buttonHandler);
    this.buttonHandler=null;
    this.removeButton.dispose();
    this.qtySpinner.destroy();
    this.removeListener=null;
    this.leg=null;
    super.destroy();
  }
  
  /**
   * Build the leg row.
   */
  private void buildLeg() {
    try {
      JLabel sideLabel=new JLabel(this.leg.getSide()==Side.BUY?Messages.getMessage("Properties","Buy"):
        Messages.getMessage("Properties","Sell"));
      JLabel productLabel=new JLabel(this.leg.getInstrument().getName());
      JLabel atLabel=new JLabel("@"+this.leg.formatPrice());
      this.qtySpinner.setFont(this.plainFont);
      sideLabel.setFont(this.boldFont);
      productLabel.setFont(this.boldFont);
      atLabel.setFont(this.boldFont);
      // BUY shows blue and any other side red, matching the Buy or Sell text chosen above.
      sideLabel.setForeground(this.leg.getSide()==Side.BUY?Color.BLUE:Color.RED);
      this.setLayout(new GridBagLayout());
      // No gridx or gridy is set, so each add goes to the right of the previous one, giving a
      // single row in add order.
      GridBagConstraints gbc=new GridBagConstraints();
      int pLen=this.getFontMetrics(this.plainFont).stringWidth(" ");
      gbc.anchor=GridBagConstraints.WEST;
      gbc.insets=new Insets(0,0,pLen,pLen);
      this.add(this.removeButton, gbc);
      this.add(sideLabel,gbc);
      this.add(this.qtySpinner,gbc);
      this.add(productLabel, gbc);
      this.add(atLabel, gbc);
    }catch(Throwable exp) {
      ErrorReporter.report(exp, this.getClass(), "Failed to build leg");
    }
  }
  
  @Override
  public void setEnabled(boolean mode) {
    super.setEnabled(mode);
    this.removeButton.setEnabled(mode);

  }
  
  /**
   * Returns the remove button's state, not the panel's own, so it follows the last setEnabled
   * call; setEnabled leaves the quantity editor untouched.
   */
  @Override
  public boolean isEnabled() {
    return this.removeButton.isEnabled();
  }
  
  void onAction(String action) {
    if(action.equals("Remove")) {
      if(this.removeListener!=null)
        this.removeListener.onRemove(this.index);
    }
    else if(action.equals("Qty Changed")) {
      this.leg.setQty(this.qtySpinner.getValue());
    }
  }

}
