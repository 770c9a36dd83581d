/*
 * Enumerates the and/or operators, each with a lowercase keyword for parsing and a message key
 * resolved under General into a localized label.
 */
package CVS.chartmonitor;

import CVS.i18n.Messages;

public enum LogicalOperator {
   AND("and", "id_and"),
   OR("or", "id_or");

   private final String keyword;
   private final String messageKey;

   private LogicalOperator(String keyword, String messageKey) {
      this.keyword = keyword;
      this.messageKey = messageKey;
   }

   public String getKeyword() {
      return this.keyword;
   }

   public String getLabel() {
      return Messages.getMessage("General", this.messageKey);
   }

   /**
    * Lowercases the input and compares it with the lowercase keywords, so "AND" and "And" both
    * give AND; null or any other text gives null.
    */
   public static LogicalOperator fromKeyword(String text) {
      if (text == null) {
         return null;
      } else {
         text = text.toLowerCase();
         LogicalOperator found = null;
         LogicalOperator[] operators = values();
         int count = operators.length;

         for (int i = 0; i < count; ++i) {
            LogicalOperator operator = operators[i];
            if (operator != null && text.equals(operator.getKeyword())) {
               found = operator;
               break;
            }
         }

         return found;
      }
   }
}
