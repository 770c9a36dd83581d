/*
 * Collects a contract, a box size and a reversal amount for a new point and figure chart, and
 * returns them as a PFChartSpec once the user confirms. The box size editor follows the chosen
 * contract: its price format character and default come from the contract's format and tick size,
 * falling back to a blank format and that format's unit. When the contract field loses focus or Ok
 * is accepted, updateBoxSize compares those values and, if either changed, replaces the property
 * and queues a rebuild of the box size row. Callers read isConfirmed and getContract after
 * closing, and destroy unhooks the listeners and disposes both properties.
 */
package CVS.chart;

import CVS.cache.BorderLayoutStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.quotes.PriceConverter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 Dialog used to create a new p&f chart, providing a contract name, a price for
 box scale and reversal value.
 */
class NewPFChartDialog extends PopupContent
{
  /** Button panel */
  private OkCancelBar buttons;

  /** reference to the contract entry field */
  private ContractField contractField;

  /** Contains the box size component */
  ComponentPanel boxSizePanel;

  /** Reversal amount component */
  private IntegerEditor reversalEditor;

  /** Property editing box size data */
  private Property boxSizeField;

  /** Property editing reversal amount data */
  private Property reversalField;

  /** Confirme / Cancel state indication */
  private boolean confirmed;

  /** Contains char used by the BoxSize data */
  private char boxSizeChar;

  /** Contains initial numeric value for boxsize */
  private double defaultBoxSize;

  /** DialogActionListener */
  private DialogActionListener actionListener6;

  /** Focus listener */
  private FocusHandler focusListener;


  /**
     Instantiates a new NewPFChartDialog object.

     @param spec the chart specification used to prefill the dialog, may be null.
  */
  public NewPFChartDialog(PFChartSpec spec)
  {
    this.setTitle(Messages.getMessage("Charts", "new_p&f_chart"));
    // Without a spec the format character stays blank and the default box size is that character's
    // unit; with a spec, both come from lookups on the spec's name.
    boxSizeChar = ' ';
    if(spec != null)
    {
      boxSizeChar = lookupBoxSize(spec.getName());
    }
    if (spec != null)
    {
      this.defaultBoxSize = lookupDefaultBoxSize(spec.getName());
    }
    else
    {
      this.defaultBoxSize = PriceCodec.getUnit(boxSizeChar);
    }
    buttons = new OkCancelBar(this);
    buttons.addListener(getActionListener());
    contractField = new ContractField("Contract Field");
    if(spec != null)
    {
      contractField.setContract(ContractField.findContract(spec.getName()));
    }
    contractField.setLayout(new BorderLayoutStyle());
    boxSizePanel = new ComponentPanel();

    PropertyFactory pf = PropertyFactory.getInstance();

    // The third property argument is always the contract-derived default, while the fourth is the
    // spec's own box size when a spec is given.
    double boxSizeDefaultValue = this.defaultBoxSize;
    if(spec != null)
    {
      boxSizeDefaultValue = spec.getBoxSize();
    }

    boxSizeField = pf.priceProperty("Box Size",boxSizeChar,this.defaultBoxSize,
                                    boxSizeDefaultValue);

    int defaultReversalValue = 3;
    if(spec != null)
    {
      defaultReversalValue = spec.resolve();
    }

    // The reversal defaults to 3, or to the spec's value, and is limited to 1 through
    // Integer.MAX_VALUE.
    reversalField = pf.intProperty("Reversal Amount",defaultReversalValue,1, Integer.MAX_VALUE);

    // focus listener instance
    focusListener = new FocusHandler(this);
    // Leaving the contract field triggers updateBoxSize, so the box size format tracks the
    // contract just typed.
    contractField.addFocusListener(focusListener);

    // Action listener instance
    actionListener6 = new DialogActionListener(this);
    // One listener serves the contract field, the reversal editor and the price editor; its start
    // maps to Ok and its stop to Cancel.
    contractField.addSelectionListener(actionListener6);

    confirmed = false;
    buildLayout();
  }

