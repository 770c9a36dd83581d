package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.util.DateTime;
import CVS.util.ObjectComparator;

public class ArticleTimestampComparator implements ObjectComparator {
   @Override
   public int compare(Object lhsObject, Object rhsObject) {
      // A null right-hand object sorts after the left one. The left one must not be null.
      if(rhsObject == null) {
         return -1;
      } else {
         AbstractDataset lhs = (AbstractDataset)lhsObject;
         AbstractDataset rhs = (AbstractDataset)rhsObject;
         DateTime ldt = lhs.getDescriptor();
         DateTime rdt = rhs.getDescriptor();
         long ldtLong = ldt.getMillis();
         long rdtLong = rdt.getMillis();
         // The result is taken from the sign of the difference, not by casting the long to int.
         long diff = ldtLong - rdtLong;
         int rval;
         if(diff > 0L) {
            rval = 1;
         } else if(diff < 0L) {
            rval = -1;
         } else {
            // same time: order by the number after the colon in the kind, if both have one
            rval = 0;
            String kind = lhs.getKind();
            String kind2 = rhs.getKind();
            int num1 = kind == null?-1:kind.indexOf(":");
            int num2 = kind2 == null?-1:kind2.indexOf(":");
            if(num1 >= 0 && num2 >= 0) {
               // The text after the first colon must parse as a number. "x:2" against "x:1.5"
               // gives 1, equal numbers give 0. If either kind lacks a colon, equal times give 0.
               double priority1 = Double.parseDouble(kind.substring(num1 + 1));
               double priority2 = Double.parseDouble(kind2.substring(num2 + 1));
               return Double.compare(priority1, priority2);
            }
         }

         return rval;
      }
   }
}
