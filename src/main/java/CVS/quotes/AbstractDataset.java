/*
 * Declares the abstract contract for a named dataset: a date descriptor, two item lists,
 * descriptive text, and enabled and visible flags. It also supplies a stateless static helper for
 * wrapping text. wrapText splits the input at newlines and passes each line to wrapLine, which
 * breaks long lines near a column limit. The wrapped pieces are then joined back together with
 * single newlines.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.util.DateTime;

import java.util.Vector;

public abstract class AbstractDataset {
   public abstract DateTime getDescriptor();

   public abstract ObjectList getItems();

   public abstract ObjectList getOtherItems();

   public abstract String getName();
   
   public abstract String getTitle();
   
   public abstract String getDescription();

   public abstract boolean isEnabled();

   public abstract String getCode();
   
   public abstract String getKind();
   
   public abstract boolean isVisible();

   public abstract String getLabel();
   
   
   /**
    * Returns "" for null. A trailing '\n' yields an empty last segment, which is kept, so the
    * output also ends with '\n'. The buffer capacity is the sum of the wrapped lengths plus one
    * separator for each line after the first. Any Throwable, such as the ArithmeticException that
    * wrapLine throws when maxSize is zero and a line is non-empty, is printed to stderr and the
    * original text is returned unchanged.
    */
   public static String wrapText(String text, int maxSize) {
      if (null == text) {
         return "";
      }
      
      try {
         // create temporary buffer of lines
         Vector lines = new Vector();
         int pos1 = -1;
         int pos2 = -1;
         while (-1 != (pos2 = text.indexOf('\n', pos1 + 1))) {
            String line = text.substring(pos1 + 1, pos2);
            lines.addElement(line);
            pos1  = pos2;
         }
         String lastLine = text.substring(pos1 + 1);
         lines.addElement(lastLine);
         
         // now wrap previous lines with maxSize char limit
         int bufSize = 0;
         for (int i = 0; i < lines.size(); i++) {
            String line = (String)lines.elementAt(i);
            line = wrapLine(line, maxSize);

            lines.setElementAt(line, i);
            if (i > 0) {
               bufSize++;
            }
            bufSize += line.length();
         }
         
         // now return output 
         StringBuffer sb = new StringBuffer(bufSize);
         for (int i = 0; i < lines.size(); i++) {
            String line = (String)lines.elementAt(i);
            if (i > 0) { 
               sb.append('\n');
            }
            sb.append(line);
         }
         return sb.toString();
         
      } catch (Throwable ex) {
         ex.printStackTrace();
         System.err.println(text);
         return text;
      }
   }
   
   /**
    * Example with "aaa bbbb" and maxSize 5: at currPos 5 the char 'b' is not whitespace, so the
    * scan back finds the space at 3 and moves the break to 4. That gives "aaa \n", after which
    * currPos 9 passes the length and "bbbb" is appended. If no whitespace lies after lastPos, the
    * row is cut hard at currPos. If the char at the break is itself whitespace, it starts the next
    * row.
    */
   private static String wrapLine(String line, int maxSize) {
      if (line.length() <= maxSize) { //line fits on one row
         return line;
      }
      
      // compute buffer to reduce number of reallocations
      int bufSize = line.length() + (line.length() - 1) / maxSize;
      StringBuffer sb = new StringBuffer(bufSize); // leave space for newlines

      int lastPos = 0;
      int currPos = maxSize;
      while (currPos < line.length()) { // put newline at most last space
         char c = line.charAt(currPos);
         if (!Character.isWhitespace(c)) {
            int pos = currPos;
            while (pos > lastPos && !Character.isWhitespace(line.charAt(pos))) {
               pos--;
            }
            if (pos > lastPos) {
               currPos = pos + 1;
            }
         }
         sb.append(line.substring(lastPos, lastPos = currPos));
         sb.append("\n");
         currPos += maxSize;
      }
      sb.append(line.substring(lastPos));
      return sb.toString();
   }
}
