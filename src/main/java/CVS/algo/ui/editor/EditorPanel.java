/*
 * Wraps an EditorCanvas in a scroll pane with both scroll bars hidden, so the view is moved by
 * dragging through CanvasMouseHandler. The panel is titled with the current mode's label.
 */
package CVS.algo.ui.editor;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class EditorPanel extends ComponentPanel {
  EditorCanvas canvas;
  JScrollPane scrollPane;
  private EditorMode mode;

  /**
   * Default constructor
   */
  public EditorPanel() {
    this(EditorMode.EDIT);
  }

  /**
   * Constructor
   * @param mode mode
   */
  public EditorPanel(EditorMode mode) {
    createCanvas();
    layoutEditor();
    // setMode runs last because it returns early when the mode equals the current one, which
    // starts out null; passing a null mode therefore leaves the panel without a title.
    setMode(mode);
  }

  private void createCanvas(){
    CanvasMouseHandler mouseHandler = new CanvasMouseHandler(this);
    canvas = new EditorCanvas();

    canvas.addMouseListener(mouseHandler);
    canvas.addMouseMotionListener(mouseHandler);

    scrollPane = new JScrollPane(canvas);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());

    // move to center of the 5000 by 5000 canvas
    canvas.scrollRectToVisible(new Rectangle(2300, 2300, 0, 0));
    // This preferred size is for the editor panel itself, not for the 5000 by 5000 canvas.
    setPreferredSize(new Dimension(1200, 800));
  }

  private void layoutEditor(){
    setLayout(new BorderLayout());
    add(scrollPane);
  }

  public void setMode(EditorMode mode) {
    if (this.mode == mode)
      return;

    this.mode = mode;
    updateTitle();
  }

  private void updateTitle(){
    setBorder(BorderFactory.createTitledBorder(mode.getLabel()));
  }
}
