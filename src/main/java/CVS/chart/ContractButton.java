package CVS.chart;

import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Objects;

/**
 * Button that toggles the resolution popup. It draws the icon path, or the bar path while the
 * popup is shown.
 */
class ContractButton extends SelectableShape {

    //access members
    final ResolutionPanel2 owner;
    //drawing   
    private GeneralPath iconPath = new GeneralPath(); //path
    private GeneralPath barPath = new GeneralPath();  //path

    // click on the button(>) : show resolutions.
    // click2 on the button(-) : hide resolutions.
    public ContractButton(ResolutionPanel2 owner1, GroupAdapter adapter) {
        super(adapter);
        Objects.requireNonNull(owner1);
        this.owner = owner1;
        //hide
        setVisible(false);
    }

    //x,y: the new location of the button
    //recreate the path of the arrow
    //location changed?
    @Override
    public void setLocation(int x, int y) {
        // Paths are rebuilt only when the location changes. They use the width and height current
        // at this call, so a later size change alone does not redraw them.
        if((getX() == x) && (getY() == y)) {
            return;
        }
        super.setLocation(x, y);
        //user local params
        int arrowW =  10;
        int arrowH =  10;
        int lineW  = 3;
        int lineH = getHeight();
        
        // Centres the 10x10 icon. For a 20x20 button at (1,1), top = 1 + 5 = 6 and left = 1 + 5 =
        // 6.
        final int top =y +(lineH-arrowH)/2;
        final int left = x + (getWidth() - arrowW) / 2;
        iconPath.reset();
        //the top part
        iconPath.moveTo(left, top + lineW);
        iconPath.lineTo(left + lineW, top + lineW);
        iconPath.lineTo(left + lineW, top);
        iconPath.lineTo(left + arrowW - lineW, top);
        iconPath.lineTo(left + arrowW - lineW, top + lineW);
        iconPath.lineTo(left + arrowW, top + lineW);
        //the bottom part
        iconPath.lineTo(left + arrowW, top + arrowH - lineW);
        iconPath.lineTo(left + arrowW - lineW, top + arrowH - lineW);
        iconPath.lineTo(left + arrowW - lineW, top + arrowH);
        iconPath.lineTo(left + lineW, top + arrowH);
        iconPath.lineTo(left + lineW, top + arrowH - lineW);
        iconPath.lineTo(left, top + arrowH - lineW);
        iconPath.lineTo(left, top + lineW);
        iconPath.closePath();
        //create 'bar' path
        int inset = 4;
        // A 4px high bar centred vertically. With height 20 it starts 8px below the button's top.
        int y1 = getY() + (lineH - inset) / 2;
        barPath.reset();
        barPath.moveTo(left, y1);
        barPath.lineTo(left + arrowW, y1);
        barPath.lineTo(left + arrowW, y1 + inset);
        barPath.lineTo(left, y1 + inset);
        barPath.lineTo(left, y1);
        barPath.closePath();
    }
  
  
    @Override
    protected void paintContent(Graphics g, InteractionMode mode) {
        super.paintContent(g, mode);
        Graphics2D g2 = (Graphics2D)g;
        // paints bar (-) while the popup is shown, arrow otherwise
        GeneralPath path = owner.isPopupShown()? barPath: iconPath;
      
        // In SELECTION mode fill and outline share the foreground colour; otherwise the fill is
        // red and the outline black.
        if(mode == InteractionMode.SELECTION) {
            g2.setPaint(ChartColors.FOREGROUND);
        } else { 
            g2.setPaint(Color.RED);
        }
        g2.fill(path);
        if(mode == InteractionMode.SELECTION) {
            g2.setPaint(ChartColors.FOREGROUND);
        } else {
            g2.setPaint(Color.BLACK);
        }
        g2.draw(path);
    }

    

    /**
     * Opens the popup only on the change from not selected to selected. Staying selected does not
     * reopen it.
     */
    @Override
    public boolean updateHover(int x, int y) {
       
        //was selected?
        boolean was = isHovered();
        boolean result = super.updateHover(x, y);
        boolean is = isHovered();
        
        if(!was && is) { //change from not selected -> selected
            //show the resolution popup
            owner.openPopup(); 
        }
       
        return result; 
    }
    
    /**
     * Each press toggles the popup.
     */
    @Override
    protected void onPressed() {
        
        if(owner.isPopupShown()) { //close the shown popup
            owner.closePopup();
        } else {                    //not shown
            owner.openPopup();
        }
    }
    
    @Override
    protected String createTooltipText() {
        // No tooltip for this button.
        return (String)null;
    }
}
