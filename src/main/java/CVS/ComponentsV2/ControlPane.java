/*
 * Lays out a row or a column of BevelButton controls and keeps a list of StringActionListener
 * objects that is copied onto every button. The add methods build a button and pass it to
 * addControl, which attaches the current listeners and places the button between glue and optional
 * gap struts. The many lookup methods then take the first button whose getCommand() equals the
 * given id and change one property; an unknown id changes nothing. onAction gives every button one
 * common size, and dispose disposes each button and empties both lists.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.plaf.ButtonUI;

public class ControlPane extends ListenableBase {

   /**
    * Either BoxLayout.Y_AXIS for a column, or any other value, which the constructor treats as a
    * row.
    */
   private int orientation;
   /**
    * StringActionListener entries, kept so that buttons added later receive every listener
    * registered earlier; the same listener can be stored more than once.
    */
   private Vector listeners;

   /**
    * BevelButton entries in the order they were added; every method here casts the elements to
    * BevelButton, so nothing else may be stored in it.
    */
   protected Vector controls;
   /**
    * Pixels of strut placed between neighbouring buttons; zero or less adds no struts.
    */
   private int gap;

   public ControlPane(int orientation) {
      this(orientation, 0);
   }

   public ControlPane(int orientation, int gap) {
      super();
      this.orientation = orientation;
      this.gap = gap;
      listeners = new Vector(1);
      controls = new Vector(2);
      // This leading glue, together with the glue that addControl puts after each button, shares
      // the spare space evenly, so the buttons spread out along the axis.
      if(orientation == BoxLayout.Y_AXIS) {
         setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
         add(Box.createVerticalGlue());
      } else {
         setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
         add(Box.createHorizontalGlue());
      }
   }

   /**
    * Only the buttons and the two lists are cleared; the buttons stay in the container, and any
    * later id lookup finds nothing.
    */
   @Override
   public void dispose() {
      for(int i = 0; i < controls.size(); i++)
         ((BevelButton) controls.elementAt(i)).dispose();
      controls.clear();
      this.listeners.clear();
   }

   /**
    * The iterator runs over the live Vector, so adding or removing controls while iterating can
    * make it throw.
    */
   public Iterator controlIterator() {
      return controls.iterator();
   }

   public void addTextButton(String id, String text) {
      BevelButton button = new BevelButton(id);
      button.setText(text);
      addControl(button);
   }

   public void addIconButton(String id, ImageIcon icon) {
      BevelButton button = new BevelButton(id);
      button.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      button.setIcon(icon);
      // The custom icon keeps the unscaled icon. scaleIcon always scales from it, so repeated resizing
      // starts from the same image.
      button.setCustomIcon(icon);
      addControl(button);
   }

   public void addLabeledIconButton(String id, String text, ImageIcon icon) {
      BevelButton button = new BevelButton(id);
      button.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      button.setText(text);
      button.setIcon(icon);
      button.setCustomIcon(icon);
      button.setIconTextGap(15);
      addControl(button);
   }

   /**
    * A null tooltip leaves the button with no tooltip, as Swing's setToolTipText does.
    */
   public void addTooltipButton(String id, String text, String toolTip) {
      BevelButton button = new BevelButton(id);
      button.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      button.setToolTipText(toolTip);
      button.setText(text);
      addControl(button);
   }

   /**
    * The steps run in a fixed order: listeners are attached first, a strut goes in only when a
    * button already exists, then the button, then trailing glue. With gap 5 and three buttons
    * along X, the container holds glue, B1, glue, strut 5, B2, glue, strut 5, B3, glue.
    */
   protected void addControl(BevelButton button) {
      try {
         for(int i = 0; i < listeners.size(); i++)
            button.addFireListener((StringActionListener) listeners.elementAt(i));
         if(controls.size() > 0 && gap > 0) {
            if(orientation == BoxLayout.Y_AXIS)
               add(Box.createVerticalStrut(gap));
            else
               add(Box.createHorizontalStrut(gap));
         }
         // This overrides any font set on the button before the call; to change the font
         // afterward, use setControlFont.
         button.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
         controls.addElement(button);
         add(button);
         if(orientation == BoxLayout.Y_AXIS)
            add(Box.createVerticalGlue());
         else
            add(Box.createHorizontalGlue());

      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - addControlButton");
      }
   }

   /**
    * Removes and disposes only the first button whose command equals id. A button with a null
    * command makes equals throw here and in the other lookups, and the error is reported rather
    * than thrown.
    */
   public void removeControl(String id) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               controls.remove(i);
               remove(button);
               button.dispose();
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - removeControl");
      }
   }

   /**
    * Only the text changes; call onAction again if the new text width should count toward the
    * common button size.
    */
   public void renameControl(String id, String label) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               button.setText(label);
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - renameControl");
      }
   }

   /**
    * The listener goes into the list, so addControl gives it to buttons added later, and onto
    * every existing button. Adding the same listener twice stores it twice.
    */
   @Override
   public void addListener(StringActionListener listener) {
      try {
         this.listeners.addElement(listener);
         for(int i = 0; i < controls.size(); i++) {
            ((BevelButton) controls.elementAt(i)).addFireListener(listener);
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - addListener");
      }
   }

   /**
    * removeElement drops only the first equal entry, so a listener added twice is still in the
    * list once after one removal.
    */
   @Override
   public void removeListener(StringActionListener listener) {
      try {
         this.listeners.removeElement(listener);
         for(int i = 0; i < controls.size(); i++) {
            ((BevelButton) controls.elementAt(i)).removeFireListener(listener);
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - removeListener");
      }
   }

   /**
    * Notifies the pane's own listeners directly, not through the buttons, and only if some button
    * has this id. Listeners run in registration order on the calling thread; one that throws stops
    * the rest, and the error is reported.
    */
   public void fireAction(String id) {
      try {
         boolean ok = false;
         for(int i = 0; i < controls.size(); i++) {
            if(((BevelButton) controls.elementAt(i)).getCommand().equals(id)) {
               ok = true;
               break;
            }
         }
         if(!ok)
            return;

         // Vector's methods lock the Vector itself, so holding its lock here keeps other threads
         // from adding or removing listeners while the loop runs.
         synchronized(this.listeners) {
            StringActionListener listener = null;
            for(int i = 0; i < this.listeners.size(); i++) {
               listener = (StringActionListener) this.listeners.elementAt(i);
               // A null entry ends the loop, so any listeners stored after it are not called.
               if(listener == null)
                  break;
               listener.actionPerformed(id);
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - removeListener");
      }
   }

   public void enableControl(String id) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               button.setEnabled(true);
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - enableControl");
      }
   }

   public void disableControl(String id) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               button.setEnabled(false);
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - disableControl");
      }
   }

   /**
    * Returns false both for an unknown id and when the lookup throws, so false does not prove that
    * the button exists.
    */
   public boolean isControlEnabled(String id) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id))
               return button.isEnabled();
         }
         return false;
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - isControlEnabled");
         return false;
      }
   }

   public void requestControlFocus(String id) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               button.requestFocus();
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - requestFocusForControl");
      }
   }

   /**
    * Fixes only the width; any icon keeps its current scale.
    */
   public void setControlWidth(String id, int width) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               button.setFixedWidth(width);
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - setControlWidth");
      }
   }

   /**
    * The icon is rescaled before the height is fixed, to a square as tall as the button: height 30
    * gives an icon that fits 30 by 30.
    */
   public void setControlHeight(String id, int height) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               scaleIcon(button, height);
               button.setFixedHeight(height);
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - setControlHeight");
      }
   }

   /**
    * Same as setControlSizeWithOffset with offset 0, so the icon is as tall as the button.
    */
   public void setControlSize(String id, int width, int height) {
      setControlSizeWithOffset(id, width, height, 0);
   }

   /**
    * The offset comes off the icon only: height 40 with offset 10 fixes the button at 40 high and
    * scales the icon to fit 30 by 30. A button without a custom icon is only resized.
    */
   public void setControlSizeWithOffset(String id, int width, int height, int offset) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               scaleIcon(button, height - offset);
               button.setFixedSize(width, height);
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - setControlSize");
      }
   }

   /**
    * Unlike the other lookups, this one also skips null buttons and tolerates a null list.
    */
   public void setControlFont(String id, Font newFont) {
      try {
         if(controls != null) {
            for(int i = 0; i < controls.size(); i++) {
               BevelButton button = (BevelButton) controls.elementAt(i);
               if(button != null && button.getCommand().equals(id)){
                  button.setFont(newFont);
                  break;
               }
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - setControlFont");
      }
   }

   public void setControlTooltip(String id, String toolTip) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               button.setToolTipText(toolTip);
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - set control tooltip");
      }
   }

   /**
    * This lookup has no catch, so an error here reaches the caller. Setting the custom icon as
    * well makes later height changes scale from this new icon.
    */
   public void setControlIcon(String id, ImageIcon icon) {
      for(int i = 0; i < controls.size(); i++) {
         BevelButton button = (BevelButton) controls.elementAt(i);
         if(button.getCommand().equals(id)) {
            button.setIcon(icon);
            button.setCustomIcon(icon);
            break;
         }
      }
   }

   /**
    * Gives every button the same fixed size: the largest natural width and height among them, but
    * at least 75 by 25. With natural sizes 60x20, 90x22 and 80x30, every button becomes 90x30.
    * Buttons that show an icon also have it rescaled to the plain default font's line height plus
    * 6.
    */
   @Override
   public void onAction() {
      try {
         int width = 75;
         int height = 25;
         BevelButton button;
         for(int i = 0; i < controls.size(); i++) {
            button = (BevelButton) controls.elementAt(i);
            if(button.getIcon() == null) {
               width = Math.max(width, button.getNaturalWidth());
               height = Math.max(height, button.getNaturalHeight());

            } else {
               ImageIcon icon = (ImageIcon) button.getIcon();
               // The natural width holds the icon width plus a 10-pixel gap beside the text.
               int w = button.getNaturalWidth();
               int h = button.getNaturalHeight();
               FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
               // w and h were read before this rescale, so they reflect the icon as it was before
               // it.
               scaleIcon(button, fm.getHeight() + 6);
               width = Math.max(width, w);
               height = Math.max(height, h);
            }
         }
         // A second pass is needed because the common size is known only after every button has
         // been measured.
         for(int i = 0; i < controls.size(); i++) {
            ((BevelButton) controls.elementAt(i)).setFixedSize(width, height);
         }

      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - pack");
      }
   }

   /**
    * Buttons without a custom icon, such as those from addTextButton or addTooltipButton, return
    * at once and keep whatever icon they show.
    */
   private void scaleIcon(BevelButton control, int height) {
      try {
         ImageIcon icon = (ImageIcon) control.getCustomIcon();
         if(icon == null)
            return;

         // Any height other than the target triggers scaling. The result fits a square of the
         // given height.
         if(icon.getIconHeight() > height || icon.getIconHeight() < height) {
            // Width and height are both set to the target, so a 64x32 custom icon asked for height
            // 16 is scaled to fit a 16 by 16 square.
            int dim = height;
            icon = ImageTools.scaleIcon(icon, true, dim, dim);
            control.setIcon(icon);
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - scaleIcon");
      }
   }

   /**
    * Shows or hides the first button with the id; an unknown id changes nothing.
    */
   public void showButton(String id) {
      setControlVisible(id, true);
   }

   public void hideButton(String id) {
      setControlVisible(id, false);
   }

   /**
    * revalidate makes Swing lay the pane out again, so the layout takes the changed visibility
    * into account.
    */
   private void setControlVisible(String id, boolean visible) {
      try {
         for(int i = 0; i < controls.size(); i++) {
            BevelButton button = (BevelButton) controls.elementAt(i);
            if(button.getCommand().equals(id)) {
               button.setVisible(visible);
               revalidate();
               break;
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - setControlVisible");
      }
   }

   /**
    * The names under which callers size, label and style the buttons: the same as the
    * setControl... and ...Control methods above.
    */
   public void addButton(String id, int width, int height) {
      setControlSize(id, width, height);
   }

   public void addButton(String id, int width) {
      setControlWidth(id, width);
   }

   public void addButton(String id, String label) {
      renameControl(id, label);
   }

   public void addButton(String id, ImageIcon icon) {
      setControlIcon(id, icon);
   }

   /**
    * The given UI replaces the button's current one; StyledButtonUI.createRegular or
    * createConfirmation supply a flat rounded look.
    */
   public void addButton(String id, ButtonUI ui) {
      setControlUI(id, ui);
   }

   /**
    * Works for any button id; the icon also becomes the base that later height changes scale from.
    */
   public void setOkButton(String id, ImageIcon icon) {
      setControlIcon(id, icon);
   }

   public void setButtonSize(String id, int width, int height) {
      setControlSize(id, width, height);
   }

   /**
    * The single int is a height: it rescales any custom icon and fixes only the button's height.
    */
   public void setButtonSize(String id, int height) {
      setControlHeight(id, height);
   }

   public void setButtonWidth(String id, int width) {
      setControlWidth(id, width);
   }

   public void setButtonHeight(String id, int height) {
      setControlHeight(id, height);
   }

   public void setButtonText(String id, String label) {
      renameControl(id, label);
   }

   public void setButtonLabel(String id, String label) {
      renameControl(id, label);
   }

   public void setButtonIcon(String id, ImageIcon icon) {
      setControlIcon(id, icon);
   }

   public void setButtonFont(String id, Font font) {
      setControlFont(id, font);
   }

   public void enableButton(String id) {
      enableControl(id);
   }

   public void disableButton(String id) {
      disableControl(id);
   }

   /**
    * Like isControlEnabled, this returns false for an unknown id.
    */
   public boolean isButtonEnabled(String id) {
      return isControlEnabled(id);
   }

   public void focusButton(String id) {
      requestControlFocus(id);
   }

   /**
    * Sizes the buttons once they are set up; the same as onAction.
    */
   public void init() {
      onAction();
   }

   public void installButtons() {
      onAction();
   }

   public void build() {
      onAction();
   }

   /**
    * The names under which callers register a listener; the same as addListener.
    */
   public void setListener(StringActionListener listener) {
      addListener(listener);
   }

   public void addActionListener(StringActionListener listener) {
      addListener(listener);
   }

   public void setActionListener(StringActionListener listener) {
      addListener(listener);
   }

   public void addCommandListener(StringActionListener listener) {
      addListener(listener);
   }

   public void setCommandListener(StringActionListener listener) {
      addListener(listener);
   }

   public void addButtonListener(StringActionListener listener) {
      addListener(listener);
   }

   public void addFontListener(StringActionListener listener) {
      addListener(listener);
   }

   public void updateFont(StringActionListener listener) {
      addListener(listener);
   }

   /**
    * The names under which callers unregister a listener before disposing of the pane; the same
    * as removeListener.
    */
   public void removeActionListener(StringActionListener listener) {
      removeListener(listener);
   }

   public void removeCommandListener(StringActionListener listener) {
      removeListener(listener);
   }

   public void removeButtonListener(StringActionListener listener) {
      removeListener(listener);
   }

   public void removeFontListener(StringActionListener listener) {
      removeListener(listener);
   }

   public void removeFont(StringActionListener listener) {
      removeListener(listener);
   }

   public void clearListener(StringActionListener listener) {
      removeListener(listener);
   }

   public void unregisterListener(StringActionListener listener) {
      removeListener(listener);
   }

   public void unbindFont(StringActionListener listener) {
      removeListener(listener);
   }

   public void applyFont(StringActionListener listener) {
      removeListener(listener);
   }

   public void updateListener(StringActionListener listener) {
      removeListener(listener);
   }

   /**
    * The same as dispose.
    */
   public void releaseResources() {
      dispose();
   }

   public void disposeControls() {
      dispose();
   }

   public void disposePane() {
      dispose();
   }

   public void disposeContent() {
      dispose();
   }

   /**
    * Streams over the Vector and applies the UI to the first button whose command matches; with no
    * match, nothing happens.
    */
   public void setControlUI(String id, ButtonUI ui) {
      try {
         controls.stream()
            .filter(b -> ((BevelButton) b).getCommand().equals(id))
            .findFirst()
            .ifPresent(b -> ((BevelButton) b).setUI(ui));
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass(), "CVSControlPane - setControlUI");
      }
   }
}
