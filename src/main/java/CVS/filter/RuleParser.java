/*
 * Reads one rule of the form '[column] operator value', starting at a given position in filter
 * text, and builds the matching AbstractFilter. The column name is resolved through the owning
 * FilterParser's columns. The operator symbol must be one the column's type allows. The value is
 * read by a helper chosen by the column type. After parse returns, the caller reads condition and
 * end, the position from which its scan continues. Running off the end of the text anywhere in
 * parse is reported as an incomplete rule.
 */
package CVS.filter;

import CVS.contract.CurrencyCode;
import CVS.contract.Money;

import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;

class RuleParser {

   private String text;
   private int    position;
   /**
    * The caller's scan position after the rule. Each value helper sets it, mostly to the last
    * character consumed.
    */
   int          end;
   AbstractFilter condition;
   final  FilterParser parser;

   public RuleParser(FilterParser parser, String filter, int y) {
   Objects.requireNonNull(parser);
   this.parser = parser;
   text = filter;
   position = y;
}
/**
 * Returns the parsed value text, not the column name. Throws if the rule does not start at '['.
 */
public String parse() throws FilterException {
   int x;
   try {
      if(text.charAt(position) != '[') {
         throw new FilterException();
      }
      else {
         int endR = text.indexOf(']', position+1);
         if(endR == -1)
           throw new FilterException(FilterError.MISSING_CLOSING_SQUARE_BRACKET);
         String col = text.substring(position+1, endR);
      FilterField column = parser.columns.findColumn(col);
      if(column == null)
        throw new FilterException(FilterError.UNKNOWN_ATRIBUTE, col);
      ColumnType colType = column.getType();

     Collection possible_operations = colType.getOperations();

     x = endR+1;
     while(Character.isWhitespace(text.charAt(x)))
        x++;

     // The operator is the first non-blank character plus an optional '=' or up to two '*'. For
     // example, '<' then '=' gives "<=", '=' then "**" gives "=**", and '>' then a blank gives
     // ">".
     int operationStart = x;
     x++;
         if(text.charAt(x)=='=')
            x++;
         else if(text.charAt(x)=='*') {
            x++;
            if(text.charAt(x)=='*')
              x++;
         }

         String operation_symbol = text.substring(operationStart, x);
     Operator operator = FilterParser.operatorFromSymbol(operation_symbol);
     if(operator == null)
        throw new FilterException(FilterError.OPERATION_UNKNOWN, operation_symbol);
     // A symbol that exists but is not offered by the column's type is also reported as unknown,
     // and the message names the column.
     if(!possible_operations.contains(operator))
        throw new FilterException(FilterError.OPERATION_UNKNOWN, operation_symbol + " for " + col);

     while(Character.isWhitespace(text.charAt(x)))
        x++;


     String value;
         // The column type picks the value syntax. Types not listed take quoted text that must
         // compile as a regular expression.
         switch(colType) {
            case TIMESTAMP:
               value = parseTimestamp(x);
               condition = new TimeFilter(column, operator, value);
               break;
            case NUMBER:
               double num = parseNumber(x);
               value = Double.toString(num);
               condition = new NumericCondition(column, operator, parseNumber(x));
               break;
            case PRICE:
               value = parsePrice(x);
               condition = new ParsedNumberFilter(column, operator, value);
               break;
            case PROFIT_LOSS:
               Money amount = parseProfitLoss(x);
               value = amount.toString();
               condition = new PriceFilter(column, operator, parseProfitLoss(x));
               break;
            default:
               value = parseText(x);
               condition = new StringFilter(column, operator, value,
                                         parser.columns.isChanged(),
                                         parser.columns.isReady());
         }

         return value;
      }

   } catch (IndexOutOfBoundsException e) {
         throw new FilterException(FilterError.INCOMPLETE_RULE, text.substring(position));
   }
}
/**
 * Takes the text between the first two double quotes at or after pos, so "ab.*" yields ab.*. Text
 * that is not a valid regex is rejected with the pattern compiler's message. end is set to the
 * closing quote.
 */
private String parseText(int pos) throws FilterException {
   int start = text.indexOf('\"', pos);
   int closingQuote = text.indexOf('\"', start+1);
   if(start == -1 || closingQuote == -1)
      throw new FilterException(FilterError.STRING_INVALID, "Any text must begin and end with \"");
   end = closingQuote;
   String regex = text.substring(start+1, end);
   try {
      Pattern.compile(regex);
   } catch(Throwable e) {
      throw new FilterException(FilterError.STRING_INVALID, e.getMessage());
   }

   return regex;
}
/**
 * A leading '$' selects USD. Otherwise the currency comes from a code at the end of the amount
 * token or, failing that, from the next token. Parentheses make the amount negative and commas are
 * dropped, so "(1,250.5) EUR" gives -1250.5 with the currency found for EUR. Any failure becomes
 * PROFIT_LOSS_INVALID. Here end is left just past the consumed text.
 */
private Money parseProfitLoss(int pos) throws FilterException {
	CurrencyCode currency = null;

   int x = pos;
   if(text.charAt(x)=='$') {
   	currency = CurrencyCode.USD;
   	x++;
	}

   int end = findTokenEnd(x);
   // findTokenEnd stops before ')', so the closing bracket of a negative amount is pulled into the
   // token here.
   if(end < text.length() && text.charAt(end) == ')')
      end++;
   try {
      String s = text.substring(x, end);
      if (FilterParser.currencyFromSuffix(s.trim()) != null) {
      	currency = FilterParser.currencyFromSuffix(s.trim());
      	s = s.replaceFirst(currency.getCode(), "");
      }

      if (currency == null) {
      	int pos1 = end;
      	end = findTokenEnd(end);
      	currency = CurrencyCode.findByCode(text.substring(pos1, end).trim());
      }
      this.end = end;

      s = s.trim();
      Integer multiplier = 1;
      if(s.indexOf('(') != -1 && s.indexOf(')') != -1) {
         multiplier = -1;
         s = s.replace('(', ' ').replace(')', ' ').trim();
      }

      s = s.replaceAll(",", "");
      Money amount = new Money(currency);
      amount.setAmount(Double.parseDouble(s) * multiplier);

      return amount;
   } catch (Throwable e) {
      throw new FilterException(FilterError.PROFIT_LOSS_INVALID);
   }
}
/**
 * Accepts three shapes: caret form such as 99^16 or 99^16.5 with integer parts, a whole number
 * followed by a separate fraction token such as "99 3/8", or a plain decimal.
 */
private String parsePrice(int x) throws FilterException {
   int end = findTokenEnd(x);
   this.end = end-1;
   String  result = text.substring(x, end);

   // check if it is a fraction
   if(result.indexOf('^') != -1) {
      try {
         int carot = result.indexOf('^');
         Integer.parseInt(result.substring(0, carot));
         if(result.indexOf('.', carot+1) == -1)
            Integer.parseInt(result.substring(carot+1, result.length()));
         else {
            Integer.parseInt(result.substring(carot+1, result.indexOf('.')));
            Integer.parseInt(result.substring(result.indexOf('.')+1, result.length()));
         }
         return result;
      }
      catch (NumberFormatException e) {
         throw new FilterException(FilterError.PRICE_INVALID, result);
      }
   }

   //check if it could be a fraction
   try {
      // Looks ahead to the next token. A token starting with a digit must contain '/', while
      // running off the end of the text just means there is no fraction.
      while(Character.isWhitespace(text.charAt(end)))
         end++;
      int fend = findTokenEnd(end);
      String fraction = text.substring(end, fend);
      if(Character.isDigit(fraction.charAt(0))) {
         if(fraction.indexOf('/')==-1)
            throw new FilterException(FilterError.PRICE_INVALID, text.substring(x, fend));
         result = text.substring(x, fend);
         try {
            int slash = fraction.indexOf('/');
            Integer.parseInt(fraction.substring(slash+1, fraction.length()));
            if(result.indexOf('.', slash+1) == -1)
               Integer.parseInt(fraction.substring(0, slash));
            else {
               Integer.parseInt(fraction.substring(0, result.indexOf('.')));
               Integer.parseInt(fraction.substring(result.indexOf('.')+1, slash));
            }
         }
         catch (NumberFormatException e) {
            throw new FilterException(FilterError.PRICE_INVALID, result);
         }
         this.end = fend-1;
         return result;
      }
   }
   catch (IndexOutOfBoundsException e) {}

   // try a decimal price
   try {
      Double.parseDouble(result);
   }
   catch (NumberFormatException e) {
      throw new FilterException(FilterError.PRICE_INVALID, result);
   }
   return result;
}
/**
 * Parses the token as a double. If that fails, the token text is reported with NUMBER_INVALID.
 */
private double parseNumber(int x) throws FilterException {
   int end = findTokenEnd(x);
   try {

      double result = Double.parseDouble(text.substring(x, end));
      this.end = end-1;
      return result;
   }
   catch (NumberFormatException e) {
      throw new FilterException(FilterError.NUMBER_INVALID, text.substring(x, end));
   }
}
/**
 * A first token containing '/' is treated as a date and takes the following token as its time. If
 * that token has three characters or fewer, the date alone is returned and the length check is
 * skipped. An optional am/pm after blanks is then included, and the result must span at least 8
 * characters.
 */
private String parseTimestamp(int position) throws FilterException {
   int end = findTokenEnd(position);
   int originalEnd = end;
   int slash = text.indexOf('/', position);

   // a date containing '/' may be followed by a time token
   if(slash != -1 && slash < end) {
      int end2 = findTokenEnd(end);
      if(end2 < end+5) {
         this.end=end-1;
         return text.substring(position, end);
      }
      end = end2;
   }

   while(end<text.length() && Character.isWhitespace(text.charAt(end)))
     end++;

   // check for AM/PM
   if(end+1 < text.length()) {
      if(text.substring(end, end+2).equalsIgnoreCase("am"))
        end += 2;
      else if(text.substring(end, end+2).equalsIgnoreCase("pm"))
        end += 2;
   }
   int charsInTimestamp = end-position;
   if(charsInTimestamp < 8)
      throw new FilterException(FilterError.TIMESTAMP_INVALID, text.substring(position, end));
   this.end=end-1;
   return text.substring(position, end);
}
/**
 * Returns the exclusive end of the token at position: the nearest blank or ')' after it, or else
 * the text length. The search starts one past position, so the first character always belongs to
 * the token.
 */
private int findTokenEnd(int position) {
   int end = text.indexOf(' ', position+1);
   if(end == -1)
     end = text.length();
   int end2 = text.indexOf(')', position+1);
   if(end2 != -1 && end2 < end)
     end = end2;
   return end;
}
}
