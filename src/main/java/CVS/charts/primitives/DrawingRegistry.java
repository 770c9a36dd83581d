/*
 * Keeps one shared catalogue of chart drawing tools, each identified by a display key such as
 * "Ray" or "Gann Box". The key strings are used in four places that must stay in step: the
 * constructor lists them, createDrawing turns a key into a new primitive, getDrawingName turns a
 * primitive back into a key through instanceof tests, and getIcon turns a key and a size flag into
 * an icon loaded through IconLoader. Callers get the single instance from getInstance. To add a
 * tool, add its key in the constructor and a branch for it in each of the three lookup methods.
 */
package CVS.charts.primitives;

import CVS.IconLoader;
import CVS.chart.options.ChartOptions;
import CVS.chart.gann.AbcdPatternChart;
import CVS.chart.gann.AbstractPrimitive;
import CVS.chart.gann.AndrewsPitchfork;
import CVS.chart.gann.AngleLine;
import CVS.chart.gann.ArcTool;
import CVS.chart.gann.ChannelDrawing;
import CVS.chart.gann.CircleDrawing;
import CVS.chart.gann.CrossLine;
import CVS.chart.gann.CyclicArcShape;
import CVS.chart.gann.CyclicLeveledArcs;
import CVS.chart.gann.CyclicLinesTool;
import CVS.chart.gann.DateAndPriceRangeTool;
import CVS.chart.gann.DateRangeTool;
import CVS.chart.gann.DisjointChannelTool;
import CVS.chart.gann.ElliottImpulseWave;
import CVS.chart.gann.EllipseTool;
import CVS.chart.gann.ExtendedLine;
import CVS.chart.gann.ExtendedLineTool;
import CVS.chart.gann.FibonacciArc;
import CVS.chart.gann.FibonacciFan;
import CVS.chart.gann.FibonacciTool;
import CVS.chart.gann.FibonacciTool2;
import CVS.chart.gann.GannBox;
import CVS.chart.gann.GannFanTool;
import CVS.chart.gann.GannRetracement;
import CVS.chart.gann.HorizontalRayPrimitive;
import CVS.chart.gann.InfoLinePrimitive;
import CVS.chart.gann.LabelPrimitive;
import CVS.chart.gann.LineExtension;
import CVS.chart.gann.LineExtensionSet;
import CVS.chart.gann.LineTool;
import CVS.chart.gann.LongPositionPrimitive;
import CVS.chart.gann.PLCalculator;
import CVS.chart.gann.PathTool;
import CVS.chart.gann.PenTool;
import CVS.chart.gann.PitchfanTool;
import CVS.chart.gann.PointerTool;
import CVS.chart.gann.PolylineShape;
import CVS.chart.gann.PriceRange;
import CVS.chart.gann.RectangleTool;
import CVS.chart.gann.RegressionTrendLine;
import CVS.chart.gann.RotatedRectangle;
import CVS.chart.gann.SafeLineExtension;
import CVS.chart.gann.ShortPosition;
import CVS.chart.gann.SpeedResistanceArc;
import CVS.chart.gann.SpeedResistanceFan;
import CVS.chart.gann.SupportResistanceLine;
import CVS.chart.gann.SwingRetracementTool;
import CVS.chart.gann.ThreePointSector;
import CVS.chart.gann.TrendFibTime;
import CVS.chart.gann.TrendLinePrimitive;
import CVS.chart.gann.TrendLineStudy;
import CVS.chart.gann.TriangleDrawing;
import CVS.chart.gann.TwoPointLineTool;
import CVS.chart.gann.VerticalLineDrawing;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Lazily created singleton whose only state is the ordered list of tool keys. The key list is
 * filled once in the private constructor and is not modified afterwards by any method here.
 */
public class DrawingRegistry {
    /**
     * Holds the lazily built instance. It stays null until the first getInstance call.
     */
    private static DrawingRegistry instance = null;
    /**
     * Raw Vector of String keys in menu order, read only through getNames. Each key here also has
     * a branch in createDrawing and in getIcon, and every string returned by getDrawingName is one
     * of these keys.
     */
    private Vector names;

