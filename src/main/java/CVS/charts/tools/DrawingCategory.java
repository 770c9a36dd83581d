/*
 * Fixed grouping of the drawing tools into nine categories, each with an id, small and large icon
 * names and an ordered tool list. ChartToolsManager builds one ToolCategory per constant and
 * resolves each listed tool through its display name. The id is also the message key for the
 * category name and the key used by getCategory and findCategoryForTool, so ids must stay
 * distinct. Each DrawingTool constant is listed in exactly one category, which keeps
 * findCategoryForTool's answer unambiguous.
 */
package CVS.charts.tools;

enum DrawingCategory {

   /**
    * List order sets the category's stored tool order; getCategories re-sorts copies by localized
    * name.
    */
   CATEGORY_LINES(
           "id_lines_category",
           "Drawing Category Lines Small", "Drawing Category Lines Large",
           DrawingTool.LINE,
           DrawingTool.TRENDLINE,
           DrawingTool.TREND_ANGLE,
           DrawingTool.ARROW,
           DrawingTool.INFO_LINE,
           DrawingTool.VERTICAL_LINE,
           DrawingTool.CROSS_LINE,
           DrawingTool.CYCLIC_LINES,
           DrawingTool.PL_CALCULATOR,
           DrawingTool.POLYLINE),

   CATEGORY_RAYS(
           "id_rays_category",
           "Drawing Category Rays Small", "Drawing Category Rays Large",
           DrawingTool.HORIZONTAL_RAY,
           DrawingTool.RAY,
           DrawingTool.EXTENDED),

   CATEGORY_LEVELS(
           "id_levels_category",
           "Drawing Category Levels Small", "Drawing Category Levels Large",
           DrawingTool.FIBONACCI_LEVELS,
           DrawingTool.FIBONACCI_EXTENSIONS,
           DrawingTool.FIBONACCI,
           DrawingTool.GANN_RETRACEMENT,
           DrawingTool.GANN_BOX),

   CATEGORY_RANGES(
           "id_ranges_category",
           "Drawing Category Ranges Small", "Drawing Category Ranges Large",
           DrawingTool.DATE_RANGE,
           DrawingTool.PRICE_RANGE,
           DrawingTool.DATE_AND_PRICE_RANGE,
           DrawingTool.LONG_POSITION,
           DrawingTool.SHORT_POSITION,
           DrawingTool.TREND_BASED_FIB_TIME),

   CATEGORY_ARCS(
           "id_arcs_category",
           "Drawing Category Arcs Small", "Drawing Category Arcs Large",
           DrawingTool.ARC,
           DrawingTool.CYCLIC_ARC,
           DrawingTool.CYCLIC_LEVELED_ARC,
           DrawingTool.FIBONACCI_ARC,
           DrawingTool.SPEED_RESISTANCE_ARC,
           DrawingTool.PROJECTION),

   CATEGORY_FANS(
           "id_fans_category",
           "Drawing Category Fans Small", "Drawing Category Fans Large",
           DrawingTool.GANN_FAN,
           DrawingTool.SPEED_RESISTANCE_FAN,
           DrawingTool.FIBONACCI_FAN,
           DrawingTool.PITCHFAN),

   CATEGORY_SHAPES(
           "id_shapes_category",
           "Drawing Category Shapes Small", "Drawing Category Shapes Large",
           DrawingTool.CIRCLE,
           DrawingTool.ELLIPSE,
           DrawingTool.TRIANGLE,
           DrawingTool.RECTANGLE,
           DrawingTool.ROTATED_RECTANGLE),

   CATEGORY_PATTERNS(
           "id_patterns_category",
           "Drawing Category Patterns Small", "Drawing Category Patterns Large",
           DrawingTool.PATH,
           DrawingTool.ABCD_PATTERN,
           DrawingTool.ELLIOT_IMPULSE_WAVE),

   /**
    * This id is the one ToolCategoryComparator places after every other category, whatever its
    * localized name.
    */
   CATEGORY_UNCATEGORIZED(
           "id_uncategorized_category",
           "Drawing Category Others Small", "Drawing Category Others Large",
           DrawingTool.DISJOINT_CHANNEL,
           DrawingTool.FLAT_TOP_BOTTOM,
           DrawingTool.REGRESSION_TREND,
           DrawingTool.CHANNEL,
           DrawingTool.PEAK_AND_THROUGH,
           DrawingTool.LABEL,
           DrawingTool.ANDREW_PITCHFORK,
           DrawingTool.PEN,
           DrawingTool.POINTER);

   private String id;
   private String smallIcon;
   private String largeIcon;
   /**
    * The varargs array is stored as passed and returned as is by getTools, so writing into it
    * changes this category for every later manager build.
    */
   private DrawingTool[] tools;

   /**
    * Tools come in as varargs, so a category may list any number of them; none would yield an
    * empty ToolCategory.
    */
   DrawingCategory(String id, String smallIcon, String largeIcon, DrawingTool... tools) {
      this.id = id;
      this.smallIcon = smallIcon;
      this.largeIcon = largeIcon;
      this.tools = tools;
   }

   public String getId() {
      return id;
   }

   public String getSmallIcon() {
      return smallIcon;
   }

   public String getLargeIcon() {
      return largeIcon;
   }

   public DrawingTool[] getTools() {
      return tools;
   }

}
