/*
 * Shows a popup listing the snapshot contracts whose quote limit was exceeded, with one
 * pre-checked box per contract and a running total of the charge for the checked ones. The
 * constructor sets up state first and then builds the layout. buildLayout adds checkboxes in the
 * same order it iterates the contracts, so selectedContracts and contracts stay index-aligned: the
 * box at index i stands for the contract at index i. getChargeFor and getSelectedContracts both
 * rely on that pairing. The OK and Cancel commands record the answer in accepted and hide the
 * popup, and the caller then reads isAccepted and getSelectedContracts.
 */
package CVS.snapshot;

import CVS.quotes.SnapshotException;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.contract.Money;
import CVS.contract.CurrencyCode;
import CVS.collections.ObjectList;
import CVS.statusbar.TextStatusItem;
import CVS.tabs.StatusBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

// this window allows the user to select the contracts they want to be charged for
public class ChargeConfirmDialog extends PopupContent implements StringActionListener
{
  private ObjectList contracts; // elements of this type: SnapshotException
  ObjectList selectedContracts; // elements of this type: JCheckBox
  private OkCancelPane buttons;
  private StatusBar totalPanel;
  private TextStatusItem totalLabel;
  private String totalText;
  private double totalCharge;
  /**
   * closed is what canClose reports, and it only turns true inside destroy.
   */
  private boolean closed;
  /**
   * Set to true by the "Ok" command and back to false by "Cancel".
   */
  private boolean accepted;

  private ChargeSelectionListener listener;

  public ChargeConfirmDialog(ObjectList contracts)
  {
    this.contracts = contracts;
    initState();
    buildLayout();
  }

  @Override
  public void destroy()
  {
    // Marks the popup as closable before teardown, so canClose reports true from here on.
    if(!canClose()) {
      closed = true;
    }
    listener = null;
    selectedContracts.release();
    contracts.release();
    buttons.destroy();
    super.destroy();
  }

  @Override
  public boolean canClose()
  {
    return closed;
  }

  /**
   * <br>
   * return true if the user accepts the charge.
   * 
   * @return boolean
   */
  public boolean isAccepted()
  {
    return accepted;
  }

  /**
   * initial setup of state
   */
  private void initState()
  {
    // The total starts as the sum of every contract's charge, which matches every checkbox being
    // created selected in buildLayout; for example, charges of 2.50 and 1.00 give an opening total
    // of 3.50.
    totalCharge = 0;
    sumCharges();
    totalText = (new Money(CurrencyCode.USD)).format(totalCharge);
    selectedContracts = new ObjectList();
    listener = new ChargeSelectionListener(this);
    buttons = new OkCancelPane(10, 5, Messages.getMessage("General", "Charge My Account"), "Cancel");
    buttons.setControlSize("Ok", 120, 20);
    buttons.setControlSize("Cancel", 80, 20);
    // The dialog itself receives the button commands through actionPerformed.
    buttons.addListener(this);

    totalLabel = new TextStatusItem("Total charge for selected " + "contracts: " + totalText);
    totalPanel = new StatusBar();
    totalPanel.addItem(totalLabel);
    totalPanel.setPreferredSize(new Dimension(300, 20));

    closed = false;
    accepted = false;
  }

  /**
   * build the dialog's layout.
   */
  private void buildLayout()
  {
    setLayout(new BorderLayout());
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setTitle(Messages.getMessage("General", "Daily real-time quote limit has been exceeded"));

    ComponentPanel listPanel = new ComponentPanel();
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));

    // create checkbox with instrument symbol and name and add it to the
    // panel - set it as selected by default
    JCheckBox selection;
    // Adding boxes to selectedContracts in this loop order is what keeps checkbox index i paired
    // with contract index i.
    for(Iterator i = contracts.iterator(); i.hasNext();) {
      SnapshotException k = (SnapshotException)i.next();
      selection = new JCheckBox(k.getInstrument().getName() + " - " + k.getInstrument().getInstrument().getName(), true);
      selection.addActionListener(listener);
      selectedContracts.add(selection);
      listPanel.add(selection);
      listPanel.add(Box.createVerticalStrut(5));
    }

    ComponentPanel buttonPanel = new ComponentPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttons, BorderLayout.CENTER);

    JScrollPane scrollpane = new JScrollPane(listPanel);
    scrollpane.setPreferredSize(new Dimension(300, 250));

    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JLabel("Select contracts to get new snapshot :"), BorderLayout.NORTH);
    panel.add(scrollpane, BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    this.add(panel, BorderLayout.CENTER);

    this.add(totalPanel, BorderLayout.SOUTH);
  }

  /**
   * retrieve the snapshot charge for the contract associated with a checkbox
   * 
   * @param box
   * @return double
   */
  final double getChargeFor(JCheckBox box)
  {
    // Finds the box's position in the parallel checkbox list and reads the configured charge of
    // the contract at that same position.
    int i = selectedContracts.indexOf(box);
    SnapshotException selused = ((SnapshotException)contracts.get(i));
    return selused.getConfig().getAmount();
  }

  /**
   * adds up the charge for all the contracts
   */
  private void sumCharges()
  {
    // Adds up every contract's configured amount, checked or not; it runs only from initState,
    // before any checkbox exists.
    for(Iterator i = contracts.iterator(); i.hasNext();) {
      SnapshotException k = (SnapshotException)i.next();
      totalCharge = totalCharge + k.getConfig().getAmount();
    }
  }

  /**
   * add or substract charge from total.
   * 
   * @param charge
   * @param add
   */
  final void adjustTotal(double charge, boolean add)
  {
    // For example, with a total of 3.50, adjustTotal(1.00, false) leaves 2.50, and the label is
    // redrawn to show it.
    if(add) {
      totalCharge = totalCharge + charge;
    }
    else {
      totalCharge = totalCharge - charge;
    }
    updateTotalLabel();
  }

  /**
   * set totalLabel's value based on the current totalCharge value.
   */
  private void updateTotalLabel()
  {
    // Formats the current total as US dollars into the same label text that initState builds.
    Money dummy = new Money(CurrencyCode.USD);
    totalLabel.setText("Total charge for selected contracts: " + dummy.format(totalCharge));
  }

  /**
   * collect all selected contracts.
   * 
   * @return ObjectList
   */
  public ObjectList getSelectedContracts()
  {
    ObjectList selused = new ObjectList();

    JCheckBox dummy;
    int i;
    // Only checked boxes count, and the result holds the paired contract's instrument rather than
    // the SnapshotException itself.
    for(Iterator z = selectedContracts.iterator(); z.hasNext();) {
      dummy = (JCheckBox)z.next();
      if(dummy.isSelected()) {
        i = selectedContracts.indexOf(dummy);
        selused.add(((SnapshotException)contracts.get(i)).getInstrument());
      }
    }

    // Returns null rather than an empty list when no box is checked, so callers have to test for
    // null.
    if(selused.size() == 0) {
      return null;
    }
    return selused;
  }

  @Override
  public void actionPerformed(String cmd)
  {
    // "Select All" and "Invert Selection" hand the change to a separately started
    // ContractSelectionTask instead of changing the boxes here.
    if(cmd.equals("Select All")) {
      new ContractSelectionTask(this, "Select All").start();
    }
    else if(cmd.equals("Invert Selection")) {
      new ContractSelectionTask(this, "Invert Selection").start();
    }
    else if(cmd.equals("Ok")) {
      // OK and Cancel only record the choice and hide the popup; neither calls destroy.
      accepted = true;
      setVisible(false);
    }
    if(cmd.equals("Cancel")) {
      accepted = false;
      setVisible(false);
    }
  }

}