    /**
     * Double-checked creation: the outer null test avoids taking the class lock once the instance
     * exists, and the inner test stops a second thread that was waiting on the lock from building
     * another registry.
     */
    public static DrawingRegistry getInstance() {
        if (instance == null) {
            // The lock is the Class object, so no registry needs to exist before the lock can be
            // taken.
            synchronized (DrawingRegistry.class) {
                if (instance == null) {
                    instance = new DrawingRegistry();
                }
            }
        }
        // Every call after the first returns the same object, so the key list is shared by all
        // callers.
        return instance;
    }

    /**
     * Private, so the only way to obtain a registry is getInstance. The insertion order below is
     * the order in which getNames yields the keys.
     */
    private DrawingRegistry() {
        // 21 is only the initial capacity. Vector grows on its own as the 51 keys below are added,
        // so the number puts no limit on the list.
        names = new Vector(21);
        // Each string is an exact, case-sensitive key. For example, "Fibonacci fan" and "Fibonacci
        // Fan" would not match each other in createDrawing or getIcon.
        names.addElement("Line");
        names.addElement("P&L Calculator");
        names.addElement("ChannelV2");
        names.addElement("Fibonacci");

        names.addElement("Trend Line");

        names.addElement("Trend Angle");
        names.addElement("Info Line");
        names.addElement("Label");

        names.addElement("Pointer");
        names.addElement("Fibonacci Levels");
        names.addElement("Fibonacci extensions");
        names.addElement("Andrew Pitchfork");

        names.addElement("Ellipse");
        names.addElement("Fibonacci fan");
        names.addElement("Fibonacci arc");

        names.addElement("Cyclic arc");
        names.addElement("Gann fan");
        names.addElement("Gann Retracement");
        names.addElement("Gann Box");
        names.addElement("Rectangle");
        names.addElement("Speed resistance fan");
        names.addElement("Speed resistance arc");
        names.addElement("Peak And Trough");
        names.addElement("Cyclic Leveled Arcs");
        names.addElement("Horizontal Ray");
        // "Horizontal Ray" and "Ray" are separate keys. Matching uses equals on the whole string,
        // so the shorter key never matches the longer one.
        names.addElement("Ray");
        names.addElement("Extended");
        names.addElement("Disjoint Channel");
        names.addElement("Flat Top/Bottom");
        names.addElement("Arrow");
        names.addElement("Regression Trend");
        names.addElement("Vertical Line");
        names.addElement("Cross Line");
        names.addElement("Pen Primitive");
        names.addElement("Long Position Primitive");
        names.addElement("Short Position Primitive");
        names.addElement("Circle Primitive");
        names.addElement("Arc Primitive");
        names.addElement("Triangle Primitive");
        names.addElement("Date Range Primitive");
        names.addElement("Price Range Primitive");
        names.addElement("Date and Price Range Primitive");
        names.addElement("Trend-Based Fib Time Primitive");
        names.addElement("Cyclic Lines Primitive");
        names.addElement("Path Primitive");
        names.addElement("Rotated Rectangle Primitive");
        names.addElement("ABCD Pattern Primitive");
        names.addElement("Polyline Primitive");
        names.addElement("Pitchfan Primitive");
        names.addElement("Projection Primitive");
        // Last key added, so it is the last element that getNames returns.
        names.addElement("Elliot Impulse Wave Primitive");
    }

