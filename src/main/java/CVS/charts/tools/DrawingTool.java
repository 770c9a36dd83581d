/*
 * Catalogue of every chart drawing tool, each constant carrying five strings: display name,
 * message key, tooltip key, small icon name and large icon name. ChartToolsManager walks values()
 * in declaration order and makes one ToolDescriptor per constant. The display name becomes the
 * descriptor's id, which getTool, the category id sets and the ChartOptions availability check all
 * use. Category membership is set in DrawingCategory, not by position here.
 */
package CVS.charts.tools;

public enum DrawingTool {

   /**
    * The second string is looked up in the Charts bundle to name the tool; the first, "Line", is
    * what callers pass to getTool.
    */
   LINE("Line", "Trend Line", "trendline_tooltip", "Drawing Trend Line Small", "Drawing Trend Line Large"),
   TRENDLINE("Support/Resistance Line", "supportResistanceLine", "supportResistanceLine_tooltip", "Drawing Support Small", "Drawing Support Large"),
   TREND_ANGLE("Trend Angle", "id_trend_angle", "id_trend_angle_tooltip", "Drawing Trend Line Angle Small", "Drawing Trend Line Angle Large"),
   ARROW("Arrow", "id_arrow", "id_arrow_tooltip", "Drawing Arrow Small", "Drawing Arrow Large"),
   INFO_LINE("Info Line", "id_info_line", "id_info_line_tooltip", "Drawing Info Line Small", "Drawing Info Line Large"),
   VERTICAL_LINE("Vertical Line", "id_vertical_line", "id_vertical_line_tooltip", "Drawing Vertical Line Small", "Drawing Vertical Line Large"),
   CROSS_LINE("Cross Line", "id_cross_line", "id_cross_line_tooltip", "Drawing Cross Line Small", "Drawing Cross Line Large"),
   CYCLIC_LINES("Cyclic Lines", "id_cyclic_lines_tool", "id_cyclic_lines_tool_tooltip", "Drawing Cyclic Lines Small", "Drawing Cyclic Lines Large"),
   /**
    * Display names are compared by exact text, so characters like this ampersand must match the
    * ChartOptions entries as well.
    */
   PL_CALCULATOR("P&L Calculator", "pl_calculator", "pl_calculator_tooltip", "P&L Calculator Line", "P&L Calculator Line large"),
   POLYLINE("Polyline", "id_polyline_tool", "id_polyline_tool_tooltip", "Drawing Polyline Small", "Drawing Polyline Large"),
   HORIZONTAL_RAY("Horizontal Ray", "id_horizontal_ray", "id_horizontal_ray_tooltip", "Drawing Horizontal Ray Small", "Drawing Horizontal Ray Large"),
   RAY("Ray", "id_ray", "id_ray_tooltip", "Drawing Ray Small", "Drawing Ray Large"),
   EXTENDED("Extended", "id_extended", "id_extended_tooltip", "Drawing Extended Small", "Drawing Extended Large"),
   FIBONACCI_LEVELS("Fibonacci Levels", "fibonacciTrend", "fibonacciTrend_tooltip", "Fibonacci Levels", "Fibonacci Levels Large"),
   FIBONACCI_EXTENSIONS("Fibonacci Extensions", "fibonacciExtensions", "fibonacciExtensions_tooltip", "Fibonacci Extensions", "Fibonacci Extensions Large"),
   FIBONACCI("Fibonacci", "fibonacci", "fibonacci_tooltip", "Fibonacci Retracement", "Fibonacci Retracement Large"),
   GANN_RETRACEMENT("Gann Retracement", "gann_retracement", "gann_retracement_tooltip", "Gann Retracement", "Gann Retracement large"),
   GANN_BOX("Gann Box", "id_gann_box", "id_gann_box_tooltip", "Gann Box Small", "Gann Box Large"),
   DATE_RANGE("Date Range", "date_range", "date_range_tooltip", "Drawing Date Range Small", "Drawing Date Range Large"),
   PRICE_RANGE("Price Range", "id_price_range_tool", "id_price_range_tool_tooltip", "Drawing Price Range Small", "Drawing Price Range Large"),
   DATE_AND_PRICE_RANGE("Date and Price Range", "id_date_and_price_range_tool", "id_date_and_price_range_tool_tooltip", "Drawing Date and Price Range Small", "Drawing Date and Price Range Large"),
   LONG_POSITION("Long Position", "id_long_position_tool", "id_long_position_tool_tooltip", "Drawing Long Position Small", "Drawing Long Position Large"),
   SHORT_POSITION("Short Position", "id_short_position_tool", "id_short_position_tool_tooltip", "Drawing Short Position Small", "Drawing Short Position Large"),
   TREND_BASED_FIB_TIME("Trend-Based Fib Time", "id_trend_based_fib_time_tool", "id_trend_based_fib_time_tool_tooltip", "Drawing Trade-Based Fib Time Small", "Drawing Trade-Based Fib Time Large"),
   ARC("Arc", "id_arc_tool", "id_arc_tool_tooltip", "Drawing Arc Small", "Drawing Arc Large"),
   CYCLIC_ARC("Cyclic Arc", "cyclic_arc", "cyclic_arc_tooltip", "Cyclic Arc", "Cyclic Arc Large"),
   CYCLIC_LEVELED_ARC("Cyclic Leveled Arcs", "cyclic_leveled_arcs", "cyclic_leveled_arcs_tooltip", "Cyclic Leveled Arc", "Cyclic Leveled Arc Large"),
   FIBONACCI_ARC("Fibonacci Arc", "fibonacci_arc", "fibonacci_arc_tooltip", "Fibonacci Arc", "Fibonacci Arc Large"),
   SPEED_RESISTANCE_ARC("Speed Resistance Arc", "speed_resistence_arc", "speed_resistence_arc_tooltip", "Speed Resistance Arc", "Speed Resistance Arc Large"),
   GANN_FAN("Gann Fan", "gann_fan", "gann_fan_tooltip", "Gann fan", "Gann fan large"),
   SPEED_RESISTANCE_FAN("Speed Resistance Fan", "speed_resistence", "speed_resistence_tooltip", "Speed resistance fan", "Speed resistance fan large"),
   FIBONACCI_FAN("Fibonacci Fan", "fibonacci_fan", "fibonacci_fan_tooltip", "Fibonacci fan", "Fibonacci fan large"),
   PITCHFAN("Pitchfan", "id_pitchfan_tool", "id_pitchfan_tool_tooltip", "Drawing Pitchfan Small", "Drawing Pitchfan Large"),
   CIRCLE("Circle", "id_circle_tool", "id_circle_tool_tooltip", "Drawing Circle Small", "Drawing Circle Large"),
   ELLIPSE("Ellipse", "ellipse", "ellipse_tooltip", "Ellipse", "Ellipse large"),
   TRIANGLE("Triangle", "id_triangle_tool", "id_triangle_tool_tooltip", "Drawing Triangle Small", "Drawing Triangle Large"),
   RECTANGLE("Rectangle", "rectangle", "rectangle_tooltip", "Rectangle", "Rectangle large"),
   ROTATED_RECTANGLE("Rotated Rectangle", "id_rotated_rectangle_tool", "id_rotated_rectangle_tool_tooltip", "Drawing Rotated Rectangle Small", "Drawing Rotated Rectangle Large"),
   PATH("Path", "id_path_tool", "id_path_tool_tooltip", "Drawing Path Small", "Drawing Path Large"),
   ABCD_PATTERN("ABCD Pattern", "id_abcd_pattern_tool", "id_abcd_pattern_tool_tooltip", "Drawing ABCD Pattern Small", "Drawing ABCD Pattern Large"),
   DISJOINT_CHANNEL("Disjoint Channel", "id_disjoint_channel", "id_disjoint_channel_tooltip", "Drawing Disjoint Channel Small", "Drawing Disjoint Channel Large"),
   FLAT_TOP_BOTTOM("Flat Top/Bottom", "id_flat_top_bottom", "id_flat_top_bottom_tooltip", "Drawing Flat Top Bottom Small", "Drawing Flat Top Bottom Large"),
   REGRESSION_TREND("Regression Trend", "id_regression_trend", "id_regression_trend_tooltip", "Draw Regression Trend Small", "Draw Regression Trend Large"),
   CHANNEL("Channel", "channel", "channel_tooltip", "Channel", "Channel large"),
   /**
    * Display name and message key are the same text here, and the icon names are used exactly as
    * written.
    */
   PEAK_AND_THROUGH("Peak And Trough", "Peak And Trough", "peak_and_trough_tooltip", "Peak And Through", "Peak And Through Large"),

