/*
 * Holds the panel's display, layout and location options and its list of resolutions, and reads
 * and writes them as attributes of an XML node. Every setter that changes a value ends with
 * restart() inherited from TimedObject, which the code marks as the change callback, and so do
 * copyFrom, setResolutions and loadSettings. The resolution list starts as the preset defaults;
 * copies and loads replace it rather than merge into it. saveSettings and loadSettings use the
 * short ids that formatResolution writes and parseResolution reads back.
 */
package CVS.chart;

import CVS.TimedObject;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.awt.Point;
import java.util.Vector;

public class ResolutionSettings extends TimedObject {

    //panel
    private boolean enabled = false;
    private boolean autoHide = false;
    private int contractSlots = 3;
    private int transparency = 60;
    //display
    private boolean displayResolutions = true;
    private boolean displayTooltip = true;
    //layout
    private ColumnMode contractLayout = ColumnMode.ONE_COLUMN;
    private Orientation orientation = Orientation.LEFT_TO_RIGHT;
    private Side alignment = Side.LEFT;
    //left top corner
    private Point location = new Point();
    //resolutions
    private ObjectList resolutions = new ObjectList(IntervalPresets.defaultIntervals.length);

    /**
     * The defaults are loaded here, so a new instance already lists every preset resolution.
     */
    public ResolutionSettings() {
        super();
        // load default resolutions
        resolutions.addAll(IntervalPresets.defaultIntervals);
    }

    /**
     * The defaults loaded by this() are replaced by the copied list.
     */
    public ResolutionSettings(ResolutionSettings orig) {
        this();
        copyFrom(orig);
    }

    /**
     * Frees the resolution list; a repeated call returns at once.
     */
    @Override
    public void release() {
        if(isReleased2()){
             return;
        }
        resolutions.release();
        super.release();
    }

    //copy settings from arg
    public void copyFrom(ResolutionSettings arg){
        // Copying from null or from itself changes nothing and skips restart.
        if (arg == null || arg == this){
            return;
        }
        this.enabled = arg.enabled;
        this.autoHide = arg.autoHide;
        this.displayResolutions = arg.displayResolutions;
        this.displayTooltip = arg.displayTooltip;
        this.contractSlots = arg.contractSlots;
        this.transparency = arg.transparency;
        this.contractLayout = arg.contractLayout;
        this.orientation = arg.orientation;
        this.alignment = arg.alignment;
        // The location is copied into this instance's own Point, not shared.
        this.location.setLocation(arg.location);
        // copy resolutions
        resolutions.clear();
        resolutions.addAll(arg.getResolutions());
        restart();
    }

