/*
 * Shows one iceberg leg as a row: remove button, side, quantity field, "lots of", lots field,
 * instrument name and price. Both editors and the button report to a single Instrument listener
 * under the action names that handleAction checks. handleAction writes quantity and lots back into
 * the leg and keeps the lots range at 1 to the quantity; Remove reports the row's index to the
 * owner. destroy detaches that listener and drops the leg and owner.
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

class LegPanel2 extends ComponentPanel
{
  private Font plainFont;
  private Font boldFont;
  private IcebergLeg leg;
  private IconButton removeButton;
  private IntegerEditor quantityField;
  private IntegerEditor lotsField;
  private int index;
  private Instrument listener;
  private ValueListener owner;

  public LegPanel2(ValueListener owner, IcebergLeg leg, int index)
  {
    this.owner = owner;
    this.leg = leg;
    this.index = index;

    this.plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    this.boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

    this.removeButton = new IconButton("Remove", IconLoader.loadIcon("Remove"));

    // Quantity is limited to 1..10000 and lots to 1..the leg's quantity, so a leg of 50 allows 1
    // to 50 lots.
    this.quantityField = new IntegerEditor("Qty Changed", leg.getQuantity(), 1, 10000);
    this.quantityField.setPadding(4);
    this.lotsField = new IntegerEditor("Lots Changed", leg.getLots(), 1, leg.getQuantity());
    this.lotsField.setPadding(4);
    this.listener = new Instrument(this);
    this.quantityField.addEnterEscapeListener(this.listener);
    this.removeButton.addFireListener(this.listener);
    this.lotsField.addEnterEscapeListener(this.listener);
    buildLayout();
  }

  @Override
  public void destroy()
  {
    // Returns early when canClose reports true, leaving listeners and references in place.
    if (canClose())
      return;
    // Listeners come off before the button and editors are disposed and the references cleared.
    this.lotsField.removeEnterEscapeListener(this.listener);
    this.removeButton.removeFireListener(this.listener);
    this.quantityField.removeEnterEscapeListener(this.listener);
    this.listener = null;
    this.removeButton.dispose();
    this.quantityField.destroy();
    this.lotsField.destroy();
    this.owner = null;
    this.leg = null;
    super.destroy();
  }

  private void buildLayout() {
    try {
      // Buy shows the localized "Buy" label in blue; any other side shows "Sell" in red.
      JLabel sideLabel = new JLabel(this.leg.getSide() == Side.BUY ? Messages.getMessage("Properties", "Buy") : Messages.getMessage("Properties", "Sell"));
      JLabel nameLabel = new JLabel(this.leg.resolveInstrument().getName());
      JLabel priceLabel = new JLabel("@" + this.leg.formatPrice());
      JLabel lotsOfLabel = new JLabel("lots of");
      this.quantityField.setFont(this.plainFont);
      this.lotsField.setFont(this.plainFont);
      sideLabel.setFont(this.boldFont);
      nameLabel.setFont(this.boldFont);
      priceLabel.setFont(this.boldFont);
      lotsOfLabel.setFont(this.boldFont);
      sideLabel.setForeground(this.leg.getSide() == Side.BUY ? Color.BLUE : Color.RED);
      setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      // One space's width in the plain font is used as the bottom and right gap of every cell.
      int delta = getFontMetrics(this.plainFont).stringWidth(" ");
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 0, delta, delta);
      // One shared set of constraints with relative grid positions places the seven parts left to
      // right in one row, in the order added.
      add(this.removeButton, c);
      add(sideLabel, c);
      add(this.quantityField, c);
      add(lotsOfLabel, c);
      add(this.lotsField, c);
      add(nameLabel, c);
      add(priceLabel, c);
    }
    catch (Throwable t) {
      // A failure while building is reported, and the panel is left with whatever parts were added
      // before it.
      ErrorReporter.report(t, getClass(), "Failed to build leg");
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    this.removeButton.setEnabled(enabled);
  }

  @Override
  public boolean isEnabled() {
    // Enabled state comes from the remove button, which setEnabled keeps in step with the panel.
    return this.removeButton.isEnabled();
  }

  void handleAction(String action) {
    if (action.equals("Remove")) {
      // After destroy the owner is null, so Remove is then ignored.
      if (this.owner != null)
        this.owner.onValueChanged(this.index);
    } else if (action.equals("Qty Changed")) {
      this.leg.setQuantity(this.quantityField.getValue());
      // Example: lowering quantity from 50 to 20 narrows the lots range to 1..20; the leg's lots
      // change only on a Lots Changed action.
      this.lotsField.setRange(1, this.quantityField.getValue());
    } else if (action.equals("Lots Changed"))
      this.leg.setLots(this.lotsField.getValue());
  }
}
