/*
 * Edits a scale-in entry as a group of child order items driven by a Swing form. In level mode a
 * ladder of up to ten cached ScaleInLevel rows is shown, one row per child. Otherwise a block of
 * initial, increment and offset fields is shown, and the scale-by combo picks the mode through
 * refreshPanel. updateLevels keeps the shown rows, the children and the level quantities in step
 * with the total. moveTo, adjustTo and setY turn chart drags into child rows and offsets. The
 * editors hold the state and the getters read them back, so buildPanel must run before any getter
 * is used.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ActionCallback;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import app.trade.order.OrderLevel;
import app.trade.order.OrderSpec;
import app.trade.order.ScaleInOrder;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.collections.NullSafeHashtable;
import CVS.order.Side;
import CVS.contingency.OrderType;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;

public class ScaleInContingency extends OrderOverlay {

  /**
   * When positive, the level count is fixed to this value and the total is summed from the levels
   * and locked; at zero, countLevels derives the count from the total instead.
   */
  private int scaleInCount;
  private ScaleInOrder source;
  /**
   * Returned by getScaleInType while the scale-by combo does not yet exist.
   */
  private static final StepType defaultScaleType = StepType.LEVEL;
  /**
   * Names handed to the combos and editors; ScaleInLevel reads the two level labels from here.
   */
  static String scaleByLabel = "scale-in by combo";
  static String buySellLabel = "buy/sell combo";
  static String totalQuantityLabel = "total quantity editor";
  static String levelQuantityLabel = "level quantity editor";
  static String levelOffsetLabel = "level offset editor";
  private TextComboBox scaleByBox;
  private TextComboBox buySellBox;
  private IntegerEditor totalQuantityField;
  /**
   * Holds ten ScaleInLevel rows under keys LEVEL_1 to LEVEL_10, filled in buildLevelsPanel. Rows
   * are added to and removed from levelsPanel, and a removed row keeps the values entered in it.
   */
  private NullSafeHashtable levelMap; //key = ladder#, value = ladder panel
  /**
   * Its component count is the number of shown levels. updateLevels relies on panel index i and
   * child i describing the same level.
   */
  private ComponentPanel levelsPanel;
  private IntegerEditor offsetField;
  private IntegerEditor initialQuantityField;
  private IntegerEditor incrementField;
  private ComponentPanel quantityPanel;
  private FormRowFactory formBuilder;
  /**
   * Optional: refreshPanel calls it after each relayout only when it is set.
   */
  private ActionCallback changeListener;
  private ComponentPanel topPanel;
  private ComponentPanel contentPanel;

  /**
   * Returned by isActive and printed after "Group" in describe.
   */
  private boolean grouped;
  ////////////////////////////////////////////////////////////////////////
  private ComboChangeListener comboListener;
  TotalQuantityListener totalQuantityListener;

  /**
   * Syncs the level rows and the child orders with the current level count.
   *
   * @param redistribute if true renumber the offsets of the levels that follow
   *                     the current last level.
   */
  void updateLevels(boolean redistribute) {
    // Fixed-count branch: rows and children are added or removed until the count is reached, then
    // the total editor is locked, and the method returns before the free branch below runs.
    if (this.scaleInCount > 0) {
      //fixed level count: the total quantity is the sum of the levels.
      int levelCount = countLevels();
      int itemCount = levelsPanel.getComponentCount();
      // Shrinking removes from the highest index downward, so the indices still to be removed stay
      // valid. Each panel row goes together with its child: with 5 shown and 3 wanted, index 4 is
      // removed, then index 3.
      if (levelCount < itemCount) {
        for (int i = 0; i < itemCount - levelCount; i++) {
          levelsPanel.remove(itemCount - 1 - i); //remove last item.
          removeChild((OrderItem)getChildren().get(itemCount - 1 - i));
        }
      }
      else if (levelCount > itemCount) {
        // Growing appends the cached rows after the current last one, for example LEVEL_3 and
        // LEVEL_4 when 2 are shown and 4 are wanted. Each row gets a new enabled child on the
        // current side.
        for (int i = 0; i < levelCount - itemCount; i++) {
          ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + (i + itemCount + 1));
          levelsPanel.add(level);
          OrderItem item = createChild();
          ((BaseOverlay)item).setEnabled(true);
          item.setSide(getSide()); //set BUY|SELL
          addChild(item);
        }
      }
      // One grid row per level, so the rows stack in a single column.
      levelsPanel.setLayout(new GridLayout(levelCount, 1));
      int qty = 0;
      for (int i = 0; i < levelCount; i++) {
        ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + (i + 1));
        qty += level.getQuantity();
      }
      totalQuantityField.setValue(qty);
      totalQuantityField.setEnabled(false);
      refreshPanel();
      return;
    } //end scale-in

    // Free branch: itemCount is the number of rows shown before this update.
    int itemCount = levelsPanel.getComponentCount();
    if (redistribute) {
      // Used as the start when LEVEL_itemCount is absent or reading it throws; the error is
      // reported and the renumbering below still runs.
      int offset = 1;
      try {
        ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + itemCount);
        if (level != null) {
          offset = level.getLevelOffset();
        }
      }
      catch (Throwable thr) {
        ErrorReporter.report(thr, this.getClass());
      }
      // Gives each row after the last shown one a consecutive offset and copies it to the child
      // index whenever get(i) returns a child. Example: 2 rows shown, with LEVEL_2 at offset 3,
      // give LEVEL_3 offset 4, LEVEL_4 offset 5, and so on up to LEVEL_10 at offset 11.
      for (int i = itemCount; i < 10; i++) {
        ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + (i + 1));
        level.setLevelOffset(offset + 1);
        offset++;
        if (getChildren().get(i) != null) {
          ((OrderItem)getChildren().get(i)).setIndex(level.getLevelOffset());
        }
      }
    } //end redistribute
    // Counted after the renumbering, so the row quantities as they stand now decide how many rows
    // the total needs.
    int levelCount = countLevels();
    // The same shrink and grow as in the fixed-count branch, now aimed at the derived count.
    if (levelCount < itemCount) {
      for (int i = 0; i < itemCount - levelCount; i++) {
        levelsPanel.remove(itemCount - 1 - i); //remove last item.
        removeChild((OrderItem)getChildren().get(itemCount - 1 - i));
      }
    }
    else if (levelCount > itemCount) {
      for (int i = 0; i < levelCount - itemCount; i++) {
        ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + (i + itemCount + 1));
        levelsPanel.add(level);
        OrderItem item = createChild();
        ((BaseOverlay)item).setEnabled(true);
        item.setSide(getSide()); //set BUY|SELL
        addChild(item);
      }
    }
    levelsPanel.setLayout(new GridLayout(levelCount, 1));
    //the last level takes the remaining quantity.
    int remainder = totalQuantityField.getValue();
    // Only the last row is locked. It takes what the earlier rows leave of the total, and that
    // value is pushed to its child. Example: a total of 10 with earlier rows of 4 and 3 gives the
    // third row 3.
    for (int i = 0; i < levelCount; i++) {
      ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + (i + 1));
      level.setFieldsEnabled(i == (levelCount - 1) ? false : true);
      if (i == (levelCount - 1)) {
        level.setQuantity(remainder);
        ((OrderItem)getChildren().get(i)).setQuantity(remainder);
      }
      remainder -= level.getQuantity();
    }
    refreshPanel();
  }

  /**
   * The spec must be a ScaleInOrder or the cast throws; all form building is done in initialize.
   */
  public ScaleInContingency(GridDescriptor d, OrderSpec spec) {
    super(d);
    this.source = (ScaleInOrder)spec;
    initialize();
  }

  /**
   * Order matters. The first child exists before any level sync. The listeners, formBuilder and
   * levelMap exist before buildPanel registers or fills them. propagateSide, setLevelSizes and
   * applyQuantity come last because they read the combos and editors that buildPanel creates.
   */
  private void initialize() {
    //init children
    for (int i = 0; i < 1; i++) {
      // One child to match the single LEVEL_1 row that buildLevelsPanel places.
      OrderItem item = createChild();
      ((BaseOverlay)item).setEnabled(true);
      addChild(item);
    }
    comboListener = new ComboChangeListener(this);
    totalQuantityListener = new TotalQuantityListener(this);
    levelMap = new NullSafeHashtable();
    formBuilder = new FormRowFactory();
    buildPanel();
    propagateSide(getSide());
    setLevelSizes(getTotalQuantity());
    applyQuantity(getOffset());
  }

  @Override
  public void release() {
    // The isReleased2 guard keeps repeated calls from tearing down the components again;
    // super.release runs only after the form is destroyed.
    if (isReleased2()) {
      return;
    }
    scaleByBox.dispose();
    scaleByBox.removeComboListener(comboListener);
    buySellBox.dispose();
    buySellBox.removeComboListener(comboListener);
    totalQuantityField.removeEnterEscapeListener(totalQuantityListener);
    totalQuantityField.destroy();
    levelsPanel.destroy();
    offsetField.destroy();
    initialQuantityField.destroy();
    incrementField.destroy();
    quantityPanel.destroy();
    topPanel.destroy();
    contentPanel.destroy();
    super.release();
  }

  /**
   * Each child gets an OrderLevel built from this group's serial and the default position; callers
   * then set its side, enabled flag, quantity and index.
   */
  @Override
  public OrderItem createChild() {
    OrderItem item = new OrderItem(getContext(), new OrderLevel(getSerial()));
    ((BaseOverlay)item).setPosition(defaultPosition());
    return item;
  }

  @Override
  public String describe() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("#" + getSerial() + " ");
    buffer.append("SCALE-IN ENTRY CONTINGENCY ");
    buffer.append("(" + getPoint().getFirst() + ", "
                  + getPoint().getSecond() + ")");
    buffer.append("\n");
    buffer.append(getSide() + " " + getSourceSerial());
    buffer.append("\n");
    buffer.append("Scale-in Type " + getScaleInType().toString());
    buffer.append("\n");
    // Level mode prints one line per child with its serial, quantity and index, the index shown as
    // the offset; the other mode prints the four editor values.
    if (isLevelMode()) {
      for (int i = 0; i < getChildren().size(); i++) {
        OrderItem item = (OrderItem)getChildren().get(i);
        buffer.append(" > level " + (i + 1) + ": order #" + item.getSerial()
                      + " / qty " + item.getQuantity() + " / offset "
                      + item.getIndex() + "\n");
      }
    }
    else {
      buffer.append(" > total qty " + getTotalQuantity() + "\n");
      buffer.append(" > initial qty " + getInitialQuantity() + "\n");
      buffer.append(" > increment qty " + getIncrementQuantity() + "\n");
      buffer.append(" > offset " + getOffset() + "\n");
    }
    buffer.append("\n");
    buffer.append("Group " + Boolean.toString(isActive()));
    return buffer.toString();
  }

  @Override
  public OrderType getStyle() {
    return OrderType.SCALE_IN;
  }

  /**
   * Creates every editor and both detail panels but places only the one chosen by getDetailPanel;
   * refreshPanel swaps in the other one later. comboListener, totalQuantityListener, formBuilder
   * and levelMap must already exist.
   */
  public ComponentPanel buildPanel() {
    scaleByBox = new TextComboBox(scaleByLabel);
    scaleByBox.addItem(StepType.LEVEL);
    scaleByBox.addItem(StepType.INCREMENT);
    scaleByBox.setSelectedItem(this.getScaleInType());
    scaleByBox.addComboListener(comboListener);
    ComponentPanel scaleRow = formBuilder.createFieldRow("Scale-in by",
        scaleByBox);

    buySellBox = new TextComboBox(buySellLabel);
    buySellBox.addItem(Side.BUY);
    buySellBox.addItem(Side.SELL);
    buySellBox.setSelectedItem(this.getSide());
    buySellBox.addComboListener(comboListener);
    ComponentPanel buyRow = formBuilder.createFieldRow("Buy / Sell", buySellBox);

    totalQuantityField = new IntegerEditor(totalQuantityLabel,
                                           1, 1,
                                           Integer.MAX_VALUE);
    // release removes this same listener before destroying the editor.
    totalQuantityField.addEnterEscapeListener(totalQuantityListener);
    ComponentPanel totalRow = formBuilder.createFieldRow("Total Quantity",
        totalQuantityField);
    //assemble top rows
    topPanel = new ComponentPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
    topPanel.add(scaleRow);
    topPanel.add(buyRow);
    topPanel.add(totalRow);

    levelsPanel = buildLevelsPanel();
    quantityPanel = buildQuantityPanel();

    contentPanel = new ComponentPanel();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(topPanel, BorderLayout.NORTH);
    contentPanel.add(getDetailPanel(), BorderLayout.CENTER);
    return contentPanel;
  }

  /**
   * All ten rows are created and cached here. Only LEVEL_1 is placed, with its quantity locked,
   * because the sole row is also the last row and takes the whole total.
   */
  private ComponentPanel buildLevelsPanel() {
    ComponentPanel levelsPanel = new ComponentPanel();
    levelsPanel.setLayout(new GridLayout(1, 1));
    levelMap.clear();
    //create and cache all ladders
    for (int i = 0; i < 10; i++) {
      ScaleInLevel level = new ScaleInLevel(this, (i + 1));
      levelMap.put("LEVEL_" + (i + 1), level);
    }
    //configure level1 to be the first component in panel.
    ScaleInLevel level1 = (ScaleInLevel)levelMap.get("LEVEL_1");
    level1.setFieldsEnabled(false);
    levelsPanel.add(level1);
    return levelsPanel;
  }

  private ComponentPanel buildQuantityPanel() {
    ComponentPanel quantityPanel = new ComponentPanel();
    quantityPanel.setLayout(new BoxLayout(quantityPanel, BoxLayout.Y_AXIS));

    initialQuantityField = new IntegerEditor("", 1, 1,
        Integer.MAX_VALUE);
    ComponentPanel initialRow = formBuilder.createFieldRow("Initial Quantity",
        initialQuantityField);
    quantityPanel.add(initialRow);

    incrementField = new IntegerEditor("", 1, 1,
                                             Integer.MAX_VALUE);
    ComponentPanel incrementRow = formBuilder.createFieldRow("Per Tick Increment",
        incrementField);
    quantityPanel.add(incrementRow);

    // Unlike the quantity editors, whose lower bound is 1, the offset may be negative.
    offsetField = new IntegerEditor("", 0,
                                    Integer.MIN_VALUE,
                                    Integer.MAX_VALUE);
    ComponentPanel offsetRow = formBuilder.createTicksRow("Offset",
        offsetField);
    quantityPanel.add(offsetRow);

    return quantityPanel;
  }

  /**
   * Chosen by the scale-by combo: the level rows in level mode, the quantity fields otherwise.
   */
  private ComponentPanel getDetailPanel() {
    if (isLevelMode()) {
      return levelsPanel;
    }
    return quantityPanel;
  }

  /**
   * Both parts are removed and added again because the centre component may have changed with the
   * mode; revalidate redoes the layout before the change listener fires.
   */
  final void refreshPanel() {
    contentPanel.removeAll();
    contentPanel.add(topPanel, BorderLayout.NORTH);
    contentPanel.add(getDetailPanel(), BorderLayout.CENTER);
    contentPanel.revalidate();
    if (this.changeListener != null) {
      changeListener.onAction();
    }
  }

  /**
   * Similar to moveTo.
   *
   * @param y int
   */
  @Override
  public void setY(int y) {
    //offset is delta from pivot.
    int offset = y
                 - ((OrderItem)getChildren().get(0)).getPoint().getSecond();
    // Every child moves by the same delta, so their spacing is kept: children at 100 and 97 end at
    // 110 and 107 after setY(110). At least one child must exist, since child 0 is the pivot.
    for (OrderItem item : (Iterable<OrderItem>)getChildren()) {
      int oldY = item.getPoint().getSecond();
      int newY = oldY + offset;
      item.setY(newY);
    }
  }

  @Override
  public void moveTo(IntPair aPoint) {
    setAnchor(aPoint); //record screen pos.
    int index = aPoint.getFirst();
    int row = aPoint.getSecond();
    // Level mode places each child from the anchor row by its own index: row 50 with index 2 gives
    // 48 for BUY and 52 for SELL. The other mode moves all children by the group offset through
    // setY.
    if (isLevelMode()) {
      for (OrderItem item : (Iterable<OrderItem>)getChildren()) {
        int row2 = aPoint.getSecond();
        if (item.getSide() == Side.BUY) {
          row2 -= item.getIndex();
        }
        else {
          row2 += item.getIndex();
        }
        item.getPoint().setSecond(row2);
      }
    }
    else {
      int ycoord = 0;
      if (this.getSide() == Side.BUY) {
        ycoord = row - getOffset();
      }
      else {
        ycoord = row + getOffset();
      }
      setY(ycoord);
    }
    setX(index);
  }

  @Override
  public void adjustTo(IntPair aPoint) {
    setAnchor(aPoint); //record screen pos.
    int delta = 0;
    int row = aPoint.getSecond();
    // This is the inverse of moveTo. In level mode each child's index becomes its signed distance
    // from the anchor row: with the anchor at 50, a BUY child at 48 or a SELL child at 52 gets 2.
    // In the other mode the group's own row sets the offset field.
    if (isLevelMode()) {
      for (OrderItem item : (Iterable<OrderItem>)getChildren()) {
        int row2 = item.getPoint().getSecond();
        if (item.getSide() == Side.BUY) {
          delta = row - row2;
        }
        else {
          delta = row2 - row;
        }
        item.setIndex(delta);
      }
    }
    else {
      int row2 = getPoint().getSecond();
      if (this.getSide() == Side.BUY) {
        delta = row - row2;
      }
      else {
        delta = row2 - row;
      }
      setOffset(delta);
    }
  }

  /**
   * Propagate buy/sell state to all children.
   *
   * @param side Side
   */
  public void propagateSide(Side side) {
    for (OrderItem item : (Iterable<OrderItem>)getChildren()) {
      item.setSide(side);
    }
  }

  /**
   * Applies the level offsets to the children in level mode, otherwise the
   * given offset.
   *
   * @param offset int
   */
  final void applyQuantity(int offset) {
    if (isLevelMode()) {
      // Children and rows are matched by position, child i taking LEVEL_(i+1), so there must be no
      // more children than cached rows.
      for (int i = 0; i < getChildren().size(); i++) {
        ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + (i + 1));
        ((OrderItem)getChildren().get(i)).setIndex(level.getLevelOffset());
      }
    }
    else {
      setOffset(offset);
    }
  }

  /**
   * Level mode copies each row's quantity to the child at the same position; in both modes the
   * total editor then takes qty.
   */
  public void setLevelSizes(int qty) {
    if (isLevelMode()) {
      for (int i = 0; i < getChildren().size(); i++) {
        ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + (i + 1));
        ((OrderItem)getChildren().get(i)).setQuantity(level.getQuantity());
      }
    }
    setTotalQuantity(qty);
  }

  @Override
  public boolean isActive() {
    return grouped;
  }

  @Override
  public int getSourceSerial() {
    return totalQuantityField.getValue();
  }

  public StepType getScaleInType() {
    // The combo is null only before buildPanel assigns it, and the LEVEL default applies then.
    if (scaleByBox != null) {
      return (StepType)scaleByBox.getSelectedItem();
    }
    return defaultScaleType;
  }

  /**
   * Throws if called before buildPanel, because buySellBox is read without a null check.
   */
  public Side getSide() {
    return (Side)buySellBox.getSelectedItem();
  }

  @Override
  public Side getTimestamp() {
    return getSide();
  }

  public void setOffset(int source2) {
    offsetField.setValue(source2);
  }

  public int getOffset() {
    return offsetField.getValue();
  }

  public void setTotalQuantity(int source2) {
    totalQuantityField.setValue(source2);
  }

  public int getTotalQuantity() {
    return totalQuantityField.getValue();
  }

  public int getInitialQuantity() {
    return initialQuantityField.getValue();
  }

  public int getIncrementQuantity() {
    return incrementField.getValue();
  }

  final boolean isLevelMode() {
    return this.getScaleInType() == StepType.LEVEL;
  }

  /**
   * Without a fixed count, walks the cached rows in order, subtracting each quantity from the
   * total, and stops at the row that uses it up. The result is clamped to 1..10. Example: a total
   * of 10 and rows of 4, 3 and 5 leave 6, then 3, then -2, giving 3 levels.
   */
  private int countLevels() {
    if (scaleInCount > 0) {
      return scaleInCount;
    }
    int sourceQty = this.totalQuantityField.getValue();
    int levelCount = 0;
    for (int i = 0; i < 10; i++) {
      ScaleInLevel level = (ScaleInLevel)levelMap.get("LEVEL_" + (i + 1));
      if (level != null) {
        sourceQty -= level.getQuantity();
        levelCount++;
        if (sourceQty <= 0) {
          break;
        }
      }
    } //end caches levels.
    levelCount = (levelCount < 1) ? 1 : levelCount ;
    levelCount = (levelCount > 10) ? 10 : levelCount ;
    return levelCount;
  }

  @Override
  public OrderSpec getPaintSpec() {
    return (OrderSpec)source;
  }

  /**
   * The new spec must be a ScaleInOrder; it is kept here and also passed on to the superclass.
   */
  @Override
  public void setPaintSpec(OrderSpec source2) {
    this.source = (ScaleInOrder)source2;
    super.setPaintSpec(source2);
  }

  @Override
  public int getSerial() {
    return 0;
  }
}
