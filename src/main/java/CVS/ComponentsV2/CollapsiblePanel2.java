/*
 * Wraps one content component between two fold handles and switches between two states. When
 * folded, only the top expand handle shows; when expanded, the content and the bottom collapse
 * handle show. Clicks on either handle reach mouseClicked, which calls foldUp or foldDown. Each of
 * those records the expanded height in expandedHeight, resizes through moveBy and revalidates the
 * parent, and an OpmContentPane parent is told to update its frame title. The constructor sets
 * folded and then calls foldDown, so a new panel starts expanded.
 */
package CVS.ComponentsV2;

import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.positions.monitor.OpmContentPane;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public class CollapsiblePanel2 extends DisposablePanel implements MouseListener {
   private FoldHandle expandButton;
   private FoldHandle collapseButton;
   private boolean folded;
   private JComponent content;
   /**
    * Height passed to moveBy while folded; it equals the 10-pixel preferred height of a
    * FoldHandle.
    */
   private int foldedHeight = 10;
   /**
    * Height restored on expanding; -1 means none has been recorded yet, so foldDown measures the
    * preferred height instead.
    */
   private int expandedHeight = -1;

   public CollapsiblePanel2(JComponent content) {
      this.content = content;
      this.setOpaque(false);
      this.moveBy(500, 120);
      this.expandButton = new FoldHandle(this);
      this.expandButton.setIcon(IconLoader.loadIcon("v"));
      this.expandButton.addMouseListener(this);
      this.collapseButton = new FoldHandle(this);
      this.collapseButton.setIcon(IconLoader.loadIcon("^"));
      this.collapseButton.addMouseListener(this);
      this.setLayout(new BorderLayout());
      this.add(this.content, "Center");
      this.add(this.expandButton, "North");
      this.add(this.collapseButton, "South");
      // foldDown does nothing unless folded is true, so the flag is set first; the call then shows
      // the content and clears the flag.
      this.folded = true;
      this.foldDown();
   }

   @Override
   public void dispose() {
      if (!this.canClose()) {
         try {
            // Each handle is detached from this listener before its field is nulled; an exception
            // here or from super.dispose() is reported under "Release" and not rethrown.
            this.collapseButton.removeMouseListener(this);
            this.collapseButton = null;
            this.expandButton.removeMouseListener(this);
            this.expandButton = null;
            super.dispose();
         } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Release");
         }
      }
   }

   public boolean isFolded() {
      return this.folded;
   }

   public void foldUp() {
      if (!this.folded) {
         try {
            this.content.setVisible(false);
            this.expandButton.setVisible(true);
            this.collapseButton.setVisible(false);
            this.setOpaque(false);
            // Measured before moveBy applies the folded height; foldDown passes this value back
            // when expanding.
            this.expandedHeight = (int)this.getPreferredSize().getHeight();
            this.moveBy((int)this.getPreferredSize().getWidth(), this.foldedHeight);
            this.updateUI();
            if (this.getParent() != null) {
               this.getParent().validate();
            }

            // The flag changes only after the layout work, and notifyParentResized runs last; an
            // exception anywhere in the block skips both and is reported under "Fold up".
            this.folded = true;
            this.notifyParentResized();
         } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Fold up");
         }

      }
   }

   public void foldDown() {
      if (this.folded) {
         try {
            this.content.setVisible(true);
            this.expandButton.setVisible(false);
            this.collapseButton.setVisible(true);
            this.setOpaque(false);
            // On the first expand, including the one from the constructor, expandedHeight is still
            // -1, so the current preferred height is recorded and used.
            if (this.expandedHeight <= 0) {
               this.expandedHeight = (int)this.getPreferredSize().getHeight();
            }

            this.moveBy((int)this.getPreferredSize().getWidth(), this.expandedHeight);
            this.updateUI();
            if (this.getParent() != null) {
               this.getParent().validate();
            }

            this.folded = false;
            this.notifyParentResized();
         } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Fold down");
         }

      }
   }

   /**
    * Other names of foldUp, foldDown, setContentHeight and setExpandedHeight.
    */
   public void fold() {
      foldUp();
   }

   public void unfold() {
      foldDown();
   }

   public void setPanelHeight(int height) {
      setContentHeight(height);
   }

   public void updatePanelHeight(int height) {
      setExpandedHeight(height);
   }

   /**
    * Applies the height through setHeight2 whatever the fold state and revalidates the parent;
    * setExpandedHeight avoids calling this while folded.
    */
   public void setContentHeight(int height) {
      super.setHeight2(height);
      this.updateUI();
      if (this.getParent() != null) {
         this.getParent().validate();
      }

   }

   public void setExpandedHeight(int height) {
      // While folded the height is only stored, so the panel keeps its folded size and the next
      // foldDown applies it; while expanded it takes effect at once.
      if (this.isFolded()) {
         this.expandedHeight = height;
      } else {
         this.setContentHeight(height);
      }

   }

   @Override
   public void mouseClicked(MouseEvent e) {
      // The two handles are told apart by identity; clicks from any other source are ignored.
      if (e.getSource() == this.collapseButton) {
         this.foldUp();
      } else if (e.getSource() == this.expandButton) {
         this.foldDown();
      }

   }

   @Override
   public void mouseEntered(MouseEvent e) {
   }

   @Override
   public void mouseExited(MouseEvent e) {
   }

   @Override
   public void mousePressed(MouseEvent e) {
   }

   @Override
   public void mouseReleased(MouseEvent e) {
   }

   private void notifyParentResized() {
      // Only an OpmContentPane parent is notified; the instanceof test is also false when there is
      // no parent.
      if (this.getParent() != null && this.getParent() instanceof OpmContentPane) {
         ((OpmContentPane)this.getParent()).updateFrameTitle();
      }

   }
}
