/*
 * Converts indicator style objects to and from XmlNode trees. toElement writes a "dataview" node
 * with a singular type name (Line, Stick, Point, Candle, ColorChart, TradeSignal), scalar settings
 * as attributes and each color condition as a "condition" child. fromElement reads those singular
 * names back. It also reads plural type names (Lines, Sticks, Points, Candles, Chart), whose
 * settings sit in name/value children of a "container" node and whose conditions sit in
 * "constrains" nodes. Colors travel as the decimal int from Color.getRGB().
 */
package CVS.chart.candle;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

/**
 * Stateless; both methods are static and build new objects on every call.
 */
public class IndicatorXml {

    /**
     * The instanceof checks are separate ifs, not an else-if chain, so a style that is an instance
     * of several listed types gets attributes from each matching block, and the last block's
     * "type" value is kept. A style matching none yields a bare "dataview" node with no
     * attributes.
     */
    public static XmlNode toElement(IndicatorStyle style) {
        XmlNode root = new XmlNode("dataview");
        
        if (style instanceof LineProperties) {
            LineProperties line = (LineProperties)style;
            root.setAttribute("type", "Line");
            // getRGB packs alpha into the top byte, so opaque colors serialize as negative
            // numbers: opaque red is 0xFFFF0000, written as -65536. On read, new Color(int) treats
            // the value as an opaque RGB color.
            root.setAttribute("color", String.valueOf(line.getColor().getRGB()));
            root.setAttribute("thickness", String.valueOf(line.getThickness()));
            // Any style other than CONTINUOUS is written as "interrupted"; the singular Line
            // branch of fromElement maps every value except "continuous" back to INTERRUPTED.
            root.setAttribute("style", line.getStyle() == LineStyle.CONTINUOUS ? "continuous" : "interrupted");
            ObjectListView colors = line.getColors();
            // useConditions is written only when at least one condition exists; on read a missing
            // attribute parses as false, so an empty list always comes back with the flag off.
            if (colors.size() > 0){
                root.setAttribute("useConditions", String.valueOf(line.isUseColorConditions()));
            }
            // The raw view is cast to Iterable so the loop can type its elements; an element that
            // is not a ColorCondition makes the loop throw ClassCastException.
            for(ColorCondition condition : (Iterable<ColorCondition>) colors) {
                XmlNode child = new XmlNode("condition");
                Color color = condition.getColor();
                child.setAttribute("color", String.valueOf(color.getRGB()));
                child.setAttribute("id", condition.getName());
                child.setAttribute("name", condition.getId());
                // isDefault is written only when true; fromElement reads a missing attribute as
                // false.
                if (condition.isDefault()) {
                    child.setAttribute("isDefault", String.valueOf(condition.isDefault()));
                }
                root.addChild(child);
            }
        }
        
        if (style instanceof StickSettings) {
            StickSettings stick = (StickSettings)style;
            root.setAttribute("type", "Stick");
            root.setAttribute("color", String.valueOf(stick.getColor().getRGB()));
            root.setAttribute("level", String.valueOf(stick.getLevel()));
            ObjectListView colors = stick.getColorConditions();
            if (colors.size() > 0){
                root.setAttribute("useConditions", String.valueOf(stick.isUseColorConditions()));
            }
            for(ColorCondition condition : (Iterable<ColorCondition>) colors) {
                XmlNode child = new XmlNode("condition");
                Color color = condition.getColor();
                child.setAttribute("color", String.valueOf(color.getRGB()));
                child.setAttribute("id", condition.getName());
                child.setAttribute("name", condition.getId());
                if (condition.isDefault()) {
                    child.setAttribute("isDefault", String.valueOf(condition.isDefault()));
                }
                root.addChild(child);
            }
        }
        
        if (style instanceof PointProperties) {
            PointProperties point = (PointProperties)style;
            root.setAttribute("type", "Point");
            root.setAttribute("color", String.valueOf(point.getColor().getRGB()));
            ObjectListView colors = point.getColors();
            if (colors.size() > 0){
                root.setAttribute("useConditions", String.valueOf(point.isUseColorConditions()));
            }
            for (ColorCondition condition : (Iterable<ColorCondition>) colors) {
                XmlNode child = new XmlNode("condition");
                Color color = condition.getColor();
                child.setAttribute("color", String.valueOf(color.getRGB()));
                child.setAttribute("id", condition.getName());
                child.setAttribute("name", condition.getId());
                if (condition.isDefault()) {
                    child.setAttribute("isDefault", String.valueOf(condition.isDefault()));
                }
                root.addChild(child);
            }
        }
        
        if (style instanceof CandleProperties) {
            CandleProperties candle = (CandleProperties)style;
            root.setAttribute("type", "Candle");
            // Any size other than SMALL is written as "large".
            root.setAttribute("style", candle.getSize() == CandleSize.SMALL ? "small" : "large");
            root.setAttribute("highColor", String.valueOf(candle.getUpColor().getRGB()));
            root.setAttribute("lowColor", String.valueOf(candle.getDownColor().getRGB()));
            root.setAttribute("wicksColor", String.valueOf(candle.getWickColor().getRGB()));
            root.setAttribute("useWicks", String.valueOf(candle.isWicksEnabled()));
            ObjectListView colors = candle.getBodyConditions();
            if (colors.size() > 0){
                // Body and wick conditions get separate flags, each written only when its own list
                // is non-empty.
                root.setAttribute("useCandleConditions", String.valueOf(candle.isUseBodyConditions()));
            }
            for (ColorCondition condition : (Iterable<ColorCondition>) colors) {
                XmlNode child = new XmlNode("condition");
                // The "target" attribute is what lets fromElement split the shared run of
                // condition children back into body and wick lists.
                child.setAttribute("target", "candle");
                Color color = condition.getColor();
                child.setAttribute("color", String.valueOf(color.getRGB()));
                child.setAttribute("id", condition.getName());
                child.setAttribute("name", condition.getId());
                if (condition.isDefault()) {
                    child.setAttribute("isDefault", String.valueOf(condition.isDefault()));
                }
                root.addChild(child);
            }
            
            ObjectListView wickConditions = candle.getWickConditions();
            if (wickConditions.size() > 0){
                root.setAttribute("useWicksConditions", String.valueOf(candle.isUseWickConditions()));
            }
            for (ColorCondition condition : (Iterable<ColorCondition>) wickConditions) {
                XmlNode child = new XmlNode("condition");
                child.setAttribute("target", "wicks");
                Color color = condition.getColor();
                child.setAttribute("color", String.valueOf(color.getRGB()));
                child.setAttribute("id", condition.getName());
                child.setAttribute("name", condition.getId());
                if (condition.isDefault()) {
                    child.setAttribute("isDefault", String.valueOf(condition.isDefault()));
                }
                root.addChild(child);
            }
        }
        
        // ColorChart writes no enable flag; its conditions are written unconditionally, and
        // fromElement reads them back without one.
        if (style instanceof ColorChartSettings) {
            ColorChartSettings chart = (ColorChartSettings)style;
            root.setAttribute("type", "ColorChart");
            for (ColorCondition condition : (Iterable<ColorCondition>) chart.getConditions()) {
                XmlNode child = new XmlNode("condition");
                Color color = condition.getColor();
                child.setAttribute("color", String.valueOf(color.getRGB()));
                child.setAttribute("id", condition.getName());
                child.setAttribute("name", condition.getId());
                if (condition.isDefault()) {
                    child.setAttribute("isDefault", String.valueOf(condition.isDefault()));
                }
                root.addChild(child);
            }
        }
        // TradeSignal has no conditions; all five settings are attributes, and fromElement needs
        // the three color attributes to be present.
        if (style instanceof TradeSignalSettings) {
            TradeSignalSettings tss = (TradeSignalSettings)style;
            root.setAttribute("type", "TradeSignal");
            root.setAttribute("buyColor", String.valueOf(tss.getBuyColor().getRGB()));
            root.setAttribute("sellColor", String.valueOf(tss.getSellColor().getRGB()));
            root.setAttribute("currentColor", String.valueOf(tss.getCurrentColor().getRGB()));
            root.setAttribute("showBuySellLabels", String.valueOf(tss.isShowBuySellLabels()));
            root.setAttribute("showIndicatorName", String.valueOf(tss.isShowIndicatorName()));
        }
        
        return root;
    }
    
