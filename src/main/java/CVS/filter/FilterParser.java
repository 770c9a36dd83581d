/*
 * Parses filter text made of repeated groups, each a sign followed by a parenthesised expression,
 * into InvertibleFilter objects. A leading '+' gives include mode and a '-' gives exclude mode.
 * Each group's body goes through parseExpression, which splits it into alternating operands and
 * AND/OR operators and hands each bracketed rule to a RuleParser that shares this parser. It then
 * builds a FilterExpression tree in which AND binds tighter than OR. RuleParser reads column
 * definitions from the columns field and calls the static symbol and currency helpers here.
 */
package CVS.filter;

import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;

import java.util.ArrayList;

/**
 * Turns filter text into InvertibleFilter lists and FilterExpression trees. Rule columns are
 * resolved through the FilterModel2 given at construction.
 */
public class FilterParser {

   /**
    * RuleParser reads this field directly to resolve rule column names and their types.
    */
   FilterModel2 columns;

   public FilterParser(FilterModel2 colDef) {
   this.columns = colDef;
}



   /**
    * Null input returns an empty list. Otherwise each signed group adds one filter, in text order.
    */
   public ArrayList parseFilters(String filter) throws FilterException {
   ArrayList  filters = new ArrayList();
   if(filter == null)
     return filters;
   filter = filter.trim();
   // true while the next non-blank character must be the +/- sign
   boolean include = true;
   char sign = '+';
   for(int i=0; i<filter.length(); i++) {
      char ch = filter.charAt(i);
      if(Character.isWhitespace(ch))
          continue;
      if(include) {
         if(ch == '+' || ch == '-') {
            sign = ch;
            include = false;
            continue;
         }
         else
           throw new FilterException(FilterError.MISSING_INCLUDE_EXCLUDE_SIGN);
      }
      if(ch != '(')
         throw new FilterException(FilterError.FILTER_MUST_BEGIN_WITH_BRACKET);
      // Finds the matching ')' by counting. Each '(' that opens before the current candidate
      // pushes the candidate to the next ')', so nested groups stay inside the body passed to
      // parseExpression.
      int end = filter.indexOf(')', i+1);
      if(end == -1)
        throw new FilterException(FilterError.FILTER_MUST_END_WITH_BRACKET);
      int open = filter.indexOf('(', i+1);
      while(open != -1 && open < end) {
         open = filter.indexOf('(', open+1);
         end  = filter.indexOf(')', end+1);
         if(end == -1)
           throw new FilterException(FilterError.FILTER_MUST_END_WITH_BRACKET);
      }
      FilterExpression expression  = parseExpression(filter.substring(i+1, end));
      expression.parenthesize();
      FilterMode  mode = FilterMode.INCLUDE;
      if(sign == '-')
        mode = FilterMode.EXCLUDE;
      filters.add(new InvertibleFilter(expression, mode));

      include = true;
      // Scanning resumes at the closing bracket, and the loop increment moves past it, so the next
      // group must start with a sign again.
      i=end;
   }

   // A sign with no bracketed body after it leaves this flag false and reports the generic parse
   // error.
   if(include==false)
     throw new FilterException();
   return filters;
}



/**
 * Scans alternating operands and operators. 'rule' turns false once an AND is read and is stored
 * through setIgnored. columnNames collects the string each RuleParser.parse returns, which is the
 * rule's value text, and becomes the result's attachment.
 */
public FilterExpression parseExpression(String filter) throws FilterException {
   filter = filter.trim();
   ArrayList expressions = new ArrayList();
   ArrayList operators = new ArrayList();
   ObjectList columnNames = new ObjectList(0);
   boolean rule = true;
   boolean expression = true;
   for(int i=0; i<filter.length(); i++) {
      char ch = filter.charAt(i);
      if(Character.isWhitespace(ch))
          continue;
      if(expression) {
         boolean not_expression = false;
         // An optional case-insensitive 'not' prefix, followed by blanks, negates the next
         // operand. Text that ends right after it is an unexpected end of filter.
         if((i+3)<=filter.length() && filter.substring(i, i+3).equalsIgnoreCase("not")) {
            i +=3;
            while(i<filter.length()) {
               ch = filter.charAt(i);
               if(Character.isWhitespace(ch))
                 i++;
               else
                 break;
            }
            if(i==filter.length())
              throw new FilterException(FilterError.UNEXPECTED_END_OF_FILTER);

            not_expression = true;
            ch = filter.charAt(i);
         }
         Object exp;
         if(ch == '(') {
            int end = filter.indexOf(')', i+1);
            if(end == -1)
              throw new FilterException(FilterError.MISSING_CLOSING_PHARANTHESE);
            FilterExpression exp1 = parseExpression(filter.substring(i+1, end));
            exp1.parenthesize();
            exp = exp1;
            i = end;
         }
         else if(ch == '[') {
            // rp.end becomes the new scan position, and the loop increment then moves one
            // character past it.
            RuleParser rp = new RuleParser(this, filter, i);
            String col = rp.parse();
            if(col != null)
               columnNames.add(col);
            exp = rp.condition;
            i = rp.end;
         }
         else
            throw new FilterException();

         if(not_expression)
            exp = new FilterExpression(LogicalOperator.NOT, (FilterExpression)exp);
        expressions.add(exp);

        expression = false;
      }
      else {
         LogicalOperator op;

         // When too little text is left for the substring checks, StringIndexOutOfBoundsException
         // is raised and reported as a missing operator, the same as unrecognised text.
         try {
            if(filter.substring(i, i+3).equalsIgnoreCase(LogicalOperator.AND.toString())   ||
               filter.substring(i).startsWith(LogicalOperator.AND.getLabel())) {
               // Jumps to the last character of the operator label, so the loop increment lands
               // just after it.
               i += LogicalOperator.AND.getLabel().length()-1;
               op = LogicalOperator.AND;
               rule = false;
            }
            else if(filter.substring(i, i+2).equalsIgnoreCase(LogicalOperator.OR.toString()) ||
                    filter.substring(i).startsWith(LogicalOperator.OR.getLabel()))  {
               i += LogicalOperator.OR.getLabel().length()-1;
               op = LogicalOperator.OR;
            }
            else
               throw new FilterException(FilterError.MISSING_FILTER_OPERATION);
         }
         catch (StringIndexOutOfBoundsException e) {
               throw new FilterException(FilterError.MISSING_FILTER_OPERATION);
         }

         operators.add(op);
         expression = true;
      }
   }

   // Operands and operators must alternate and must start and end with an operand, so empty text
   // or a trailing operator fails here.
   if(expressions.size() != operators.size()+1)
      throw new FilterException();

   // A lone operand is returned at once, with a bare rule first wrapped in a FilterExpression. The
   // block after the if serves as the else branch.
   if(expressions.size() == 1) {
      Object ruleOrExpression = expressions.get(0);
      if(ruleOrExpression instanceof AbstractFilter) {
         FilterExpression result = new FilterExpression((AbstractFilter)ruleOrExpression);
         result.setIgnored(rule);
         result.setAttachment(columnNames);
         return result;
      }
      {
         FilterExpression result =  (FilterExpression)ruleOrExpression;
         result.setIgnored(rule);
         result.setAttachment(columnNames);
         return result;
      }
   }

   // and expressions
   for(int i=0; i<operators.size() && operators.size()>1; i++) {
      if(operators.get(i) == LogicalOperator.AND) {
         Object left =  expressions.remove(i);
         Object right = expressions.remove(i);
         if(left instanceof AbstractFilter)
            left = new FilterExpression((AbstractFilter)left);
         if(right instanceof AbstractFilter)
            right = new FilterExpression((AbstractFilter)right);

         expressions.add(i, new FilterExpression((LogicalOperator)operators.remove(i), (FilterExpression)left, (FilterExpression)right));
      }
   }

   // or expressions
   for(int i=0; i<operators.size() && operators.size()>1; i++) {
      Object left =  expressions.remove(i);
      Object right = expressions.remove(i);
      if(left instanceof AbstractFilter)
         left = new FilterExpression((AbstractFilter)left);
      if(right instanceof AbstractFilter)
         right = new FilterExpression((AbstractFilter)right);

      expressions.add(i, new FilterExpression((LogicalOperator)operators.remove(i), (FilterExpression)left, (FilterExpression)right));
   }


   // Folds what is left from left to right, wrapping bare rules so that every argument to the
   // binary constructor is a FilterExpression.
   Object left = expressions.get(0);
   Object right = null;
   for(int i=1; i<expressions.size(); i++) {
      right = expressions.get(i);
      if(left instanceof FilterExpression && right instanceof FilterExpression)
         left = new FilterExpression((LogicalOperator)operators.get(i-1), (FilterExpression)left, (FilterExpression)right);
      else {
         FilterExpression right2;
         if(right instanceof AbstractFilter)
            right2 = new FilterExpression((AbstractFilter)right);
         else
            right2 = (FilterExpression)right;
         if(left instanceof AbstractFilter)
            left = new FilterExpression((AbstractFilter)left);

         left = new FilterExpression((LogicalOperator)operators.get(i-1), (FilterExpression)left, right2);
      }
   }

   // The folded tree gets one more FilterExpression wrapper, and that wrapper carries the ignored
   // flag and the attachment.
   FilterExpression expr = (FilterExpression)left;
   expr = new FilterExpression(expr);
   expr.setIgnored(rule);
   expr.setAttachment(columnNames);
   return expr;
}

/**
 * Maps an exact comparison symbol to its Operator. Unknown symbols and null give null, which
 * RuleParser reports as OPERATION_UNKNOWN.
 */
public static Operator operatorFromSymbol(String symbol) {
   if(symbol == null)
      return null;
   if(symbol.equals("<"))
      return Operator.LT;
   if(symbol.equals("<="))
      return Operator.LE;
   if(symbol.equals("="))
      return Operator.EQ;
   if(symbol.equals("!="))
      return Operator.NEQ;
   if(symbol.equals(">="))
      return Operator.GE;
   if(symbol.equals(">"))
      return Operator.GT;
   if(symbol.equals("=*"))
      return Operator.BEGINS;
   if(symbol.equals("=**"))
      return Operator.CONTAINS;
   return null;
}





/**
 * Returns the first currency, in the order checked, whose code ends the given text, or null when
 * none matches. A null suffix throws NullPointerException from endsWith.
 */
public static CurrencyCode currencyFromSuffix(String suffix)
{
	CurrencyCode currency = null;

	if (suffix.endsWith(CurrencyCode.AUD.getCode())) {
		currency = CurrencyCode.AUD;
	}
	else if (suffix.endsWith(CurrencyCode.CAD.getCode())) {
		currency = CurrencyCode.CAD;
	}
	else if (suffix.endsWith(CurrencyCode.CHF.getCode())) {
		currency = CurrencyCode.CHF;
	}
	else if (suffix.endsWith(CurrencyCode.CNH.getCode())) {
    	currency = CurrencyCode.CNH;
	}
    else if (suffix.endsWith(CurrencyCode.CNY.getCode())) {
    	currency = CurrencyCode.CNY;
    }
    else if (suffix.endsWith(CurrencyCode.CZK.getCode())) {
    	currency = CurrencyCode.CZK;
    }
    else if (suffix.endsWith(CurrencyCode.EUR.getCode())) {
    	currency = CurrencyCode.EUR;
    }
    else if (suffix.endsWith(CurrencyCode.GBP.getCode())) {
    	currency = CurrencyCode.GBP;
    }
    else if (suffix.endsWith(CurrencyCode.HUF.getCode())) {
    	currency = CurrencyCode.HUF;
    }
    else if (suffix.endsWith(CurrencyCode.JPY.getCode())) {
    	currency = CurrencyCode.JPY;
    }
    else if (suffix.endsWith(CurrencyCode.MXN.getCode())) {
    	currency = CurrencyCode.MXN;
    }
    else if (suffix.endsWith(CurrencyCode.NOK.getCode())) {
    	currency = CurrencyCode.NOK;
    }
    else if (suffix.endsWith(CurrencyCode.NZD.getCode())) {
    	currency = CurrencyCode.NZD;
    }
    else if (suffix.endsWith(CurrencyCode.SDG.getCode())) {
    	currency = CurrencyCode.SDG;
    }
    else if (suffix.endsWith(CurrencyCode.SEK.getCode())) {
    	currency = CurrencyCode.SEK;
    }
    else if (suffix.endsWith(CurrencyCode.USD.getCode())) {
    	currency = CurrencyCode.USD;
	}
	else if (suffix.endsWith(CurrencyCode.ZAR.getCode())) {
    	currency = CurrencyCode.ZAR;
	}
	
	return currency;
}

}
