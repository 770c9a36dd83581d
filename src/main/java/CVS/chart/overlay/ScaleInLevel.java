/*
 * Holds one row of the scale-in ladder, a quantity editor and an offset editor, for an owning
 * ScaleInContingency that caches ten rows and finds them by 1-based level number. The owner reads
 * and writes both values and locks the quantity of the last shown row.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;

public class ScaleInLevel extends ComponentPanel {

  private int levelIndex; //1 based
  private IntegerEditor levelQuantityField;
  private IntegerEditor levelOffsetField;
  final ScaleInContingency owner ;

  /**
   * @param owner ScaleInContingency
   * @param levelIndex int 1 based.
   */
  public ScaleInLevel(ScaleInContingency owner, int levelIndex) {
    super();
    this.owner = owner;
    this.levelIndex = levelIndex;
    initFields();
  }

  private void initFields() {
    levelQuantityField = new IntegerEditor(ScaleInContingency.levelQuantityLabel, 1, 1,
                                           Integer.MAX_VALUE);
    // Passes levelIndex + 1 where the quantity editor passes 1, so the offset argument rises with
    // the level number.
    levelOffsetField = new IntegerEditor(ScaleInContingency.levelOffsetLabel, levelIndex + 1,
                                         Integer.MIN_VALUE,
                                         Integer.MAX_VALUE);
  }

  public void setQuantity(int qty) {
    levelQuantityField.setValue(qty);
  }

  public int getQuantity() {
    return this.levelQuantityField.getValue();
  }

  public void setLevelOffset(int avalue) {
    levelOffsetField.setValue(avalue);
  }

  public int getLevelOffset() {
    return levelOffsetField.getValue();
  }

  /**
   * Only the quantity editor is toggled; the offset stays editable on every row.
   */
  public void setFieldsEnabled(boolean enable) {
    levelQuantityField.setEnabled(enable);
  }

  @Override
  public void destroy() {
    if (canClose()) return;
    // The owner's listener is removed before the editor itself is destroyed.
    levelQuantityField.removeEnterEscapeListener(this.owner.totalQuantityListener);
    levelQuantityField.destroy();
    levelOffsetField.destroy();
    super.destroy();
  }

}
