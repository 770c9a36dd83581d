/*
 * Compact plain/bold picker: a label showing the current style on a light grey panel, with a popup
 * list that opens when the mouse enters the panel. One hover listener watches the panel and
 * another each popup; leaving either schedules togglePopup for later, and togglePopup closes the
 * popup only when neither is hovered. The popup reports a pick through onStyleSelected, which
 * updates the stored style and the label.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.util.RunnableTask;
import CVS.web_support.Tools.CVSUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.BoxLayout;

class StyleComboBox extends ComponentPanel implements StyleSelectionListener {

    private AutoSizeLabel label;
    private FontStyle style;
    private ComboHoverListener clickTracker;
    private PopupHoverListener hoverTracker;
    private StyleListPopup popup;

    public StyleComboBox() {
        // Starts on plain, so the label reads "Plain" until a style is set.
        this.style =FontStyle.PLAIN;
        label = new AutoSizeLabel("-");
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(Box.createHorizontalStrut(2));
        this.add(label);
        this.add(Box.createHorizontalGlue());
        
        this.setBackground(new Color(240,240,240));
        
        // This tracker is attached to each popup as it is created; only clickTracker listens on
        // the panel itself.
        this.hoverTracker = new PopupHoverListener(this);
        clickTracker = new ComboHoverListener(this);
        this.addMouseListener(clickTracker);

        this.updateLabel();
    }
  
    @Override
    public void destroy() {
         
        if(canClose()){
            return;
        }
       // An open popup is detached and destroyed as well, since it may still be showing when the
       // combo goes away.
       this.removeMouseListener (clickTracker);
       if (popup != null) {
           popup.removeMouseListener(hoverTracker);
           popup.destroy();
           popup = null;
       }
       super.destroy();
    }
    
    

    public FontStyle getStyle() {
        return style;
    }

    public void setStyle(FontStyle style) {
        this.style = style;
        this.updateLabel();
    }

    private void updateLabel() {
        // Any value other than PLAIN, including null, shows "Bold".
        if (style == FontStyle.PLAIN) {
            label.setText("Plain");
        } else {
            label.setText("Bold");
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Guards calls made before the constructor has assigned the label.
        if (label != null) {
            label.setFont(font);
        }
    }
    
    
     final void onHoverEnter() {
        this.togglePopup();
    }
     
     final void onHoverExit() {        
       // Closing is deferred; togglePopup later closes the popup only if the mouse is then over
       // neither the combo nor the popup.
       RunnableTask t = new PopupRefreshTask(this);
      
       CVSUtilities.invokeLater(t);
     }
     
     /**
      * Nothing to do here: PopupHoverListener has already set the flag that togglePopup reads.
      */
     final void onPopupEnter(){
         
     }
     
     final void onPopupExit() {
         
         
       RunnableTask t =new PopupRefreshLaterTask(this);
       
       CVSUtilities.invokeLater(t);
    }

    // Opens the popup while the combo is hovered; closes it once neither the combo nor the popup is.
    final void togglePopup() {

         
         
        if (clickTracker.isHovered()) {
            // An already open popup is left alone, so repeated enter events never stack popups.
            if (popup== null) {
                popup = new StyleListPopup(style, this);
                popup.addMouseListener(hoverTracker);
                
                
                // Shown just below the combo in screen coordinates: a combo at (300, 200) with
                // height 22 puts the popup at (300, 222).
                Point p = this.getLocationOnScreen();

                popup.showAtXY(this, p.x, p.y + this.getHeight());
            }

        } else if (!hoverTracker.isHovered() && popup!= null) {
            popup.removeMouseListener(hoverTracker);
            popup.destroy();
            popup = null;
        }

    }

    @Override
    public void onStyleSelected(FontStyle style) {
        // Updates only the stored style and label; the popup stays open until the hover logic
        // closes it.
        this.style = style;
        this.updateLabel();
    }

}
