package CVS.ui.options;

import CVS.ComponentsV2.DualListPanel;

import java.util.Vector;

import javax.swing.JList;

/**
 * The calls side of the strikes columns editor: available and displayed call columns. Each move
 * hands the displayed calls on to the owner's puts list.
 */
class CallsSelectionPane extends DualListPanel {

  final StrikesPanel owner;

  CallsSelectionPane(StrikesPanel owner, Vector displayed, Vector available, int width, int height) {
    super(displayed, available, width, height);
    this.owner = owner;
  }

  void setTitle(String title) {
    setDisplayedTitle(title);
  }

  JList getList() {
    return displayedList;
  }

  @Override
  protected Object moveRight() {
    Object item = super.moveRight();
    updatePuts();
    return item;
  }

  @Override
  public Object moveLeft() {
    Object item = super.moveLeft();
    updatePuts();
    return item;
  }

  @Override
  public void moveAllRight() {
    super.moveAllRight();
    updatePuts();
  }

  @Override
  protected void moveAllLeft() {
    super.moveAllLeft();
    updatePuts();
  }

  /**
   * The puts list keeps its pinned items and takes the calls now displayed.
   */
  private void updatePuts() {
    owner.clearPuts();
    owner.syncPuts();
  }
}
