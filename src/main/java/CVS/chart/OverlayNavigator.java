/*
 * Draws the overlay navigation strip: a left button, the current overlay chart's name and a right
 * button, shown only while the data model reports overlays. Hover, click and release events go to
 * the two BitmapButtons, and a click on one becomes a command that moves the model back or
 * forward. Hovering a button shows a Tooltip notice, held in one field and cleared on leaving,
 * clicking or reset. showContextMenu opens a popup whose OverlayMenuAction items call into
 * overlayHost.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.order.tooltip.Tooltip;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class OverlayNavigator extends BaseChartBox implements MessageSink {
   /**
    * At most one notice exists at a time, because showNotice releases the previous one first.
    */
   private Tooltip infoPanel;

   private Font font;
   /**
    * Holds two buttons: first() is placed at the left edge and last() after the chart name, which
    * is how paint() tells them apart.
    */
   private ObjectList buttons;
   private ChartHost2 dataModel;

   // Button bitmaps, one row per pixel line
   private byte[][] leftArrowShape;

   private byte[][] rightArrowShape;

   /**
    * Bitmap width plus 4, so the four-column shapes give 8.
    */
   private int arrowWidth;

   /**
    * Bitmap row count plus 4, so the seven-row shapes give 11.
    */
   private int arrowHeight;

   private ChartSettings2 settings;

   private Color backgroundColor;

   private Rectangle bounds;

   /**
    * Package-visible so that OverlayMenuAction can call the menu operations on it.
    */
   ChartOperations overlayHost;

   private JPopupMenu contextMenu;

   /**
    * The arrow shapes are assigned before computeArrowWidth/Height read them, and the buttons and
    * context menu exist before applySettings themes the buttons. The first button, labelled
    * "scroll to the left", uses rightArrowShape and is drawn at the left; onCommand maps its label
    * to moveToBack.
    */
   public OverlayNavigator(ChartSettings2 settings, ChartHost2 dataModel, ChartOperations host) {
      super(settings);
      this.buttons = null;
      this.leftArrowShape = new byte[][]{{1, 0, 0, 0}, {1, 1, 0, 0}, {1, 1, 1, 0}, {1, 1, 1, 1}, {1, 1, 1, 0}, {1, 1, 0, 0}, {1, 0, 0, 0}};
      this.rightArrowShape = new byte[][]{{0, 0, 0, 1}, {0, 0, 1, 1}, {0, 1, 1, 1}, {1, 1, 1, 1}, {0, 1, 1, 1}, {0, 0, 1, 1}, {0, 0, 0, 1}};
      this.overlayHost = host;
      this.bounds = new Rectangle(100, 20);
      this.settings = settings;
      this.dataModel = dataModel;
      this.buttons = new ObjectList(2);
      this.arrowWidth = this.computeArrowWidth();
      this.arrowHeight = this.computeArrowHeight();
      this.backgroundColor = Color.LIGHT_GRAY;
      BitmapButton rightButton = new BitmapButton("scroll to the left", this.rightArrowShape, this, settings);
      this.buttons.add(rightButton);
      BitmapButton leftButton = new BitmapButton("scroll to the right", this.leftArrowShape, this, settings);
      this.buttons.add(leftButton);
      this.contextMenu = this.buildContextMenu();
      this.applySettings(settings);
   }

   /**
    * Guarded by isReleased2() so a second call does nothing; it releases each button and any open
    * notice before the base class release.
    */
   @Override
   public void release() {
      if (this.isReleased2()) {
         return;
      } else {
         this.settings = null;

         for (int i = 0; i < this.buttons.size(); ++i) {
            BitmapButton button = (BitmapButton) this.buttons.get(i);
            button.release();
         }

         this.buttons.clear();
         this.clearNotice();
         this.settings = null;
         this.font = null;
         super.release();
      }
   }

   private boolean isDataAvailable() {
      return this.dataModel.hasOverlays();
   }

   private int computeArrowWidth() {
      int maxWidth = 0;

      for (int i = 0; i < this.leftArrowShape.length; ++i) {
         maxWidth = Math.max(maxWidth, this.leftArrowShape[i].length);
      }

      return maxWidth + 4;
   }

   /**
    * Height uses the taller of the two shapes, so a longer right bitmap also counts.
    */
   private int computeArrowHeight() {
      int n = Math.max(0, this.leftArrowShape.length);
      return Math.max(n, this.rightArrowShape.length) + 4;
   }

   /**
    * Turns a button label into a model move; labels other than the two scroll labels do nothing.
    */
   @Override
   public void onCommand(String command) {
       if (command == "scroll to the left") {
            this.dataModel.moveToBack();
       } else if (command == "scroll to the right") {
            this.dataModel.moveToFront();
       }
   }

   @Override
   public void refresh() {
   }

   /**
    * Does nothing once released. A failure while reading the "Background" colour or theming the
    * buttons is reported rather than thrown, which leaves the earlier values in place.
    */
   @Override
   public void applySettings(ChartSettings2 settings) {
      if (this.isReleased2()) {
         return;
      }

      try {
         this.backgroundColor = settings.getDrawing().getColor("Background");
         if (this.buttons != null) {
            for (int i = 0; this.buttons != null && i < this.buttons.size(); ++i) {
               BitmapButton button = (BitmapButton) this.buttons.get(i);
               button.applyTheme(settings);
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "load from general settings");
      }
   }

   /**
    * Reads settings, which release() sets to null.
    */
   private void showNotice(String message) {
      if (this.infoPanel != null) {
         this.clearNotice();
      }
      this.infoPanel = new Tooltip(this.settings.getTooltipSettings());
      this.infoPanel.addItem(this.infoPanel.createText(message));
   }

   private void clearNotice() {
      if (this.infoPanel == null) {
         return;
      } else {
         this.infoPanel.release();
         this.infoPanel = null;
      }
   }

   public void setFont(Font font) {
      this.font = font;
   }

   public void setBounds(int xpos, int ypos, int width, int height) {
      this.bounds.setBounds(xpos, ypos, width, height);
   }

   /**
    * Paints nothing when the model has no overlays. The clip is narrowed to the strip for drawing
    * and restored from the saved clip at the end; SELECTION mode swaps in the fixed ChartColors.
    */
   @Override
   public void paint(Graphics g, InteractionMode interactionMode) {
      if (this.isDataAvailable()) {
         int margin = 2;
         Rectangle clipBounds = g.getClipBounds();
         Rectangle currentBounds = this.bounds;
         if (clipBounds != null && clipBounds.intersects(currentBounds)) {
            currentBounds = clipBounds.intersection(currentBounds);
         }

         g.setClip(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
         if (interactionMode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
         } else {
            g.setColor(this.backgroundColor);
         }

         // The background is inset by the 2-pixel margin on the left and top.
         g.fillRect(this.bounds.x + margin, this.bounds.y + 2, this.bounds.width - margin, this.bounds.height - 1);
         int leftBtnX = this.bounds.x + margin;
         int leftBtnY = this.bounds.y + margin;
         BitmapButton first = (BitmapButton) this.buttons.first();
         BitmapButton last = (BitmapButton) this.buttons.last();
         // Both buttons get the arrow size plus padding, which is 16 by 15 pixels with the default
         // shapes.
         first.setSize(this.arrowWidth + 8, this.arrowHeight + 4);
         last.setSize(this.arrowWidth + 8, this.arrowHeight + 4);
         first.setLocation(leftBtnX, leftBtnY);
         ((BitmapButton) this.buttons.first()).paintButton(g, interactionMode);
         // The name text is white on a dark background and black otherwise, for contrast.
         boolean isDark = ColorUtil.isDark(this.backgroundColor);
         Color to = isDark ? Color.white : Color.black;
         if (interactionMode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
         } else {
            g.setColor(to);
         }

         if (this.dataModel != null && this.dataModel.getCurrentSettings() != null) {
            String chartName = this.dataModel.getCurrentSettings().toString();
            // Without a name, the right button is not drawn and only the clip is restored.
            if (chartName == null) {
               g.setClip(clipBounds);
               return;
            }

            FontMetrics nameWidth = g.getFontMetrics();
            int nameLength = nameWidth.stringWidth(chartName);
            // Center the buttons and the name when there is room for them
            boolean centerNav = this.bounds.width > 2 * this.arrowWidth + nameLength + 4 * margin + 16;
            // Example: width 300, arrowWidth 8, a 100 px name and margin 2 give expected
            // 16+100+8+16 = 140. Because 300 > 140 the group is centred, leftShift = (300-140)/2 =
            // 80, and textX moves from x+20 to x+100. A narrower strip keeps the name just after
            // the left button.
            int textX = leftBtnX + this.arrowWidth + 8 + margin;
            int leftShift = 0;
            if (centerNav) {
               int expectedWidth = 2 * this.arrowWidth + nameLength + 4 * margin + 16;
               leftShift = (this.bounds.width - expectedWidth) / 2;
               textX += leftShift;
            }

            // The baseline sits 5 pixels above bounds.height, measured without bounds.y.
            g.drawString(chartName, textX, this.bounds.height - 5);
            if (centerNav) {
               textX += leftShift;
            }

            if (interactionMode == InteractionMode.SELECTION) {
               g.setColor(ChartColors.BACKGROUND);
            } else {
               g.setColor(this.backgroundColor);
            }

            // The right button follows the name plus one margin, at the left button's y.
            last.setLocation(textX + nameLength + margin, leftBtnY);
            last.paintButton(g, interactionMode);
            this.paintSeparator(g);
            g.setClip(clipBounds);
         }
      }
   }

   private void paintSeparator(Graphics g) {
   }

   /**
    * Every button's consumeClick runs, because |= does not short-circuit. The result is true if
    * any button consumed a click or if a notice was open and got closed.
    */
   @Override
   public boolean resetSelection() {
      boolean result = false;

      for (int i = 0; i < this.buttons.size(); ++i) {
         BitmapButton button = (BitmapButton) this.buttons.get(i);
         result |= button.consumeClick();
      }

      if (this.infoPanel != null) {
         this.clearNotice();
         return true;
      } else {
         return result;
      }
   }

   /**
    * Reacts to hover transitions: entering a button shows its notice, and leaving clears it unless
    * a notice was already shown earlier in the same pass. Returns true if any button reports
    * hover.
    */
   @Override
   public boolean handleHover(int x, int y) {
      if (!this.isDataAvailable()) {
         return false;
      } else {
         boolean isHovered = false;
         boolean noticeShown = false;

         for (int i = 0; i < this.buttons.size(); ++i) {
            BitmapButton button = (BitmapButton) this.buttons.get(i);
            boolean wasHovered = button.isHovered();
            isHovered |= button.updateHover(x, y);
            boolean nowHovered = button.isHovered();
            if (!wasHovered && nowHovered) {
               String message = null;
               if (button.getLabel().equals("scroll to the right")) {
                  message = "Scroll To Next Overlay Chart";
               } else if (button.getLabel().equals("scroll to the left")) {
                  message = "Scroll To Previous Overlay Chart";
               }

               if (message != null) {
                  this.showNotice(message);
                  noticeShown = true;
               }
            } else if (wasHovered && !nowHovered && !noticeShown) {
               this.clearNotice();
            }
         }

         return isHovered;
      }
   }

   @Override
   public boolean handleDrag(int x, int y) {
      return false;
   }

   /**
    * Only clicks inside the strip reach the buttons. The first button whose pressAt accepts the
    * point closes the notice and runs its label as a command, and the loop stops there.
    */
   @Override
   public boolean handleClick(int x, int y) {
      if (!this.isDataAvailable()) {
         return false;
      } else {
         boolean buttonClicked = false;
         if (this.bounds.contains(x, y)) {
            for (int i = 0; i < this.buttons.size(); ++i) {
               BitmapButton button = (BitmapButton) this.buttons.get(i);
               if (button.pressAt(x, y)) {
                  this.clearNotice();
                  this.onCommand(button.getLabel());
                  return true;
               }
            }

            return buttonClicked;
         } else {
            return buttonClicked;
         }
      }
   }

   /**
    * Stops at the first button whose releaseAt accepts the point.
    */
   @Override
   public boolean isOverButton(int x, int y) {
      if (!this.isDataAvailable()) {
         return false;
      } else {
         boolean hit = false;

         for (int i = 0; i < this.buttons.size(); ++i) {
            BitmapButton button = (BitmapButton) this.buttons.get(i);
            if (button.releaseAt(x, y)) {
               hit = true;
               break;
            }
         }

         return hit;
      }
   }

   /**
    * Accepts x from bounds.x up to bounds.width and y up to bounds.height. The menu opens on the
    * host, which must be a ChartContainer for the cast, at x = bounds.width and the click's y.
    */
   @Override
   public boolean showContextMenu(int x, int y) {
      if (x <= this.bounds.width && x >= this.bounds.x && y <= this.bounds.height) {
         this.contextMenu.show((ChartContainer) this.overlayHost, this.bounds.width, y);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean isReleased() {
      return this.dataModel.hasOverlays();
   }

   /**
    * Item labels are localised from the Charts messages, while each action command is a fixed
    * English string that OverlayMenuAction matches.
    */
   private JPopupMenu buildContextMenu() {
      JPopupMenu popup = new JPopupMenu();
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      JMenuItem item = popup.add(new OverlayMenuAction(this, Messages.getMessage("Charts", "edit_overlay_sync")));
      item.setActionCommand("Edit Overlay Synchronization");
      item.setFont(font);
      item = popup.add(new OverlayMenuAction(this, Messages.getMessage("Charts", "remove_main_overlay")));
      item.setActionCommand("Remove Main Overlay");
      item.setFont(font);
      item = popup.add(new OverlayMenuAction(this, Messages.getMessage("Charts", "remove_all_overlays")));
      item.setActionCommand("Remove All Overlay Charts");
      item.setFont(font);
      return popup;
   }
}