    // Plural type names are read from "container"/"constrains" children, singular ones from attributes and condition children.
    public static IndicatorStyle fromElement(XmlNode root) {
        // Every branch assumes a "type" attribute. Only exact, case-sensitive matches select a
        // branch, so "Line" and "Lines" take different paths, and an unrecognized value falls
        // through to the null return.
        String type = root.getAttribute("type");
        if (type.equals("Lines")) {
            LineProperties line = new LineProperties();
            // Plural formats name the flag "useConstrains"; when absent it parses as false.
            line.setUseColorConditions(Boolean.parseBoolean(root.getAttribute("useConstrains")));
            // Unlike "constrains", the "container" child is used without a null check, so plural
            // formats must include it.
            XmlNode container = root.getChild("container");
            // Each container child is compared against every known setting name. Names that match
            // none are skipped, and when a name repeats, the last occurrence wins.
            for (XmlNode child : (Vector<XmlNode>) container.getChildren()) {
                String name = child.getAttribute("name");
                if (name.equals("Line Width")) {
                    // Numeric settings come from the "value" attribute; Integer.parseInt throws
                    // NumberFormatException if it is missing or not an integer.
                    line.setThickness(Integer.parseInt(child.getAttribute("value")));
                }
                if (name.equals("Line Color")) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("value")));
                    line.setColor(color);
                }
                if (name.equals("Line Style")) {
                    // Line Style is read from the node's text, not its value attribute. Only the
                    // exact text "Interrupted" selects INTERRUPTED; anything else, including
                    // "interrupted", stays CONTINUOUS, which is the reverse fallback of the
                    // singular Line branch.
                    String style = child.getValue();
                    LineStyle value = LineStyle.CONTINUOUS;
                    if (style.equals("Interrupted")){
                        value = LineStyle.INTERRUPTED;
                    }
                    line.setStyle(value);
                }
            }
            XmlNode constrains = root.getChild("constrains");
            // Without a constrains node the style keeps whatever condition list its constructor
            // set up.
            if (constrains != null) {
                ObjectList colors = new ObjectList();
                for(XmlNode child : (Vector<XmlNode>) constrains.getChildren()) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("color")));
                    // Plural formats store each condition's id and name under "variableId" and
                    // "variableName" rather than "id" and "name".
                    String id = child.getAttribute("variableId");
                    String name = child.getAttribute("variableName");
                    boolean isDefault = Boolean.parseBoolean(child.getAttribute("isDefault"));
                    colors.add(new ColorCondition(id, name, color, isDefault));
                }
                line.setColors(colors.getView());
            }
            return line;
        }
        
        if (type.equals("Sticks")) {
            StickSettings stick = new StickSettings();
            stick.setUseColorConditions(Boolean.parseBoolean(root.getAttribute("useConstrains")));
            XmlNode container = root.getChild("container");
            for (XmlNode child : (Vector<XmlNode>) container.getChildren()) {
                String name = child.getAttribute("name");
                if (name.equals("Stick Level")) {
                    // The level is parsed as a double, so fractional values such as "0.5" are
                    // accepted.
                    stick.setLevel(Double.parseDouble(child.getAttribute("value")));
                }
                if (name.equals("Stick Color")) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("value")));
                    stick.setColor(color);
                }
            }
            XmlNode constrains = root.getChild("constrains");
            if (constrains != null) {
                ObjectList conditions = new ObjectList();
                for(XmlNode child : (Vector<XmlNode>) constrains.getChildren()) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("color")));
                    String id = child.getAttribute("variableId");
                    String name = child.getAttribute("variableName");
                    boolean isDefault = Boolean.parseBoolean(child.getAttribute("isDefault"));
                    conditions.add(new ColorCondition(id, name, color, isDefault));
                }
                stick.setColorConditions(conditions.getView());
            }
            return stick;
        }
        
        if (type.equals("Points")) {
            PointProperties point = new PointProperties();
            point.setUseColorConditions(Boolean.parseBoolean(root.getAttribute("useConstrains")));
            XmlNode container = root.getChild("container");
            for (XmlNode child : (Vector<XmlNode>) container.getChildren()) {
                String name = child.getAttribute("name");
                if (name.equals("Point Color")) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("value")));
                    point.setColor(color);
                }
            }
            XmlNode constrains = root.getChild("constrains");
            if (constrains != null) {
                ObjectList colors = new ObjectList();
                for(XmlNode child : (Vector<XmlNode>) constrains.getChildren()) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("color")));
                    String id = child.getAttribute("variableId");
                    String name = child.getAttribute("variableName");
                    boolean isDefault = Boolean.parseBoolean(child.getAttribute("isDefault"));
                    colors.add(new ColorCondition(id, name, color, isDefault));
                }
                point.setColors(colors.getView());
            }
            return point;
        }
        
        if (type.equals("Candles")) {
            CandleProperties candle = new CandleProperties();
            // Body and wick flags are read separately, under the plural names
            // "useCandleConstrains" and "useWicksConstrains".
            boolean useCandleConstrains = Boolean.parseBoolean(root.getAttribute("useCandleConstrains"));
            boolean useWicksConstrains = Boolean.parseBoolean(root.getAttribute("useWicksConstrains"));
            candle.setUseBodyConditions(useCandleConstrains);
            candle.setUseWickConditions(useWicksConstrains);
            XmlNode container = root.getChild("container");
            for (XmlNode child : (Vector<XmlNode>) container.getChildren()) {
                String name = child.getAttribute("name");
                
                if (name.equals("High Candle Color")) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("value")));
                    candle.setUpColor(color);
                }
                
                if (name.equals("Low Candle Color")) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("value")));
                    candle.setDownColor(color);
                }
                
                if (name.equals("Wicks Color")) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("value")));
                    candle.setWickColor(color);
                }
                
                if (name.equals("Enable Wicks Color")) {
                    boolean choice = Boolean.parseBoolean(child.getAttribute("value"));
                    candle.setWicksEnabled(choice);
                }
                
                if (name.equals("Candle Size")) {
                    String value = child.getValue();
                    // Only the exact text "Large" gives LARGE; any other text, including "large",
                    // gives SMALL.
                    CandleSize size = value.equals("Large") ? CandleSize.LARGE : CandleSize.SMALL;
                    candle.setSize(size);
                }
                
            }
            // Candles may carry several "constrains" nodes, so root children are scanned by
            // element code instead of through getChild, and each node's "id" attribute picks the
            // target list.
            for (XmlNode child : (Vector<XmlNode>) root.getChildren()) {
                if (!child.getCode().equals("constrains")) continue;
                String type2 = child.getAttribute("id");
                ObjectList conditions = new ObjectList();
                for (XmlNode child1 : (Vector<XmlNode>) child.getChildren()) {
                    Color color = new Color(Integer.parseInt(child1.getAttribute("color")));
                    String id = child1.getAttribute("variableId");
                    String name = child1.getAttribute("variableName");
                    boolean isDefault = Boolean.parseBoolean(child1.getAttribute("isDefault"));
                    conditions.add(new ColorCondition(id, name, color, isDefault));
                }
                
                // Ids other than "Candle Color" and "Wicks Color" are parsed and then dropped; a
                // second node with the same id replaces the list set by the first.
                if (type2.equals("Candle Color")) {
                    candle.setBodyConditions(conditions.getView());
                }
                
                if (type2.equals("Wicks Color")) {
                    candle.setWickConditions(conditions.getView());
                }
                
            }
            return candle;
        }
        
        // The plural chart type is "Chart", not "ColorChart", and it carries no enable flag.
        if (type.equals("Chart")) {
            ColorChartSettings chart = new ColorChartSettings();
            XmlNode constrains = root.getChild("constrains");
            if (constrains != null) {
                ObjectList conditions = new ObjectList();
                for (XmlNode child : (Vector<XmlNode>) constrains.getChildren()) {
                    Color color = new Color(Integer.parseInt(child.getAttribute("color")));
                    String id = child.getAttribute("variableId");
                    String name = child.getAttribute("variableName");
                    boolean isDefault = Boolean.parseBoolean(child.getAttribute("isDefault"));
                    conditions.add(new ColorCondition(id, name, color, isDefault));
                }
                chart.setConditions(conditions.getView());
            }
            return chart;
        }
        
        // Singular branches read scalar settings from attributes. Each one is optional, and when
        // it is absent the constructor's value is kept.
        if (type.equals("Line")){
            LineProperties line = new LineProperties();
            String thickness = root.getAttribute("thickness");
            if (thickness != null) {
                line.setThickness(Integer.parseInt(thickness));
            }
            
            String style = root.getAttribute("style");
            if (style != null) {
                // Matching is case-insensitive, and every value other than "continuous" becomes
                // INTERRUPTED, so "dashed" also yields INTERRUPTED.
                line.setStyle(style.equalsIgnoreCase("continuous") ? LineStyle.CONTINUOUS : LineStyle.INTERRUPTED);
            }
            
            String color = root.getAttribute("color");
            if (color != null)  {
                line.setColor(new Color(Integer.parseInt(color)));
            }
            
            line.setUseColorConditions(Boolean.parseBoolean(root.getAttribute("useConditions")));
            
            ObjectList conditions = new ObjectList();
            
            // Every child of root is taken as a condition, whatever its element name. Each child
            // must carry a numeric "color" attribute, or Integer.parseInt throws.
            for(XmlNode condition : (Vector<XmlNode>) root.getChildren()) {
                String id = condition.getAttribute("id");
                String name = condition.getAttribute("name");
                String rgb = condition.getAttribute("color");
                boolean isDefault = Boolean.parseBoolean(condition.getAttribute("isDefault"));
                Color color2 = new Color(Integer.parseInt(rgb));
                conditions.add(new ColorCondition(id, name, color2, isDefault));
            }
            // The list is always set, even when empty, replacing whatever list the constructor
            // created.
            line.setColors(conditions.getView());
            return line;
        }
        
        if (type.equals("Stick")) {
            StickSettings stick = new StickSettings();
            String level =  root.getAttribute("level");
            if (level != null) {
                stick.setLevel(Double.parseDouble(level));
            }
            
            String color = root.getAttribute("color");
            if (color != null) {
                stick.setColor(new Color(Integer.parseInt(color)));
            }
            
            stick.setUseColorConditions(Boolean.parseBoolean(root.getAttribute("useConditions")));
            
            ObjectList conditions = new ObjectList();
            for (XmlNode node : (Vector<XmlNode>) root.getChildren()) {
                String id = node.getAttribute("id");
                String name = node.getAttribute("name");
                String rgb = node.getAttribute("color");
                boolean isDefault = Boolean.parseBoolean(node.getAttribute("isDefault"));
                Color color2 = new Color(Integer.parseInt(rgb));
                conditions.add(new ColorCondition(id, name, color2, isDefault));
            }
            stick.setColorConditions(conditions.getView());
            
            return stick;
        }
        
        if (type.equals("Point")) {
            PointProperties point = new PointProperties();
            String color = root.getAttribute("color");
            if (color != null) {
                point.setColor(new Color(Integer.parseInt(color)));
            }
            
            point.setUseColorConditions(Boolean.parseBoolean(root.getAttribute("useConditions")));
            ObjectList conditions = new ObjectList();
            
            for (XmlNode node : (Vector<XmlNode>) root.getChildren()) {
                String id = node.getAttribute("id");
                String name = node.getAttribute("name");
                String rgb = node.getAttribute("color");
                boolean isDefault = Boolean.parseBoolean(node.getAttribute("isDefault"));
                Color color2 = new Color(Integer.parseInt(rgb));
                conditions.add(new ColorCondition(id, name, color2, isDefault));
            }
            point.setColors(conditions.getView());
            return point;
        }
        
        if (type.equals("Candle")) {
            CandleProperties candle = new CandleProperties();
            String value = root.getAttribute("style");
            if (value != null) {
                // Case-insensitive: "Large" and "LARGE" both give LARGE, anything else SMALL.
                candle.setSize(value.equalsIgnoreCase("large") ? CandleSize.LARGE : CandleSize.SMALL);
            }
            
            String color = root.getAttribute("highColor");
            if (color != null) {
                candle.setUpColor(new Color(Integer.parseInt(color)));
            }
            
            color = root.getAttribute("lowColor");
            if (color != null) {
                candle.setDownColor(new Color(Integer.parseInt(color)));
            }
            
            color = root.getAttribute("wicksColor");
            if (color != null) {
                candle.setWickColor(new Color(Integer.parseInt(color)));
            }
            
            // Missing boolean attributes parse as false, so wicks stay disabled unless "useWicks"
            // reads "true" in any letter case.
            candle.setWicksEnabled(Boolean.parseBoolean(root.getAttribute("useWicks")));
            
            candle.setUseBodyConditions(Boolean.parseBoolean(root.getAttribute("useCandleConditions")));
            candle.setUseWickConditions(Boolean.parseBoolean(root.getAttribute("useWicksConditions")));
            
            ObjectList colorsBody = new ObjectList();
            ObjectList colorsWick = new ObjectList();
            
            // One pass splits the children. Target "wicks" in any case goes to the wick list;
            // "candle", any other value or no target goes to the body list. Example: children with
            // targets candle, wicks and none give two body conditions and one wick condition.
            for(XmlNode node : (Vector<XmlNode>) root.getChildren()) {
                String id = node.getAttribute("id");
                String name = node.getAttribute("name");
                String rgb = node.getAttribute("color");
                String target = node.getAttribute("target");
                boolean isDefault = Boolean.parseBoolean(node.getAttribute("isDefault"));
                Color color2 = new Color(Integer.parseInt(rgb));
                if (target != null && target.equalsIgnoreCase("wicks")) {
                    colorsWick.add(new ColorCondition(id, name, color2, isDefault));
                } else {
                    colorsBody.add(new ColorCondition(id, name, color2, isDefault));
                }
            }
            candle.setBodyConditions(colorsBody.getView());
            candle.setWickConditions(colorsWick.getView());
            return candle;
        }
        if (type.equals("ColorChart")) {
            ColorChartSettings ccs = new ColorChartSettings();
            ObjectList conditions = new ObjectList();
            for (XmlNode node : (Vector<XmlNode>) root.getChildren()) {
                String id = node.getAttribute("id");
                String name = node.getAttribute("name");
                String rgb = node.getAttribute("color");
                boolean isDefault = Boolean.parseBoolean(node.getAttribute("isDefault"));
                Color color2 = new Color(Integer.parseInt(rgb));
                conditions.add(new ColorCondition(id, name, color2, isDefault));
            }
            ccs.setConditions(conditions.getView());
            return ccs;
        }
        
        if (type.equals("TradeSignal")) {
            TradeSignalSettings tss = new TradeSignalSettings();
            // Unlike the other singular branches, these colors have no null guard; a missing
            // attribute makes Integer.parseInt throw NumberFormatException.
            tss.setBuyColor(new Color(Integer.parseInt(root.getAttribute("buyColor"))));
            tss.setSellColor(new Color(Integer.parseInt(root.getAttribute("sellColor"))));
            tss.setCurrentColor(new Color(Integer.parseInt(root.getAttribute("currentColor"))));
            tss.setShowBuySellLabels(Boolean.parseBoolean(root.getAttribute("showBuySellLabels")));
            tss.setShowIndicatorName(Boolean.parseBoolean(root.getAttribute("showIndicatorName")));
            return tss;
        }
        
        // Unknown type names return null, so callers must handle a null style.
        return null;
    }
    
}