   /**
    * The descriptor id is "Text", so lookups for this tool use "Text" rather than "label" or the
    * constant name.
    */
   LABEL("Text", "label", "label_tooltip", "Text", "Text large"),
   POINTER("Pointer", "pointer", "pointer_tooltip", "Pointer", "Pointer large"),
   ANDREW_PITCHFORK("Andrew Pitchfork", "pitchfork", "pitchfork_tooltip", "Andrew Pitchfork", "Andrew Pitchfork large"),
   PEN("Pen", "id_pen_tool", "id_pen_tool_tooltip", "Drawing Pen Free Style Small", "Drawing Pen Free Style Large"),

   /**
    * Declared last but grouped under arcs and patterns by DrawingCategory.
    */
   PROJECTION("Projection", "id_projection_tool", "id_projection_tool_tooltip", "Drawing Projection Small", "Drawing Projection Large"),
   ELLIOT_IMPULSE_WAVE("Elliot Impulse Wave", "id_elliot_impulse_wave_tool", "id_elliot_impulse_wave_tool_tooltip", "Drawing Elliot Impulse Wave Small", "Drawing Elliot Impulse Wave Large");

   /**
    * Used as the tool map key and descriptor id, so it must be unique across constants; a repeat
    * would be skipped in buildToolMap.
    */
   private String displayName;
   /**
    * Message key for the localized name, passed to ToolDescriptor as nameKey rather than as its
    * id.
    */
   private String id;
   /**
    * Message key for the tooltip in the Charts bundle.
    */
   private String tooltipKey;
   /**
    * Icon names are passed to ToolDescriptor unchanged.
    */
   private String smallIcon;
   private String largeIcon;

   /**
    * Argument order differs from ToolDescriptor's constructor, which takes id, icons, name key,
    * then tooltip key; buildToolMap reorders them.
    */
   DrawingTool(String displayName, String id, String tooltipKey, String smallIcon, String largeIcon) {
      this.displayName = displayName;
      this.id = id;
      this.tooltipKey = tooltipKey;
      this.smallIcon = smallIcon;
      this.largeIcon = largeIcon;
   }

   public String getDisplayName() {
      return displayName;
   }

   /**
    * Returns the message key, not the descriptor id.
    */
   public String getId() {
      return id;
   }

   public String getTooltipKey() {
      return tooltipKey;
   }

   public String getSmallIcon() {
      return smallIcon;
   }

   public String getLargeIcon() {
      return largeIcon;
   }

}