  @Override
  public void destroy()
  {
    contractField.removeFocusListener(focusListener);
    contractField.removeSelectionListener(actionListener6);

    buttons.removeListener(getActionListener());
    buttons.destroy();
    reversalEditor.destroy();

    PropertyFactory pf = PropertyFactory.getInstance();
    pf.disposeProperty(boxSizeField);
    pf.disposeProperty(reversalField);
    super.destroy();
  }

  /**
     @return the PFChartSpec object describing this new chart.
  */
  public PFChartSpec getContract()
  {
    String contractName;
    // The name is null when no contract is selected.
    contractName = (contractField.getContract() == null)?null:contractField.getContract().toString();
    // The casts assume the price property holds a Double and the int property an Integer.
    double code = (Double)boxSizeField.getValue();
    int reversalValue = (Integer)reversalField.getValue();
    return new PFChartSpec(contractName,code,reversalValue);
  }

  /**
     @return TRUE in case the user confirmed the data entered or FALSE otherwise.
  */
  public boolean isConfirmed()
  {
    return confirmed;
  }

  /**
     @param cmd the command to be processed.
  */
  @Override
  protected void onCommand(String cmd)
  {
    if(cmd.equals("Ok"))
    {
      PFChartSpec spec = getContract();

      if(spec == null)
      {
        new MessageWindow(Messages.getMessage("General","Invalid Contract Name"),MessageWindow.errorLevel)
            .showMessage(this,Messages.getMessage("General","Error"),true);
        return;
      }
      // Check that the chart contract name is valid
      if(ContractFactory.getInstance().findContract(spec.getName()) == null)
      {
        String selected = contractField.getText();
        if(selected.equals(""))
        {
          selected = Messages.getMessage("General","No contract selected");
        }
        new MessageWindow(Messages.getMessage("General","Invalid Contract Name")+" "+selected,
                          MessageWindow.errorLevel)
            .showMessage(this,Messages.getMessage("General","Error"),true);
        return;
      }
      // confirmed is set before the dialog closes, so a caller checking isConfirmed afterwards
      // sees true.
      confirmed = true;
      updateBoxSize();
      requestClose();
    }
    else
    if(cmd.equals("Cancel"))
    {
      // Cancel is ignored while the contract field has focus and is being edited; only otherwise
      // does it clear confirmed and close.
      if(contractField.hasFocus() == true && contractField.isEditing() == true)
        return;
      confirmed = false;
      requestClose();
    }
    else
    {
      super.onCommand(cmd);
    }
  }
  /**
     Override sinze we want to set the focus on the contract name.
  */
  @Override
  protected void onOpened()
  {
    // The caret is moved to the end before focusing, so typing appends to any preset contract
    // name.
    contractField.moveCaretToEnd();
    contractField.requestFocus();
    super.onOpened();
  }

  //-- other functions