    /**
     * Create the actual primitive for this drawing tool and return it.
     */
    protected AbstractPrimitive createDrawing(String name, String type, ChartContainer pane) {
        // A null name or type skips every branch and falls through to the final return null. No
        // exception is raised for either.
        if (name != null && type != null) {
            // Stays null when type matches none of the keys below, and that null is what the
            // visibility step tests for.
            AbstractPrimitive drawing = null;

            // Each branch compares the whole type string with equals and passes the same name and
            // pane to the chosen constructor. At most one branch runs, so the order of the
            // branches does not change the result.
            if (type.equals("Line")) {
                drawing = new LineExtension(name, pane);
            } else if (type.equals("Trend Angle")) {
                drawing = new AngleLine(name, pane);
            } else if (type.equals("Info Line")) {
                drawing = new InfoLinePrimitive(name, pane);
            } else if (type.equals("P&L Calculator")) {
                drawing = new PLCalculator(name, pane);
            } else if (type.equals("ChannelV2")) {
                drawing = new LineExtensionSet(name, pane);
            } else if (type.equals("Fibonacci")) {
                drawing = new FibonacciTool2(name, pane);
            } else if (type.equals("Fibonacci Levels")) {
                drawing = new FibonacciTool(name, pane);
            } else if (type.equals("Fibonacci extensions")) {
                drawing = new SwingRetracementTool(name, pane);
            } else if (type.equals("Trend Line")) {
                drawing = new SupportResistanceLine(name, pane);
            } else if (type.equals("Label")) {
                drawing = new LabelPrimitive(name, pane);
            } else if (type.equals("Pointer")) {
                drawing = new PointerTool(name, pane);
            } else if (type.equals("Andrew Pitchfork")) {
                // The "Andrew Pitchfork" key builds an ExtendedLine here. getDrawingName answers
                // "Andrew Pitchfork" only for an AndrewsPitchfork, so keep both methods in view
                // when editing this key.
                drawing = new ExtendedLine(name, pane);
            } else if (type.equals("Fibonacci fan")) {
                drawing = new FibonacciFan(name, pane);
            } else if (type.equals("Gann fan")) {
                drawing = new GannFanTool(name, pane);
            } else if (type.equals("Gann Retracement")) {
                drawing = new GannRetracement(name, pane);
            } else if (type.equals("Gann Box")) {
                drawing = new GannBox(name, pane);
            } else if (type.equals("Speed resistance fan")) {
                drawing = new SpeedResistanceFan(name, pane);
            } else if (type.equals("Speed resistance arc")) {
                drawing = new SpeedResistanceArc(name, pane);
            } else if (type.equals("Ellipse")) {
                drawing = new EllipseTool(name, pane);
            } else if (type.equals("Rectangle")) {
                drawing = new RectangleTool(name, pane);
            } else if (type.equals("Fibonacci arc")) {
                drawing = new FibonacciArc(name, pane);
            } else if (type.equals("Cyclic arc")) {
                drawing = new CyclicArcShape(name, pane);
            } else if (type.equals("Peak And Trough")) {
                drawing = new TrendLineStudy(name, pane);
            } else if (type.equals("Cyclic Leveled Arcs")) {
                drawing = new CyclicLeveledArcs(name, pane);
            } else if (type.equals("Horizontal Ray")) {
                drawing = new HorizontalRayPrimitive(name, pane);
            } else if (type.equals("Ray")) {
                // The "Ray" key builds a SafeLineExtension, and "Line" (above) builds a
                // LineExtension.
                drawing = new SafeLineExtension(name, pane);
            } else if (type.equals("Extended")) {
                drawing = new ExtendedLineTool(name, pane);
            } else if (type.equals("Disjoint Channel")) {
                drawing = new DisjointChannelTool(name, pane);
            } else if (type.equals("Flat Top/Bottom")) {
                drawing = new TwoPointLineTool(name, pane);
            } else if (type.equals("Arrow")) {
                drawing = new LineTool(name, pane);
            } else if (type.equals("Regression Trend")) {
                drawing = new RegressionTrendLine(name, pane);
            } else if (type.equals("Vertical Line")) {
                drawing = new VerticalLineDrawing(name, pane);
            } else if (type.equals("Cross Line")) {
                drawing = new CrossLine(name, pane);
            } else if (type.equals("Pen Primitive")) {
                drawing = new PenTool(name, pane);
            } else if (type.equals("Long Position Primitive")) {
                drawing = new LongPositionPrimitive(name, pane);
            } else if (type.equals("Short Position Primitive")) {
                drawing = new ShortPosition(name, pane);
            } else if (type.equals("Circle Primitive")) {
                drawing = new CircleDrawing(name, pane);
            } else if (type.equals("Cyclic Lines Primitive")) {
                drawing = new CyclicLinesTool(name, pane);
            } else if (type.equals("Path Primitive")) {
                drawing = new PathTool(name, pane);
            } else if (type.equals("ABCD Pattern Primitive")) {
                drawing = new AbcdPatternChart(name, pane);
            } else if (type.equals("Pitchfan Primitive")) {
                drawing = new PitchfanTool(name, pane);
            } else if (type.equals("Arc Primitive")) {
                drawing = new ArcTool(name, pane);
            } else if (type.equals("Triangle Primitive")) {
                drawing = new TriangleDrawing(name, pane);
            } else if (type.equals("Date Range Primitive")) {
                drawing = new DateRangeTool(name, pane);
            } else if (type.equals("Price Range Primitive")) {
                drawing = new PriceRange(name, pane);
            } else if (type.equals("Date and Price Range Primitive")) {
                drawing = new DateAndPriceRangeTool(name, pane);
            } else if (type.equals("Trend-Based Fib Time Primitive")) {
                drawing = new TrendFibTime(name, pane);
            } else if (type.equals("Rotated Rectangle Primitive")) {
                drawing = new RotatedRectangle(name, pane);
            } else if (type.equals("Polyline Primitive")) {
                drawing = new PolylineShape(name, pane);
            } else if (type.equals("Projection Primitive")) {
                // The key "Projection Primitive" builds a ThreePointSector, so the key text does
                // not match the class name. getDrawingName maps ThreePointSector back to the same
                // key.
                drawing = new ThreePointSector(name, pane);
            } else if (type.equals("Elliot Impulse Wave Primitive")) {
                drawing = new ElliottImpulseWave(name, pane);
            }

            // An unknown type leaves drawing null, so no options lookup runs and the method
            // returns null at the end.
            if (drawing != null) {
                // The flag stays true unless the type appears in the configured list.
                boolean hidden = true;
                // The enabled-tool keys come from ChartOptions on every call, so a change to that
                // list affects drawings made after it. Each element is cast to String and compared
                // with equals against type.
                ArrayList list = ChartOptions.getEnabledToolKeys();
                // Linear scan that stops at the first equal entry. For example, with the list
                // ["Line", "Ray"] and type "Ray", i = 0 does not match, i = 1 matches, and the
                // flag becomes false. With type "Gann Box", both checks fail and the flag stays
                // true. An empty list also leaves the flag true.
                for (int i = 0; i < list.size(); i++) {
                    if (((String) list.get(i)).equals(type)) {
                        hidden = false;
                        break;
                    }
                }
                // The flag computed above is passed straight to setVisible, so a type found in the
                // enabled list gets setVisible(false) and any other type gets setVisible(true).
                drawing.setVisible(hidden);
                
                // A fresh primitive is returned on each call. No reference is kept in the
                // registry, so the caller owns it.
                return drawing;
            }
        }
        // Reached when name or type is null or when type matches no branch.
        return null;
    }