    public boolean isEnabled() {
        return enabled;
    }

    
    /**
     * Like every setter here, a call with the current value returns before restart, so only real
     * changes trigger the callback.
     */
    public void setEnabled(boolean value) {
        if(this.enabled == value){
            return;
        }
        this.enabled = value;
         //callback
        restart();
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public void setAutoHide(boolean value) {
        if(this.autoHide == value){
            return;
        }
        this.autoHide = value;
        //callback
        restart();
    }

    public boolean isDisplayResolutions() {
        return displayResolutions;
    } 
   

    public void showResolutions() {
        if(this.displayResolutions){
            return;
        }
        this.displayResolutions = true;
        //callback
        restart();
    }

    public void hideResolutions() {
        if (!this.displayResolutions){
            return;
        }
        this.displayResolutions = false;
        //callback
        restart();
    }

    public boolean isDisplayTooltip() {
        return displayTooltip;
    }

    public void showTooltip() {
        if(this.displayTooltip){
            return;
        }
        this.displayTooltip = true;
          //callback
        restart();
    }

    public void hideTooltip() {
        if(!this.displayTooltip){
            return;
        }
        this.displayTooltip = false;
         //callback
        restart();
    }
    
    public int getContractSlots() {
        return contractSlots;
    }

    public void setContractSlots(int value) {
        if(this.contractSlots == value){
            return;
        }
        this.contractSlots = value;
        restart();
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int value) {
        if(this.transparency == value){
            return;
        }
        this.transparency = value;
        restart();
    }

    public ColumnMode getContractLayout() {
        return contractLayout;
    }

    public void setContractLayout(ColumnMode value) {
        if(this.contractLayout == value){
            return;
        }
        this.contractLayout = value;
        restart();
    }

    public Orientation getOrientation(){
        return orientation;
    }

     public void setOrientation(Orientation value){
         if(this.orientation == value){
             return;
         }
         this.orientation = value;
         restart();
     }
     public Side getAlignment(){
         return alignment;
     }
     public void setAlignment(Side value){
        if(this.alignment == value){
            return;
        }          
        this.alignment = value;
        restart();
   
     }
    public int getLocationX(){
         return location.x;
     }
     public int getLocationY(){
        return location.y;
     } 
     //left top corner
     public void setLocation(int x,int y){
         // Unlike the other setters, this one always calls restart, even when the location is
         // unchanged.
         location.setLocation(x, y);
         restart();

     }

     public ObjectListView getResolutions() {
        return resolutions.getView();
    }

    /**
     * Replaces the list wholesale, keeps any duplicates the given view contains, and always
     * restarts.
     */
    public void setResolutions(ObjectListView value) {
        resolutions.clear();
        resolutions.addAll(value);
        restart();
    }
    
    /**
     * Writes each option as a string attribute, then appends one "resolutions" child with a "res"
     * element per resolution whose id comes from formatResolution. For example, day/1 is saved as
     * id="D" and intraday/5 as id="5".
     */
    public void saveSettings(XmlNode node){
        node.setAttribute("enabled",String.valueOf(enabled));
        node.setAttribute("autohide",String.valueOf(autoHide));
        node.setAttribute("displayResolutions",String.valueOf(displayResolutions));
        node.setAttribute("displayTooltip",String.valueOf(displayTooltip));
        node.setAttribute("nrContractSlots",String.valueOf(contractSlots));
        node.setAttribute("transparency",String.valueOf(transparency));
        String layout;
        // Any layout other than ONE_COLUMN or TWO_COLUMNS is saved as "off".
        if(this.contractLayout == ColumnMode.ONE_COLUMN) layout = "one";
        else if(this.contractLayout == ColumnMode.TWO_COLUMNS) layout = "two";
        else layout = "off";
        node.setAttribute("contractExtendedLayout",layout);
        String orientationStr;
        String alignmentStr;
        // Orientations other than the three named cases, LEFT_TO_RIGHT included, are saved as
        // "left_to_right".
        if(orientation == Orientation.RIGHT_TO_LEFT) orientationStr = "right_to_left";
        else  if(orientation == Orientation.UP_TO_DOWN) orientationStr = "up_to_down";
        else  if(orientation == Orientation.DOWN_TO_UP) orientationStr = "down_to_up";
        else orientationStr = "left_to_right";
        node.setAttribute("orientation",orientationStr);
        // Any alignment other than RIGHT is saved as "left".
        if(this.alignment == Side.RIGHT) alignmentStr = "right";
        else alignmentStr = "left";
            node.setAttribute("alignment",alignmentStr);
        node.setAttribute("x",String.valueOf(location.x));
        node.setAttribute("y",String.valueOf(location.y));
         // save res
       XmlNode resolutionsNode = new XmlNode("resolutions");
       for(int i = 0; i < resolutions.size(); i++){
           NamedItem res = (NamedItem)resolutions.get(i);
           XmlNode resNode = new XmlNode("res");
           String resTxt = formatResolution(res);
           resNode.setAttribute("id",resTxt);
           resolutionsNode.addChild(resNode);
       }
       //add to parent node
       node.addChild(resolutionsNode);
        
    }
    
    //load settings from xml
    public void loadSettings(XmlNode node){
        // Each attribute is optional: a missing one keeps the current value, and so does an
        // unrecognized enum string. A malformed number throws inside the try. Fields read before
        // it keep their new values, later ones are not read, and the error goes to ErrorReporter.
        try{
            String text = node.getAttribute("enabled");
            if(text != null){
                enabled = Boolean.parseBoolean(text);
            }
            text = node.getAttribute("autohide");
            if(text != null){
               autoHide = Boolean.parseBoolean(text);
            }
            text = node.getAttribute("displayResolutions");
            if(text != null){
                displayResolutions = Boolean.parseBoolean(text);
            }
            text = node.getAttribute("displayTooltip");
                if(text != null){
                    displayTooltip = Boolean.parseBoolean(text);
                }
            text = node.getAttribute("nrContractSlots");
                if(text != null){
                    contractSlots = Integer.parseInt(text);
                }
            text = node.getAttribute("transparency");
                if(text != null){
                     transparency = Integer.parseInt(text);
                }
            text = node.getAttribute("contractExtendedLayout");
                if(text != null){
                     if(text.equals("one")) contractLayout = ColumnMode.ONE_COLUMN;
                    else if(text.equals("two")) contractLayout = ColumnMode.TWO_COLUMNS;
                    else if(text.equals("off")) contractLayout = ColumnMode.OFF;
            } 
            text = node.getAttribute("orientation");
            if(text != null){
                 if(text.equals("right_to_left")) orientation = Orientation.RIGHT_TO_LEFT;
                 else if(text.equals("up_to_down")) orientation = Orientation.UP_TO_DOWN;
                 else if(text.equals("down_to_up")) orientation = Orientation.DOWN_TO_UP;
                 else if(text.equals("left_to_right")) orientation = Orientation.LEFT_TO_RIGHT;
                
            }
            text = node.getAttribute("alignment");
            if(text != null){
                if(text.equals("right")) alignment = Side.RIGHT;
                else if(text.equals("left")) alignment = Side.LEFT;           
            } 
            String xTxt = node.getAttribute("x");
            String yTxt = node.getAttribute("y");
            // The location changes only when both x and y are present.
            if(xTxt != null && yTxt != null){
                 int x = Integer.parseInt(xTxt);
                 int y = Integer.parseInt(yTxt);
                 location.setLocation(x, y);
            }
            // load res 
            XmlNode resolutionsNode = node.getChild("resolutions");
            // An absent or childless "resolutions" element keeps the current list. Otherwise the
            // list is cleared and rebuilt only from ids that parse.
            if(resolutionsNode != null && resolutionsNode.getChildCount() > 0){
                 // clear old
                 resolutions.clear();
                 // peek res
                 NamedItem res = null;
                 String resTxt = null;
                 // iterate
                 for(XmlNode resNode : (Vector<XmlNode>)resolutionsNode.getChildren()){
                     resTxt = resNode.getAttribute("id");
                     if(resTxt != null){
                         res = parseResolution(resTxt);
                         if(res != null){
                             // save res
                             if(resolutions.indexOfEqual(res) < 0){ // no redundant
                                 resolutions.add(res);
                             }
                         }
                     }
                 }
            }
            
        }catch(Throwable t){
            ErrorReporter.report(t,this.getClass(), "load settings from xml");
        }
        
        // This is reached after a caught error too, with the values set before the failure kept.
        restart();
    }
    
    // convert  Resolution to string
    private String formatResolution(NamedItem res){
        // A count of 1 for day, week, month, quarterly or yearly drops the number, e.g. day/1
        // gives "D" and week/2 gives "2W". Intraday is the bare count, e.g. 15 gives "15". Tick,
        // volume, pchange and prange always keep the number, e.g. tick/100 gives "100T". A null
        // resolution or an unknown name gives an empty string.
        if(res == null) return "";
        String name = res.getName();
        int count = res.getCount();
        if(name.equals("day")){
            if(count == 1) return "D";
            else return  String.valueOf(count) + "D";
        }else if(name.equals("week")){
            if(count == 1) return "W";
            else  return String.valueOf(count) + "W";
        } else if(name.equals("month")){
            if(count == 1) return "M";
            else  return String.valueOf(count) + "M";
         } else if(name.equals("quarterly")){
            if(count == 1) return "Q";
            else  return String.valueOf(count) + "Q";
         } else if(name.equals("yearly")){
            if(count == 1) return "Y";
            else  return String.valueOf(count) + "Y";
         } else if(name.equals("intraday")){
            return String.valueOf(count);
         } else if(name.equals("tick")){
              return String.valueOf(count) + "T";
         } else if(name.equals("volume")){
              return String.valueOf(count) + "V";
         } else if(name.equals("pchange")){
             return String.valueOf(count) + "P";
        } else if(name.equals("prange")){
             return String.valueOf(count) + "R";
        } else{
             return "";
        }
    }
    // convert string to Resolution
    private NamedItem parseResolution(String text){
        // Splits the leading digits off as the count, which defaults to 1, and maps the rest to a
        // period name. For example, "15" gives intraday/15, "2W" gives week/2, "T" gives tick/1
        // and "100V" gives volume/100. An unknown suffix gives null, which loadSettings skips.
        // Digits too long for an int make parseInt throw, which ends the load in its catch.
        if(text == null) return null;
        int i = 0;
        while(i < text.length() && Character.isDigit(text.charAt(i))){
            i++;
        }
        int count = 1;
        String name = null;
        if(i > 0){
            count = Integer.parseInt(text.substring(0,i));
            text = text.substring(i);
        }
            // Only an exact match sets the name, so lowercase or extra letters, as in "2w" or
            // "DD", give null.
            if(text.equals("D")) name = "day";
            if(text.equals("W")) name = "week";
            if(text.equals("M")) name = "month";
            if(text.equals("Q")) name = "quarterly";
            if(text.equals("Y")) name = "yearly";
            if(text.equals("")) name = "intraday";
            if(text.equals("T")) name = "tick";
            if(text.equals("V")) name = "volume";
            if(text.equals("P")) name = "pchange";
            if(text.equals("R")) name = "prange";
        // Resolution2 is built from the parsed name and count, e.g. day/1 from "D".
        if(name != null) return new Resolution2(name,count);
        return null;
    }
}
