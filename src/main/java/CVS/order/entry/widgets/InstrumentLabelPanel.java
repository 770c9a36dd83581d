/*
 * Shows an account description's text in one label. The label sits left-aligned after a 3-pixel
 * strut, with glue taking up the remaining width, inside a raised etched border.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.TransparentPanel;
import CVS.orderentry2.AccountDescription;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

public class InstrumentLabelPanel extends TransparentPanel
{
  private JLabel label;
  private AccountDescription instrument;


  public InstrumentLabelPanel(AccountDescription instrument)
  {
    this.instrument = instrument;
      
    this.label = new JLabel();
    // With a null description the label stays empty and getInstrument returns null.
    if (instrument != null)
      this.label.setText(instrument.toString());

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(Box.createHorizontalStrut(3));
    add(label);
    add(Box.createHorizontalGlue());
    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
  }


  @Override
  public void dispose()
  {
    if (canClose())
      return;

    super.dispose();
  }


  public AccountDescription getInstrument()
  {
    return this.instrument;
  }


  @Override
  public void setFont(Font font)
  {
    super.setFont(font);
    // The null check covers setFont calls that arrive before the constructor has created the
    // label. After that, the label always follows the panel's font.
    if (this.label != null)
      this.label.setFont(font);
  }
}