    /**
     * Reverse lookup from a primitive to its key, done with an instanceof chain in which the first
     * true test wins. If two of the listed classes share a hierarchy, the subtype must be tested
     * before its supertype, or the subtype would get the supertype's key. A null primitive fails
     * every instanceof test and yields null.
     */
    public String getDrawingName(AbstractPrimitive primitive) {
        // Stays null when primitive is an instance of none of the listed classes, and the caller
        // receives that null.
        String name = null;
        
        // RegressionTrendLine, LineTool, TwoPointLineTool and the other line-like classes are
        // tested before TrendLinePrimitive, which answers "Line". Moving the TrendLinePrimitive
        // test earlier would change the key returned for any of those classes that extend it.
        if (primitive instanceof RegressionTrendLine) {
            name = "Regression Trend";
        } else if (primitive instanceof LineTool) {
            name = "Arrow";
        } else if (primitive instanceof TwoPointLineTool) {
            name = "Flat Top/Bottom";
        } else if (primitive instanceof DisjointChannelTool) {
            name = "Disjoint Channel";
        } else if (primitive instanceof InfoLinePrimitive) {
            name = "Info Line";
        } else if (primitive instanceof AngleLine) {
            name = "Trend Angle";
        } else if (primitive instanceof ExtendedLineTool) {
            name = "Extended";
        } else if (primitive instanceof SafeLineExtension) {
            name = "Ray";
        } else if (primitive instanceof HorizontalRayPrimitive) {
            name = "Horizontal Ray";
        } else if (primitive instanceof VerticalLineDrawing) {
            name = "Vertical Line";
        } else if (primitive instanceof CrossLine) {
            name = "Cross Line";
        } else if (primitive instanceof TrendLinePrimitive) {
            // TrendLinePrimitive is the only class tested here that is not built by createDrawing,
            // which creates a LineExtension for "Line". Any primitive of a class derived from
            // TrendLinePrimitive that reaches this point gets "Line".
            name = "Line";
        } else if (primitive instanceof PLCalculator) {
            // ChannelDrawing is tested here, while createDrawing builds a LineExtensionSet for
            // "ChannelV2". A LineExtensionSet is named "ChannelV2" only if it passes this test and
            // none of the earlier ones.
            name = "P&L Calculator";
        } else if (primitive instanceof ChannelDrawing) {
            name = "ChannelV2";
        } else if (primitive instanceof FibonacciTool2) {
            name = "Fibonacci";
        } else if (primitive instanceof FibonacciTool) {
            name = "Fibonacci Levels";
        } else if (primitive instanceof SwingRetracementTool) {
            name = "Fibonacci extensions";
        } else if (primitive instanceof SupportResistanceLine) {
            name = "Trend Line";
        } else if (primitive instanceof LabelPrimitive) {
            name = "Label";
        } else if (primitive instanceof PointerTool) {
            name = "Pointer";
        } else if (primitive instanceof AndrewsPitchfork) {
            // The test is for AndrewsPitchfork, not for the ExtendedLine that createDrawing builds
            // for this key.
            name = "Andrew Pitchfork";
        } else if (primitive instanceof FibonacciFan) {
            name = "Fibonacci fan";
        } else if (primitive instanceof GannFanTool) {
            name = "Gann fan";
        } else if (primitive instanceof GannRetracement) {
            name = "Gann Retracement";
        } else if (primitive instanceof GannBox) {
            name = "Gann Box";
        } else if (primitive instanceof SpeedResistanceFan) {
            name = "Speed resistance fan";
        } else if (primitive instanceof SpeedResistanceArc) {
            name = "Speed resistance arc";
        } else if (primitive instanceof EllipseTool) {
            name = "Ellipse";
        } else if (primitive instanceof RectangleTool) {
            name = "Rectangle";
        } else if (primitive instanceof FibonacciArc) {
            name = "Fibonacci arc";
        } else if (primitive instanceof CyclicArcShape) {
            name = "Cyclic arc";
        } else if (primitive instanceof TrendLineStudy) {
            name = "Peak And Trough";
        } else if (primitive instanceof CyclicLeveledArcs) {
            name = "Cyclic Leveled Arcs";
        } else if (primitive instanceof PenTool) {
            name = "Pen Primitive";
        } else if (primitive instanceof LongPositionPrimitive) {
            name = "Long Position Primitive";
        } else if (primitive instanceof ShortPosition) {
            name = "Short Position Primitive";
        } else if (primitive instanceof CircleDrawing) {
            name = "Circle Primitive";
        } else if (primitive instanceof CyclicLinesTool) {
            name = "Cyclic Lines Primitive";
        } else if (primitive instanceof ElliottImpulseWave) {
            // ElliottImpulseWave is tested before PathTool, ABCD and the other multi-point tools,
            // so it takes precedence if it shares a supertype with them.
            name = "Elliot Impulse Wave Primitive";
        } else if (primitive instanceof PathTool) {
            name = "Path Primitive";
        } else if (primitive instanceof AbcdPatternChart) {
            name = "ABCD Pattern Primitive";
        } else if (primitive instanceof PitchfanTool) {
            name = "Pitchfan Primitive";
        } else if (primitive instanceof ArcTool) {
            name = "Arc Primitive";
        } else if (primitive instanceof TriangleDrawing) {
            name = "Triangle Primitive";
        } else if (primitive instanceof DateRangeTool) {
            name = "Date Range Primitive";
        } else if (primitive instanceof PriceRange) {
            name = "Price Range Primitive";
        } else if (primitive instanceof DateAndPriceRangeTool) {
            name = "Date and Price Range Primitive";
        } else if (primitive instanceof TrendFibTime) {
            name = "Trend-Based Fib Time Primitive";
        } else if (primitive instanceof RotatedRectangle) {
            name = "Rotated Rectangle Primitive";
        } else if (primitive instanceof PolylineShape) {
            name = "Polyline Primitive";
        } else if (primitive instanceof ThreePointSector) {
            // ThreePointSector is tested last, so it is reached only after every earlier test has
            // failed.
            name = "Projection Primitive";
        }
        // The result is one of the keys from the constructor list, or null.
        return name;
    }

