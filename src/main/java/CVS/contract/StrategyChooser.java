package CVS.contract;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ObservableListModel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Popup listing strategies with the first one preselected. "Ok" closes it.
 */
public class StrategyChooser
  extends PopupContent
{
  // internal state
  private ObservableListModel listModel;
  private ActionValueList strategyList;
  private OkPane selectPanel;

  // the list ...
  private ObjectList strategies;

  /**
   * Instantiate a StrategyChooser object.
   */
  public StrategyChooser(ObjectListView strategies) {
    // Each element must be a Strategy, or the cast throws. Items are wrapped so the list shows the
    // strategy plus its type.
    super();

    // allocate storage
    this.strategies = new ObjectList(strategies.size());

    // iterate
    for (int f = 0; f < strategies.size(); f++) {
      // get an item ...
      Strategy strategy = (Strategy)strategies.get(f);

      // create ...
      StrategyItem strategyItem = new StrategyItem(this, strategy);

      // add
      this.strategies.add(strategyItem);
    } // for each node

    // init the list
    this.strategyList = new ActionValueList("Strategies List");

    // listen to the list
    this.strategyList.addActionListener(getActionListener());

    // set the model
    this.listModel = new ObservableListModel(this.strategies.getView());

    // assign
    this.strategyList.setModel(this.listModel);

    // create the 'Select' pane
    this.selectPanel = new OkPane(BoxLayout.X_AXIS, "Select");
    // The list and the OK pane share one action listener, and onCommand() closes on "Ok".
    this.selectPanel.addListener(getActionListener());

    // set the title
    setTitle(Messages.getMessage("General", "Strategy Chooser"));

    // create layout
    buildLayout();

    // select the first item
    this.strategyList.setSelectedIndex(0);

    // request focus
    this.strategyList.requestFocus();
  } // the constructor

  /**
   * Skips teardown when canClose() is true. Otherwise listeners are detached before the components
   * they were added to are disposed.
   */
  @Override
  public void dispose() {
    // return early if already handled
    if (canClose())
      return;

    // remove listeners
    this.selectPanel.removeListener(getActionListener());

    // release internal storage
    this.selectPanel.dispose();

    // drop the model
    this.listModel.release();

    // remove listeners
    this.strategyList.removeActionListener(getActionListener());

    // clean up the list
    this.strategyList.dispose();
    // Released after the model, which was built on a view of this list.
    this.strategies.release();

    // clean up
    super.dispose();
  } // dispose()

  // internal implementation

  /*
   * Builds the layout of this panel
   */
  private void buildLayout() {
    // create a label
    JLabel label = new JLabel("Please select one of these strategies:");

    // retrieve the font
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    // update the label font
    label.setFont(font);

    // prepare
    JScrollPane scroll = new JScrollPane(this.strategyList);

    // set the layout
    setLayout(new BorderLayout(5, 5));

    // add the label ...
    add(label, BorderLayout.NORTH);

    // add the list
    add(scroll, BorderLayout.CENTER);

    // add buttons, etc ...
    add(this.selectPanel, BorderLayout.SOUTH);

    // set the border
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  } // buildLayout()

  // public definitions

  /**
   * Returns the selected strategy.
   */
  public Strategy getSelectedStrategy() {
    // get selected
    StrategyItem value = (StrategyItem)this.strategyList.getSelectedValue();

    // select default if null
    if (value == null)
      // read the first ...
      value = (StrategyItem)this.strategies.first();

    // return the selected strategy
    return value == null ? null : value.getStrategy();
  } // getSelectedStrategy()

  /**
   * Invoked when an action occurs.
   */
  @Override
  protected void onCommand(String action) {
    // check ...
    if (action.equals("Ok"))
      // request closing ...
      requestClose();
    else
      // check on super
      super.onCommand(action);
  } // onCommand()

}