  private void buildLayout()
  {
    Font font;
    ComponentPanel mainPanel = new ComponentPanel();
    JLabel label;
    ComponentPanel contractPanel = new ComponentPanel(),reversalPanel;

    contractField.setFixedSize(100,20);
    contractPanel.setLayout(new GridLayout(1,2));
    font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    label = new JLabel(Messages.getMessage("OrderEntry","Contract"));
    label.setFont(font);
    contractPanel.add(label);
    contractPanel.add(contractField);

    // This is the first fill of the box size row; later rebuilds go through BoxRefreshTask, which
    // empties the panel first.
    refreshBoxSize();

    reversalPanel = new ComponentPanel();
    reversalPanel.setLayout(new GridLayout(1,2));
    label = new JLabel(Messages.getMessage("Charts","rev_amount"));
    label.setFont(font);
    reversalPanel.add(label);
    // The cast assumes the int property's component is an IntegerEditor.
    reversalEditor= (IntegerEditor)reversalField.getOrCreateComponent();
    reversalEditor.setFont(font);
    reversalEditor.addEnterEscapeListener(actionListener6);
    reversalPanel.add(reversalEditor);

    mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));

    mainPanel.add(contractPanel);
    mainPanel.add(Box.createVerticalStrut(5));
    mainPanel.add(boxSizePanel);
    mainPanel.add(Box.createVerticalStrut(5));
    mainPanel.add(reversalPanel);
    mainPanel.add(Box.createHorizontalGlue());

    setLayout(new BorderLayout(0,10));
    add(mainPanel, BorderLayout.CENTER);
    add(new LabeledControlPanel(buttons,"CVS.Modules.Charts.NewPFChartDialog"),BorderLayout.SOUTH);
    setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
  }

  /**
     Schedules a rebuild of the box size row.
  */
  private void scheduleBoxRefresh()
  {
    // The rebuild is queued through SwingUtils.invokeLater rather than done inline, so it runs
    // after the current focus or command handling returns.
    SwingUtils.invokeLater(new BoxRefreshTask(this));
  }

  /**
     Fills the box size row with its caption and editor.
  */
  final void refreshBoxSize()
  {
    // Components are added without clearing the panel, so any caller that rebuilds the row must
    // call removeAll first, as BoxRefreshTask does.
    this.boxSizePanel.setLayout(new GridLayout(1,2));;
    HashMap tokens = new HashMap(1);
    // The caption's size token is filled with the price pattern for the current format character.
    tokens.put("size",PriceConverter.getPricePattern(boxSizeChar));
    String title = Messages.getMessage("Charts","id_box_size",tokens);
    JLabel label = new JLabel(title);
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    label.setFont(font);
    this.boxSizePanel.add(label);
    PriceEditor editor = (PriceEditor)boxSizeField.getOrCreateComponent();
    editor.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    // Start and stop from the price editor are routed to Ok and Cancel, like the other editors.
    editor.addStartStopListener(actionListener6);
    editor.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    this.boxSizePanel.add(editor);
  }

  /**
     Recreates the box size property when the contract's price format or tick
     size changed.
  */
  final void updateBoxSize()
  {
    String contractName;
    contractName = (contractField.getContract() == null)?null:contractField.getContract().toString();
    char ch = lookupBoxSize(contractName);
    double code = lookupDefaultBoxSize(contractName);
    // The property is replaced only when the format character or the default changes; the doubles
    // are compared exactly.
    if(boxSizeChar != ch || defaultBoxSize != code)
    {
      boxSizeChar = ch;
      defaultBoxSize = code;
      PropertyFactory pf = PropertyFactory.getInstance();
      pf.disposeProperty(boxSizeField);
      // The new property starts at the contract default, so a box size typed for the previous
      // contract is discarded.
      boxSizeField = pf.priceProperty("BoxSize",boxSizeChar,defaultBoxSize,defaultBoxSize);
      scheduleBoxRefresh();
    }
  }

  private char lookupBoxSize(String contractName)
  {
    char ch = ' ';
    try
    {
      // Any failure in the lookup leaves the blank format character.
      ch = PriceConverter.getPriceFormatChar(ContractFactory.getInstance().findContract(contractName));
    }
    catch(Throwable t)
    {
    }
    return ch;
  }
  private double lookupDefaultBoxSize(String contractName)
  {
    try
    {
      // The tick size is used when the contract resolves; on any failure the default falls back to
      // the unit of the format character, which is itself blank if that lookup also fails.
      return ContractFactory.getInstance().findContract(contractName).getTickSize();
    }
    catch(Throwable t)
    {
    }
    return PriceCodec.getUnit(lookupBoxSize(contractName));
  }

  public void setContractName(String contractName)
  {
    // Only the text changes here; the box size follows on the next focus loss or on Ok.
    contractField.setText(contractName);
  }
}
