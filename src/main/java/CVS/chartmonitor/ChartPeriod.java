/*
 * Maps chart period codes and keywords to constants: each constant carries a keyword, a view key
 * and a lowercase code, and two static lookups scan the constants in declaration order.
 * DescriptionParser.parseResolution resolves a description's code with fromCode and then uses the
 * keyword as the chart symbol, so several intraday and tick periods collapse into one shared
 * keyword.
 */
package CVS.chartmonitor;

public enum ChartPeriod {
   DAILY("day", "daily_view", "daily"),
   WEEKLY("week", "weekly_view", "weekly"),
   MONTHLY("month", "monthly_view", "monthly"),
   QUARTERLY("quarterly", "quarterly_view", "quarterly"),
   YEARLY("yearly", "id_yearly_view", "yearly"),
   HOUR("intraday", "Hour", "hour"),
   HOURS("intraday", "Hours", "hours"),
   MINUTE("intraday", "Minute", "minute"),
   MINUTES("intraday", "Minutes", "minutes"),
   TICK("tick", "tick_view", "tick"),
   TICKS("tick", "ticks_view", "ticks"),
   VOLUME("volume", "Volume", "volume"),
   PRICE_CHANGE("pchange", "Price Change", "price change"),
   PRICE_RANGE("prange", "Price Range", "price range");

   private String keyword;
   private String viewKey;
   private String code;

   private ChartPeriod(String keyword, String viewKey, String code) {
      this.keyword = keyword;
      this.viewKey = viewKey;
      this.code = code;
   }

   public String getKeyword() {
      return this.keyword;
   }

   public String getCode() {
      return this.code;
   }

   /**
    * Lowercases both sides and returns the first match in declaration order, so the shared keyword
    * intraday always yields HOUR and tick yields TICK; null or unknown text gives null.
    */
   public static ChartPeriod fromKeyword(String text) {
      if (text == null) {
         return null;
      } else {
         text = text.toLowerCase();
         ChartPeriod found = null;
         ChartPeriod[] periods = values();
         int count = periods.length;

         for (int i = 0; i < count; ++i) {
            ChartPeriod period = periods[i];
            if (period != null) {
               String periodKeyword = period.getKeyword();
               periodKeyword = periodKeyword == null ? periodKeyword : periodKeyword.toLowerCase();
               if (text.equals(periodKeyword)) {
                  found = period;
                  break;
               }
            }
         }

         return found;
      }
   }

   /**
    * Only the input is lowercased and the codes are compared as stored, which works because every
    * code is lowercase; for example "Price Change" becomes "price change" and yields PRICE_CHANGE.
    */
   public static ChartPeriod fromCode(String text) {
      if (text == null) {
         return null;
      } else {
         text = text.toLowerCase();
         ChartPeriod found = null;
         ChartPeriod[] periods = values();
         int count = periods.length;

         for (int i = 0; i < count; ++i) {
            ChartPeriod period = periods[i];
            if (period != null && text.equals(period.code)) {
               found = period;
               break;
            }
         }

         return found;
      }
   }
}