    /**
     * Package-private view over the live key Vector. Each call returns a new Enumeration that
     * starts at the first key and yields the keys in insertion order.
     */
    Enumeration getNames() {
        // Because the Vector is filled only in the constructor, enumerating it while other calls
        // run sees a fixed set of 51 keys.
        return names.elements();
    }

    /**
     * Maps a key to one of two icon resources: small selects the compact variant and false selects
     * the large one. name must be non-null, because the first equals call is made on it. An
     * unknown key returns null without calling IconLoader.
     */
    public ImageIcon getIcon(String name, boolean small) {
        // Stays null when name matches no branch. For a key that does match, the result is
        // whatever IconLoader.loadIcon returns for the chosen resource key.
        ImageIcon icon = null;

        // The resource keys passed to IconLoader are separate strings from the tool keys. For
        // example, tool "Line" loads "Trend Line Small" or "Drawing Trend Line Large", so renaming
        // a tool key does not rename its icon resource.
        if (name.equals("Line")) {
            // The same if/else on small repeats in every branch, so exactly one loadIcon call runs
            // per matched key.
            if (small) {
                icon = IconLoader.loadIcon("Trend Line Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Trend Line Large");
            }
        } else if (name.equals("P&L Calculator")) {
            if (small) {
                icon = IconLoader.loadIcon("P&L Calculator Line");
            } else {
                icon = IconLoader.loadIcon("P&L Calculator Line large");
            }
        } else if (name.equals("ChannelV2")) {
            if (small) {
                icon = IconLoader.loadIcon("Channel");
            } else {
                icon = IconLoader.loadIcon("Channel large");
            }
        } else if (name.equals("Fibonacci")) {
            if (small) {
                icon = IconLoader.loadIcon("Fibonacci Retracement");
            } else {
                icon = IconLoader.loadIcon("Fibonacci Retracement Large");
            }
        } else if (name.equals("Fibonacci Levels")) {
            if (small) {
                icon = IconLoader.loadIcon("Fibonacci Levels");
            } else {
                icon = IconLoader.loadIcon("Fibonacci Levels Large");
            }
        } else if (name.equals("Fibonacci extensions")) {
            if (small) {
                icon = IconLoader.loadIcon("Fibonacci Extensions");
            } else {
                icon = IconLoader.loadIcon("Fibonacci Extensions Large");
            }
        } else if (name.equals("Trend Line")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Support Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Support Large");
            }
        } else if (name.equals("Trend Angle")) {
            // "Line", "Trend Angle", "Info Line" and "Extended" all load "Trend Line Small" for
            // the small size. Only their large icons differ, so in small mode these four tools
            // look alike.
            if (small) {
                icon = IconLoader.loadIcon("Trend Line Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Trend Line Angle Large");
            }
        } else if (name.equals("Info Line")) {
            if (small) {
                icon = IconLoader.loadIcon("Trend Line Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Info Line Large");
            }
        } else if (name.equals("Label")) {
            if (small) {
                icon = IconLoader.loadIcon("Text");
            } else {
                icon = IconLoader.loadIcon("Text large");
            }
        } else if (name.equals("Pointer")) {
            if (small) {
                icon = IconLoader.loadIcon("Pointer");
            } else {
                icon = IconLoader.loadIcon("Pointer large");
            }
        } else if (name.equals("Andrew Pitchfork")) {
            if (small) {
                icon = IconLoader.loadIcon("Andrew Pitchfork");
            } else {
                icon = IconLoader.loadIcon("Andrew Pitchfork large");
            }
        } else if (name.equals("Fibonacci fan")) {
            if (small) {
                icon = IconLoader.loadIcon("Fibonacci fan");
            } else {
                icon = IconLoader.loadIcon("Fibonacci fan large");
            }
        } else if (name.equals("Cyclic arc")) {
            if (small) {
                icon = IconLoader.loadIcon("Cyclic Arc");
            } else {
                icon = IconLoader.loadIcon("Cyclic Arc Large");
            }
        } else if (name.equals("Gann fan")) {
            if (small) {
                icon = IconLoader.loadIcon("Gann fan");
            } else {
                icon = IconLoader.loadIcon("Gann fan large");
            }
        } else if (name.equals("Gann Retracement")) {
            if (small) {
                icon = IconLoader.loadIcon("Gann Retracement");
            } else {
                icon = IconLoader.loadIcon("Gann Retracement large");
            }
        } else if (name.equals("Gann Box")) {
            if (small) {
                icon = IconLoader.loadIcon("Gann Box Small");
            } else {
                icon = IconLoader.loadIcon("Gann Box Large");
            }
        } else if (name.equals("Speed resistance fan")) {
            if (small) {
                icon = IconLoader.loadIcon("Speed resistance fan");
            } else {
                icon = IconLoader.loadIcon("Speed resistance fan large");
            }
        } else if (name.equals("Speed resistance arc")) {
            if (small) {
                icon = IconLoader.loadIcon("Speed Resistance Arc");
            } else {
                icon = IconLoader.loadIcon("Speed Resistance Arc Large");
            }
        } else if (name.equals("Ellipse")) {
            if (small) {
                icon = IconLoader.loadIcon("Ellipse");
            } else {
                icon = IconLoader.loadIcon("Ellipse large");
            }
        } else if (name.equals("Rectangle")) {
            if (small) {
                icon = IconLoader.loadIcon("Rectangle");
            } else {
                icon = IconLoader.loadIcon("Rectangle large");
            }
        } else if (name.equals("Fibonacci arc")) {
            if (small) {
                icon = IconLoader.loadIcon("Fibonacci Arc");
            } else {
                icon = IconLoader.loadIcon("Fibonacci Arc Large");
            }
        } else if (name.equals("Peak And Trough")) {
            // The resource keys here differ in spelling from the tool key "Peak And Trough", so a
            // lookup that uses the tool key as the resource name would not find this icon.
            if (small) {
                icon = IconLoader.loadIcon("Peak And Through");
            } else {
                icon = IconLoader.loadIcon("Peak And Through Large");
            }
        } else if (name.equals("Cyclic Leveled Arcs")) {
            // Shares its resources with "Cyclic arc" above. Changing one branch's resource keys
            // does not change the other.
            if (small) {
                icon = IconLoader.loadIcon("Cyclic Arc");
            } else {
                icon = IconLoader.loadIcon("Cyclic Arc Large");
            }
        } else if (name.equals("Horizontal Ray")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Horizontal Ray Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Horizontal Ray Large");
            }
        } else if (name.equals("Ray")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Ray Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Ray Large");
            }
        } else if (name.equals("Extended")) {
            // "Extended" shares the small icon with "Line" but has its own large resource key.
            if (small) {
                icon = IconLoader.loadIcon("Trend Line Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Extended Large");
            }
        } else if (name.equals("Disjoint Channel")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Disjoint Channel Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Disjoint Channel Large");
            }
        } else if (name.equals("Flat Top/Bottom")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Flat Top Bottom Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Flat Top Bottom Large");
            }
        } else if (name.equals("Arrow")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Arrow Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Arrow Large");
            }
        } else if (name.equals("Regression Trend")) {
            if (small) {
                icon = IconLoader.loadIcon("Draw Regression Trend Small");
            } else {
                icon = IconLoader.loadIcon("Draw Regression Trend Large");
            }
        } else if (name.equals("Vertical Line")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Vertical Line Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Vertical Line Large");
            }
        } else if (name.equals("Cross Line")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Cross Line Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Cross Line Large");
            }
        } else if (name.equals("Pen Primitive")) {
            // Tool keys ending in "Primitive" map to resource keys that begin with "Drawing" and
            // end in "Small" or "Large". For example, "Pen Primitive" with small true loads
            // "Drawing Pen Free Style Small".
            if (small) {
                icon = IconLoader.loadIcon("Drawing Pen Free Style Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Pen Free Style Large");
            }
        } else if (name.equals("Long Position Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Long Position Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Long Position Large");
            }
        } else if (name.equals("Short Position Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Short Position Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Short Position Large");
            }
        } else if (name.equals("Circle Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Circle Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Circle Large");
            }
        } else if (name.equals("Cyclic Lines Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Cyclic Lines Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Cyclic Lines Large");
            }
        } else if (name.equals("Path Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Path Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Path Large");
            }
        } else if (name.equals("ABCD Pattern Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing ABCD Pattern Small");
            } else {
                icon = IconLoader.loadIcon("Drawing ABCD Pattern Large");
            }
        } else if (name.equals("Pitchfan Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Pitchfan Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Pitchfan Large");
            }
        } else if (name.equals("Arc Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Arc Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Arc Large");
            }
        } else if (name.equals("Triangle Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Triangle Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Triangle Large");
            }
        } else if (name.equals("Date Range Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Date Range Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Date Range Large");
            }
        } else if (name.equals("Price Range Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Price Range Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Price Range Large");
            }
        } else if (name.equals("Date and Price Range Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Date and Price Range Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Date and Price Range Large");
            }
        } else if (name.equals("Trend-Based Fib Time Primitive")) {
            // The resource key text differs from the tool key text here. The tool key "Trend-Based
            // Fib Time Primitive" must match exactly in name, while the resource key passed to
            // IconLoader is a separate string.
            if (small) {
                icon = IconLoader.loadIcon("Drawing Trade-Based Fib Time Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Trade-Based Fib Time Large");
            }
        } else if (name.equals("Rotated Rectangle Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Rotated Rectangle Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Rotated Rectangle Large");
            }
        } else if (name.equals("Polyline Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Polyline Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Polyline Large");
            }
        } else if (name.equals("Projection Primitive")) {
            if (small) {
                icon = IconLoader.loadIcon("Drawing Projection Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Projection Large");
            }
        } else if (name.equals("Elliot Impulse Wave Primitive")) {
            // This is the last key tested. Its small and large resource keys follow the "Drawing
            // ... Small" / "Drawing ... Large" pattern.
            if (small) {
                icon = IconLoader.loadIcon("Drawing Elliot Impulse Wave Small");
            } else {
                icon = IconLoader.loadIcon("Drawing Elliot Impulse Wave Large");
            }
        }
        // A fresh lookup runs on every call. Nothing is cached in the registry, so repeated
        // requests for the same key each reach IconLoader.
        return icon;
    }
}
