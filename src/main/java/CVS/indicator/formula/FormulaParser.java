/*
 * Turns LaTeX-formatted function definitions into trees of ValueProvider expression objects and
 * registers them in a FunctionContext. parse scans the text line by line and reads each \[ ... \]
 * header through parseHeader and parseIndex. It then binds the parameter names to DelegateExpr
 * slots of a UserFunction and hands the right-hand side to parseExpression. parseExpression
 * recurses by splitting at the loosest operator ranked by operatorPrecedence; without an operator
 * it matches LaTeX constructs, numbers, user calls, indicator calls, time-frame lookups and plain
 * names. The store, the ticks list of period keys and the name lists built in the constructor are
 * shared by all calls, so usages and period keys accumulate across every line one instance parses.
 */
package CVS.indicator.formula;

import CVS.chart.IndicatorFactory;
import CVS.chart.SeriesDescriptor2;
import CVS.chart.ValueProvider;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.formula.validation.IndicatorOptions;
import CVS.chart.latex.LatexTokenizer;
import CVS.properties.Property;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Instances hold state: parsing registers usages in the store and period keys in ticks, so one
 * parser serves one FunctionContext.
 */
class FormulaParser {
  /**
   * The context in which the functions are saved.
   */
  private FunctionContext store;
  /**
   * The context handed to shifted functions.
   */
  private NullSafeHashtable context;
  /**
   * The list of enabled function names.
   */
  private ObjectListView enabledNames;
  /**
   * The names of all functions listed in the options.
   */
  private ObjectList allNames;
  /**
   * The list of time frames.
   */
  private ObjectList ticks;
  /**
   * Initializes the FormulaParser object.
   * @param store the context in which the functions are saved
   * @param options the configuration object listing the functions and whether they are enabled
   * @param context the context handed to shifted functions
   */
  public FormulaParser(FunctionContext store, IndicatorOptions options, NullSafeHashtable context) {
    // The store and context are kept by reference; every usage created while parsing is registered
    // in this store.
    this.store = store;
    this.context = context;
    // Built as a local list and exposed only as a view, so no other code holds the list itself.
    ObjectList enabledNames = new ObjectList();
    this.allNames = new ObjectList();
    this.ticks = new ObjectList();
    // With null options both name lists stay empty, so no usage group is cacheable and no plain
    // name is registered through allNames.
    if (options!=null) {
      Enumeration names = options.flagNames();
      while (names.hasMoreElements()) {
        // Names are uppercased because parseHeader and parseExpression uppercase every function
        // name before comparing with these lists; getFlag is queried with the uppercased name as
        // well.
        String name = ((String)names.nextElement()).toUpperCase();
        allNames.add(name);
        if (options.getFlag(name)) {
          enabledNames.add(name);
        }
      }
    }
    this.enabledNames = enabledNames.getView();
  }
  /**
   * Parses all function definitions in the given LaTeX string and updates the function context with the new functions.
   * <p>Each line enclosed in \[ and \] that contains an assignment (determined by the string "= ") defines a function.</p>
   */
  public FunctionContext parse(String text) {
    final String start = "\\[";
    final String end = "\\]";
    // Each newline-separated line is handled on its own, so a definition must fit on one line;
    // lines lacking either delimiter or lacking "= " are skipped.
    StringTokenizer t = new StringTokenizer(text, "\n");
    while (t.hasMoreTokens()) {
      String expression = t.nextToken();
      int start2 = expression.indexOf(start);
      int end2 = expression.lastIndexOf(end);
      if (start2>=0 && end2>=0) {
        // Keeps the text between the first \[ and the last \] on the line.
        expression = expression.substring(start2+start.length(), end2);
        String assignment = "= ";
        // Only the first "= " separates header from body, so a later "= " stays in the body, where
        // operatorPrecedence ranks it 0 and parseExpression turns that split into Constant.NAN.
        int assignmentIndex = expression.indexOf(assignment);
        if (assignmentIndex<0) continue;
        // Undoes the LaTeX escapes of special characters, for example "x\_ 1" becomes "x_1", so
        // header names match the plain names used elsewhere in the store.
        String header = expression.substring(0, assignmentIndex)
          .replace("\\_ ", "_")
          .replace("\\}", "}")
          .replace("\\textbackslash ", "\\")
          .replace("\\# ", "#")
          .replace("\\$ ", "$")
          .replace("\\& ", "&")
          .replace("\\^{}", "^");
        Signature sig = parseHeader(header);
        if (sig==null) continue;
        String name = sig.getName();
        // index is the branch number from a header like "{name[...]}_{n}", or -1 for the main
        // body.
        int index = parseIndex(header);
        // All lines defining the same name share one UserFunction; its DelegateExpr slots are
        // created on the first line seen for that name, one per parameter of that line's
        // signature, and later lines reuse them.
        UserFunction usage = store.getUsageGroup(name);
        if (usage == null) {
          ObjectList newParams = new ObjectList();
          for (int i = 0; i < sig.getParams().size(); i++) {
            newParams.add(new DelegateExpr());
          }
          usage = new UserFunction(newParams.getView());
          // Caching is decided once per name, from the enabled flags given to the constructor.
          usage.setCacheable(enabledNames.indexOfEqual(name)>=0);
          store.putUsageGroup(name, usage);
        }
        // Register a usage without parameters for functions without arguments
        if (sig.getParams().size() == 0 && store.getFunctionUsage(name) == null) {
          ObjectListView emptyArgs = new ObjectList(0).getView();
          store.putFunctionUsage(name, new FunctionUsage(name, emptyArgs, store));
        }
        // Map the parameter names to the delegates of the function.
        NullSafeHashtable delegates = new NullSafeHashtable();
        // Binding is by position: a header F[A, B] maps A to slot 0 and B to slot 1, so the body
        // refers to the shared slots rather than to new objects.
        ObjectListView delegateNamesL = sig.getParams();
        ObjectListView delegateValuesL = usage.getParams();
        for (int i=0; i<delegateNamesL.size(); i++) {
          delegates.put((String)delegateNamesL.get(i), (DelegateExpr)delegateValuesL.get(i));
        }
        // Replace the special characters before parsing.
        expression = expression.substring(assignmentIndex+assignment.length())
          .replace("\\_ ", "_")
          .replace("\\}", "}")
          .replace("\\textbackslash ", "\\")
          .replace("\\# ", "#")
          .replace("\\$ ", "$")
          .replace("\\& ", "&")
          .replace("\\^{}", "^");
        // The body starts with caching allowed (parseVariables true), no leg and no sum or product
        // locals; only the delegates map is filled.
        ValueProvider formula = parseExpression(expression, true, null, new NullSafeHashtable(), delegates);
        // Only with debugging on is the parsed formula logged, under a key made from the name, the
        // delegates' hash codes and the branch index, for example F[#h1, #h2]_2.
        if (ExpressionDebug.isDebugEnabled()) {
          // Build the debug key by the format: name[#hash, #hash]_index
          String fileName = name;
          if (delegateValuesL.size()>0) {
            StringBuffer buffer = new StringBuffer(fileName);
            buffer.append('[');
            for (int i=0; i<delegateValuesL.size(); i++) {
              ValueProvider param = (ValueProvider)delegateValuesL.get(i);
              if (i!=0) {
                buffer.append(", ");
              }
              buffer.append("#").append(param.hashCode());
            }
            buffer.append(']');
            fileName = buffer.toString();
          }
          if (index>=0) {
            fileName = fileName+"_"+index;
          }
          ExpressionDebug.logValue(fileName, formula);
        }
        // A numbered header fills one branch of the usage; an unnumbered one sets the body and
        // attaches the view of ticks, the period keys gathered by @ lookups.
        if (index>=0) {
          usage.putBranch(index, formula);
        } else {
          usage.setBody(formula);
          usage.setLocals(ticks.getView());
        }
      }
    }
    // Returns the same store passed to the constructor, now holding the new usages.
    return store;
  }
  /**
   * Splits the inside of a cases block into cells at top-level " & " and " \\ " separators,
   * keeping nested cases blocks whole. Example: "1 & x>0 \\ 0 & otherwise" gives ["1", "x>0", "0",
   * "otherwise"], alternating value and condition.
   */
  private static ObjectList splitCases(String expression) {
    ObjectList result = new ObjectList();
    String cases = "\\begin{cases}";
    int caseLen = cases.length();
    String e_c = "\\end{cases}";
    int e_cLen = e_c.length();
    String sep = " & ";
    String sep2 = " \\\\ ";
    int start = 0;
    // depth counts open nested \begin{cases}; separators only split while the scan is outside
    // every cases block.
    int depth = 0;
    boolean insideCases = false;
    for (int i=0; i<=expression.length()-1; i++) {
      if (caseLen<=expression.length()-i && expression.startsWith(cases,i)) {
        depth++;
        // Jumps to the last character of the keyword; the loop's i++ then moves past it.
        i=i+caseLen-1;
        insideCases = true;
      }
      if (e_cLen<=expression.length()-1 && expression.startsWith(e_c,i)) {
        depth--;
        i=i+e_cLen-1;
        if (depth==0) {
          insideCases = false;
        } else {
          insideCases = true;
        }
      }
      if (expression.startsWith(sep,i) && insideCases==false) {
        result.add(expression.substring(start,i));
        // start marks where the next cell begins, just after the separator.
        start=i+sep.length();
        i=i+sep.length()-1;
      }
      if (expression.startsWith(sep2,i) && insideCases==false) {
        result.add(expression.substring(start,i));
        start=i+sep2.length();
        i=i+sep2.length()-1;
      }
      // Reaching the final character closes the last cell; an empty input yields an empty list
      // because the loop body never runs.
      if (i==expression.length()-1) {
        result.add(expression.substring(start,expression.length()));
      }
    }
    return result;
  }
  /**
   * Builds a ValueProvider for one expression by recursion. parseVariables false turns off caching
   * of user function calls; leg is a qualifier appended to usage keys and used as an array index;
   * locals holds sum and product index variables by uppercase name; delegates holds the enclosing
   * function's parameters.
   */
  private ValueProvider parseExpression(String expression, boolean parseVariables, String leg, NullSafeHashtable locals, NullSafeHashtable delegates) {
    // Blank or null input yields null, which the callers pass on as the operand.
    if (expression==null || expression.trim().length()==0) {
      return null;
    }
    // Leading spaces are removed so the startsWith checks below see the construct name first.
    int whitespace = 0;
    while (expression.charAt(whitespace)==' ') {
      whitespace++;
    }
    if (whitespace>0) {
      expression = expression.substring(whitespace);
    }
    // Split the expression into tokens.
    ObjectList tokens = new ObjectList();
    LatexTokenizer tokenizer = new LatexTokenizer(expression);
    int index = -1;
    // Ties go to the later token because of <=, so operators of equal rank split at the rightmost
    // one and group to the left: a-b-c splits at the second - into (a-b)-c.
    int priority = Integer.MAX_VALUE;
    // Find operator with lowest priority.
    while (tokenizer.hasNext()) {
      String token = tokenizer.nextToken();
      // Whitespace-only tokens are dropped, so operands rebuilt from the token list lose that
      // spacing.
      if (token.trim().length()==0) {
        continue;
      }
      int nextPriority = operatorPrecedence(token);
      // Non-operator tokens rank Integer.MAX_VALUE and never become the split point.
      if (nextPriority<=priority && nextPriority!=Integer.MAX_VALUE) {
        priority = nextPriority;
        index = tokens.size();
      }
      tokens.add(token);
    }
    // index stays -1 when no operator token was recorded; the branch below then handles the
    // expression as a single term.
    String operator = (String)tokens.get(index);
    if (operator==null) {
      // If there is no operator, try to match built-in functions.
      if (expression.startsWith("\\frac")) {
        // For \frac{a}{b}, tokens 1 and 2 are the brace groups; their outer braces are cut off
        // before each side is parsed.
        String pre = (String)tokens.get(1);
        String post = (String)tokens.get(2);
        pre = pre.substring(1,pre.length()-1);
        post = post.substring(1,post.length()-1);
        return new Divide(parseExpression(pre, parseVariables, leg, locals, delegates), parseExpression(post, parseVariables, leg, locals, delegates));
      }
      // Only the literal \sqrt[2] form is matched; its radicand is token 1.
      if (expression.startsWith("\\sqrt[2]")) {
        String pre = (String)tokens.get(1);
        pre = pre.substring(1,pre.length()-1);
        return new SqrtExpr(parseExpression(pre, parseVariables, leg, locals, delegates));
      }
      if (expression.startsWith("\\abs")) {
        String pre = (String)tokens.get(1);
        pre = pre.substring(1,pre.length()-1);
        return new AbsExpr(parseExpression(pre, parseVariables, leg, locals, delegates));
      }
      // Form \sum_{i= 1}^{10}{body}: token 1 gives index name "i" and start "1", token 2 after its
      // leading "^{" gives end "10", token 3 gives the body.
      if (expression.startsWith("\\sum_")) {
        String index2 = (String)tokens.get(1);
        String from = (String)tokens.get(2);
        String body = (String)tokens.get(3);
        int eqIndex = index2.indexOf("= ");
        String indexName = index2.substring(1,eqIndex);
        String fromFormula = index2.substring(eqIndex+2,index2.length()-1);
        String toFormula = from.substring(2,from.length()-1);
        String bodyFormula = body.substring(1,body.length()-1);
        // The index variable is a single ConstantFunction shared by the SumExpr and every
        // reference to the index inside the body.
        ConstantFunction sumIndex = new ConstantFunction();
        // The outer locals are copied so an index named here is visible only in this body and does
        // not leak to sibling or enclosing expressions.
        NullSafeHashtable newLocals = new NullSafeHashtable();
        Set keys = locals.entrySet();
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
          Map.Entry entry = (Map.Entry) iterator.next();
          newLocals.put((String)entry.getKey(), (ConstantFunction)entry.getValue());
        }
        newLocals.put(indexName.toUpperCase(), sumIndex);
        // The bounds are parsed with the outer locals; the body is parsed with the new locals and
        // with parseVariables false, so user calls inside it are not cached.
        return new SumExpr(sumIndex,
                parseExpression(fromFormula, parseVariables, leg, locals, delegates),
                parseExpression(toFormula, parseVariables, leg, locals, delegates),
                parseExpression(bodyFormula, false, leg, newLocals, delegates)
              );
      }
      // Same layout and scoping as \sum_, building a ProductExpr.
      if (expression.startsWith("\\prod_")) {
        String index2 = (String)tokens.get(1);
        String from = (String)tokens.get(2);
        String body = (String)tokens.get(3);
        int eqIndex = index2.indexOf("= ");
        String indexName = index2.substring(1,eqIndex);
        String fromFormula = index2.substring(eqIndex+2,index2.length()-1);
        String toFormula = from.substring(2,from.length()-1);
        String bodyFormula = body.substring(1,body.length()-1);
        ConstantFunction prodIndex = new ConstantFunction();
        NullSafeHashtable newLocals = new NullSafeHashtable();
        Set keys = locals.entrySet();
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
          Map.Entry entry = (Map.Entry) iterator.next();
          newLocals.put((String)entry.getKey(), (ConstantFunction)entry.getValue());
        }
        newLocals.put(indexName.toUpperCase(), prodIndex);
        return new ProductExpr(prodIndex,
                parseExpression(fromFormula, parseVariables, leg, locals, delegates),
                parseExpression(toFormula, parseVariables, leg, locals, delegates),
                parseExpression(bodyFormula, false, leg, newLocals, delegates)
              );
      }
      // Strip enclosing parentheses.
      if (expression.startsWith("(")) {
        // Assumes the matching parenthesis is the last character, so "(a+b)" becomes "a+b".
        return parseExpression(expression.substring(1,expression.length()-1), parseVariables, leg, locals, delegates);
      } else if (expression.startsWith("{") && ((String)tokens.get(1)).startsWith("^{")) {
        String pre = (String)tokens.get(0);
        String post = (String)tokens.get(1);
        pre = pre.substring(1,pre.length()-1);
        post = post.substring(2,post.length()-1);
        return new PowerExpr(parseExpression(pre, parseVariables, leg, locals, delegates), parseExpression(post, parseVariables, leg, locals, delegates));
      } else if (expression.startsWith("{") && ((String)tokens.get(1)).startsWith("_{")) {
        // Form {f}_{args}: each comma-separated part of the subscript is parsed as an expression
        // and passed to ShiftedFunction together with the parsed f.
        String pre = (String)tokens.get(0);
        String post = (String)tokens.get(1);
        pre = pre.substring(1,pre.length()-1);
        post = post.substring(2,post.length()-1);
        // A subscript that is blank after trimming leaves f unshifted.
        if (post.trim().length()>0) {
          ObjectList params = new ObjectList();
          StringTokenizer tokenizer2 = new StringTokenizer(post,",");
          String firstToken=null;
          while (tokenizer2.hasMoreTokens()) {
            String str = tokenizer2.nextToken();
            if (firstToken==null)
              firstToken=str;
            params.add(parseExpression(str, parseVariables,leg,locals, delegates));
          }
          // With two parameters, the first one is taken as the leg
          if(params.size()==2) {
            // With exactly two subscripts the first one's text, uppercased, also becomes the leg
            // while f is parsed; for {x}_{2,1} the name x is resolved with leg "2".
            leg=firstToken.toUpperCase();
          }
          ValueProvider f = parseExpression(pre, parseVariables, leg, locals, delegates);
          return new ShiftedFunction(f, params.getView(), store, context);
        }
        else
          return parseExpression(pre, parseVariables, leg, locals, delegates);
      } else if (expression.startsWith("\\begin{cases}")) {
        // Cuts off the \begin{cases} prefix and assumes \end{cases} is the suffix.
        int caseLen = "\\begin{cases}".length();
        int e_cLen = "\\end{cases}".length();
        ObjectList items = splitCases(expression.substring(caseLen,expression.length()-e_cLen));
        // Cells come in value/condition pairs, so the case count is half the cell count; 4 cells
        // give 2 cases. For each pair the condition (odd cell) is passed before the value (even
        // cell).
        CaseExpr parsed = new CaseExpr(items.size()>>1);
        for (int i=0; i<items.size(); i+=2) {
          parsed.addCase(i>>1, parseExpression((String)items.get(i+1), parseVariables, leg, locals, delegates),
                          parseExpression((String)items.get(i), parseVariables, leg, locals, delegates));
        }
        return parsed;
      } else if (expression.equalsIgnoreCase("otherwise")) {
        // otherwise gets the same constant as true, so an otherwise row carries the same condition
        // value as a true row.
        return Constant.ONE;
      } else if (expression.equalsIgnoreCase("true")) {
        return Constant.ONE;
      } else if (expression.equalsIgnoreCase("false")) {
        return Constant.ZERO;
      } else if (expression.equals("\\pi ")) {
        // Only the exact text "\pi " with its trailing space matches.
        return Constant.PI;
      } else {
        // Try to parse the term as double value.
        try {
          // Any Throwable from parseDouble, for example on "close", sends the term on to name
          // resolution.
          return Constant.of(Double.parseDouble(expression));
        } catch (Throwable t) {
          // The term is not a number, so it has to be a function or variable.
          String functionName=null;
          String function = null;
          int paramOpen = -1;
          int paramClose = -1;
          String properties="";
          // Locate the parameter parentheses
          paramOpen = expression.indexOf("(");
          // Find matching closing parantheses
          paramClose = CVS.chart.latex.FormulaParser.findClosing("(", expression, ")", paramOpen);
          // paramOpen and paramClose locate a parenthesised argument list as in NAME(args);
          // componentIndex locates a \component marker.
          int componentIndex = -1;
          // paramOpen>0 requires at least one character before "(".
          if (paramOpen>0 && paramClose>0) {
            // Check for "\\component" starting from the closing parantheses.
            componentIndex = expression.indexOf("\\component", paramClose);
          } else {
            // Check for "\\component" starting at the beginning.
            componentIndex = expression.indexOf("\\component");
          }
          // Check arguments
          int bracketOpen = expression.indexOf("[");
          // Find matching closing bracket
          int bracketClose = CVS.chart.latex.FormulaParser.findClosing("[", expression, "]", bracketOpen);
          properties="";
          // Square brackets mark a user function call NAME[arg1, arg2], checked before the
          // parenthesised indicator form.
          if (bracketOpen > 0 && bracketClose > 0) {
            ObjectList argumentsV;
            // functionName is the uppercased text before "["; function, the whole uppercased term,
            // serves as the cache key.
            functionName = expression.substring(0, bracketOpen).toUpperCase();
            properties = expression.substring(bracketOpen, bracketClose);
            function = expression.toUpperCase();
            // Parse arguments
            int astart = 1;
            int level = 0;
            int rlevel = 0;
            argumentsV = new ObjectList();
            ObjectList argStrings = new ObjectList();
            // Splits properties at commas that lie outside nested [], () and _{...} groups, so a
            // nested call with its own commas stays one argument; the final character ends the
            // last argument.
            for (int i=1; i<properties.length(); i++) {
              boolean newArgument = true;
              if (properties.charAt(i)=='[') {
                level++;
              }
              if (properties.charAt(i)==']') {
                level--;
              }
              if (properties.charAt(i)=='(') {
                rlevel++;
              }
              if (properties.charAt(i)==')') {
                rlevel--;
              }
              // Skip subscript groups "_{}" so that their commas do not split arguments.
              if (properties.charAt(i)=='{' && i>0 && properties.charAt(i-1)=='_') {
                // findClosing is started at the "_" so the whole _{...} group is skipped and its
                // commas never split arguments.
                i=CVS.chart.latex.FormulaParser.findClosing("{", properties, "}", i-1);
              }
              if (level>0 || rlevel>0) {
                newArgument = false;
              }
              if (newArgument == true && (properties.charAt(i) == ',' || i == properties.length() - 1)) {
                String param;
                param = properties.substring(astart, i).trim();
                argStrings.add(param);
                argumentsV.add(parseExpression(param, parseVariables, leg, locals, delegates));
                astart = i + 1;
                // Also skips the character after the comma, usually a space.
                i++;
              }
            }
            ObjectListView arguments = argumentsV.getView();
            for (int i=0; i<argStrings.size()&&parseVariables; i++) {
              // Check for usage of delegate parameters.
              ObjectListView commandParams = CVS.chart.latex.FormulaParser.parseVariables((String)argStrings.get(i));
              // If the variables of any argument include a delegate parameter name, parseVariables
              // is turned off for this call and the outer loop stops.
              for (int i2=0; i2<commandParams.size(); i2++) {
                if (delegates.containsKey(((String)commandParams.get(i2)).toUpperCase())) {
                  parseVariables=false;
                  break;
                }
              }
            }

            // Avoid caching of function calls that are used with function delegates
            if (parseVariables) {
              // Cached calls share one FunctionUsage per key: the uppercased call text, plus _LEG_
              // and the leg when one is set, so "ma[x,5]" in leg 2 uses key MA[X,5]_LEG_2.
              if (leg != null) {
                function = function + "_LEG_" + leg;
              }
              FunctionUsage fun = store.getFunctionUsage(function);
              if (fun == null) {
                fun = new FunctionUsage(functionName, arguments, store);
                store.putFunctionUsage(function, fun);
              }
              return fun;
            } else {
              // A call that depends on delegates gets a new usage each time, stored under a null
              // key with caching off, so two textually equal delegate calls never share a usage.
              FunctionUsage fun = new FunctionUsage(functionName, arguments, store);
              store.putFunctionUsage(null, fun);
              // Disable caching of delegate function calls.
              fun.setCacheEnabled(false);
              return fun;
            }
          } else if (paramOpen > 0 && paramClose > 0) {
            // Check for "{component}".
            if (componentIndex < 0) {
              // Parentheses form an indicator call NAME(args): the text up to the closing
              // parenthesis is uppercased and stripped of spaces, then divided into the name
              // before "(" and the argument list.
              properties = expression.substring(0, paramClose).toUpperCase().replaceAll(" ", "");
              functionName = properties.substring(0, paramOpen);
              properties = properties.substring(paramOpen, properties.length());

              ObjectList params = new ObjectList();
              params.addAll(CVS.chart.latex.FormulaParser.splitArguments(properties));

              // Fill in default values for the properties that are missing from the given parameters
              AbstractIndicator fun = IndicatorRegistry.getInstance().newIndicator(functionName);
              // A temporary indicator from the registry supplies the property list and default
              // values; it is released once defaults are filled in.
              AbstractIndicator func2 = null;
              ObjectListView funcProps = fun.getProperties().getModel();
              Iterator iterator = fun.iterateNameParts();
              // Only when fewer arguments than properties are given: each property whose name is
              // not among the indicator's name parts gets its default inserted at its own index.
              // Example: properties P0, P1, P2, name parts P0 and P1, two arguments: P2 has index
              // 2, not greater than size 2, so its default is inserted at 2, giving three
              // arguments.
              if (funcProps.size() > params.size()) {
                ObjectList paramNames = new ObjectList(1);
                while (iterator.hasNext()) {
                  paramNames.add((String) iterator.next());
                }

                ObjectList funcPropsNames = new ObjectList(funcProps.size());
                for (Property funcProp : (Iterable<Property>) funcProps) {
                  funcPropsNames.add(funcProp.getName());
                }
                ObjectList defaultParameters = new ObjectList(1);
                for (int i = 0; i < funcPropsNames.size(); i++) {
                  if (paramNames.indexOfEqual((String) funcPropsNames.get(i)) < 0) {
                    defaultParameters.add(i);
                  }
                }
                for (Integer defaultIndex : (Iterable<Integer>) defaultParameters) {
                  int idx = defaultIndex.intValue();
                  Object defaultValue = ((Property) funcProps.get(idx)).getValue();
                  if (idx > params.size()) {
                    params.add(defaultValue.toString());
                  } else {
                    params.insert(defaultValue.toString(), idx);
                  }
                }
              }
              IndicatorRegistry.getInstance().releaseIndicator(fun);

              ObjectListView paramsV = params.getView();
              // createCalculation is tried first; when it returns null the parameters are
              // registered with putParams and the call is repeated.
              func2 = store.createCalculation(functionName, paramsV);
              if (func2 == null) {
                // If function is not in context -> create new instance
                store.putParams(functionName, paramsV);
                func2 = store.createCalculation(functionName, paramsV);
              }
              // The ParameterUpdater wraps the first component of the calculation.
              ParameterUpdater modParams = new ParameterUpdater(func2, func2.getComponentNameAt(0));
              // Try to delegate the arguments to the fetched function instance
              for (int i2 = 0; i2 < paramsV.size(); i2++) {
                // An argument that is the key of a registered function usage is linked through
                // addUpdater to the property at the same index, which relies on properties and
                // arguments sharing one order.
                String arg = (String) paramsV.get(i2);
                FunctionUsage s = store.getFunctionUsage(arg);
                if (s != null) {
                  // Properties are ordered the same as the arguments
                  // -> indices can be used for property setting
                  Property prop = (Property) funcProps.get(i2);
                  if (prop != null) {
                    modParams.addUpdater(s, prop.getName());
                  }
                }
              }
              return modParams;
            } else {
              // Same steps as the plain indicator call, except that the wrapped component is the
              // one named in \component{...}.
              properties = expression.substring(0, paramClose).toUpperCase().replaceAll(" ", "");
              functionName = properties.substring(0, paramOpen);
              properties = properties.substring(paramOpen, properties.length());

              ObjectList params = new ObjectList();
              params.addAll(CVS.chart.latex.FormulaParser.splitArguments(properties));

              // Fill in default values for the properties that are missing from the given parameters
              AbstractIndicator fun = IndicatorRegistry.getInstance().newIndicator(functionName);
              AbstractIndicator func2 = null;
              ObjectListView funcProps = fun.getProperties().getModel();
              Iterator iterator = fun.iterateNameParts();
              if (funcProps.size() > params.size()) {
                ObjectList paramNames = new ObjectList(1);
                while (iterator.hasNext()) {
                  paramNames.add((String) iterator.next());
                }

                ObjectList funcPropsNames = new ObjectList(funcProps.size());
                for (Property funcProp : (Iterable<Property>) funcProps) {
                  funcPropsNames.add(funcProp.getName());
                }
                ObjectList defaultParameters = new ObjectList(1);
                for (int i = 0; i < funcPropsNames.size(); i++) {
                  if (paramNames.indexOfEqual((String) funcPropsNames.get(i)) < 0) {
                    defaultParameters.add(i);
                  }
                }
                for (Integer defaultIndex : (Iterable<Integer>) defaultParameters) {
                  int idx = defaultIndex.intValue();
                  Object defaultValue = ((Property) funcProps.get(idx)).getValue();
                  if (idx > params.size()) {
                    params.add(defaultValue.toString());
                  } else {
                    params.insert(defaultValue.toString(), idx);
                  }
                }
              }
              IndicatorRegistry.getInstance().releaseIndicator(fun);

              ObjectListView paramsV = params.getView();
              func2 = store.createCalculation(functionName, paramsV);
              if (func2 == null) {
                // If function is not in context -> create new instance
                store.putParams(functionName, paramsV);
                func2 = store.createCalculation(functionName, paramsV);
              }
              //Get component name (has to be between "componentIndex"+"componentLen" and matching closing bracket.
              int componentLen = "\\component".length();
              // findClosing starts at the end of the \component keyword, where its brace group
              // begins; the component name is taken from inside that group.
              int paramClose4 = CVS.chart.latex.FormulaParser.findClosing("{", expression, "}", componentIndex+componentLen);
              properties = expression.substring(componentIndex+componentLen+1, paramClose4-1);

              ParameterUpdater modParams = new ParameterUpdater(func2, properties);
              // Try to delegate the arguments to the fetched function instance
              for (int i2 = 0; i2 < paramsV.size(); i2++) {
                String arg = (String) paramsV.get(i2);
                FunctionUsage s = store.getFunctionUsage(arg);
                if (s != null) {
                  // Properties are ordered the same as the arguments
                  // -> indices can be used for property setting
                  Property prop = (Property) funcProps.get(i2);
                  if (prop != null) {
                    modParams.addUpdater(s, prop.getName());
                  }
                }
              }
              return modParams;
            }
          } else if (componentIndex > 0) {
            // Form NAME \component{c} without arguments: the name is the text before \component
            // minus one separating character, and every property of a fresh indicator contributes
            // its default value as an argument.
            function = expression.substring(0, componentIndex-1).toUpperCase();

            ObjectList paramsV = new ObjectList();
            AbstractIndicator fun = IndicatorRegistry.getInstance().newIndicator(function);
            ObjectListView funcProps = fun.getProperties().getModel();
            for (Property funcProp : (Iterable<Property>) funcProps) {
              paramsV.add(funcProp.getValue().toString());
            }

            AbstractIndicator func2 = store.createCalculation(function, paramsV.getView());
            if (func2 == null) {
              // If function is not in context -> create new instance
              store.putParams(function, paramsV.getView());
              func2 = store.createCalculation(function, paramsV.getView());
            }
            IndicatorRegistry.getInstance().releaseIndicator(fun);
            //Get component name (has to be between "componentIndex"+"componentLen" and matching closing bracket.
            int componentLen = "\\component".length();
            int paramClose2 = CVS.chart.latex.FormulaParser.findClosing("{", expression, "}", componentIndex+componentLen);
            properties = expression.substring(componentIndex+componentLen+1, paramClose2-1);

            ParameterUpdater modParams = new ParameterUpdater(func2, properties);
            // Try to delegate the arguments to the fetched function instance
            for (int i = 0; i < paramsV.size(); i++) {
              String arg = (String) paramsV.get(i);
              FunctionUsage s = store.getFunctionUsage(arg);
              if (s != null) {
                // Properties are ordered the same as the arguments
                // -> indices can be used for property setting
                Property prop = (Property) funcProps.get(i);
                if (prop != null) {
                  modParams.addUpdater(s, prop.getName());
                }
              }
            }
            return modParams;
          } else {
            // Function has to be a variable
            function = expression.toUpperCase();
            
            // A term like base@period reads base on another time frame; for close@15minute the
            // digits give count 15 and the rest gives period name "minute".
            int atIndex = expression.indexOf('@');
            if (atIndex>0) {
              String basePrice = expression.substring(0,atIndex);
              String period = expression.substring(atIndex+1);
              int periodNumber = 1;
              String periodName = period;

              int digits = 0;
              boolean seperated = true;
              while (seperated && digits<period.length()) {
                if (Character.isDigit(period.charAt(digits))) {
                  digits++;
                } else {
                  seperated = false;
                }
              }
              // Without leading digits the period count stays 1.
              if (digits>0) {
                periodNumber = Integer.parseInt(period.substring(0, digits));
                periodName = period.substring(digits);
              }

              BarBasis barBasis = null;
              if (periodName.equalsIgnoreCase(Timeframe.TICK.toString()) || periodName.equalsIgnoreCase(Timeframe.TICKS.toString())) {
                barBasis = BarBasis.TICK;
              } else if (periodName.equalsIgnoreCase(Timeframe.MINUTE.toString()) || periodName.equalsIgnoreCase(Timeframe.MINUTES.toString())) {
                barBasis = BarBasis.MINUTE;
              } else if (periodName.equalsIgnoreCase(Timeframe.HOUR.toString()) || periodName.equalsIgnoreCase(Timeframe.HOURS.toString())) {
                // Hours are expressed in minutes, so a count of 2 with an hour name becomes a
                // MINUTE key with count 120.
                barBasis = BarBasis.MINUTE;
                periodNumber *= 60;
              } else if (periodName.equalsIgnoreCase(Timeframe.DAY.toString())) {
                barBasis = BarBasis.DAY;
              } else if (periodName.equalsIgnoreCase(Timeframe.WEEK.toString())) {
                barBasis = BarBasis.WEEK;
              } else if (periodName.equalsIgnoreCase(Timeframe.MONTH.toString())) {
                barBasis = BarBasis.MONTH;
              } else if (periodName.equalsIgnoreCase(Timeframe.QUARTER.toString())) {
                barBasis = BarBasis.QUARTER;
              } else if (periodName.equalsIgnoreCase(Timeframe.YEAR.toString())) {
                barBasis = BarBasis.YEAR;
              }
              // An unrecognised period name leaves key null; the lookup is still built, but
              // nothing is added to ticks.
              PeriodKey key = null;
              if (barBasis!=null) {
                key = new PeriodKey(barBasis, periodNumber);
              }
              // The base name selects the series descriptor, and the indicator is created on the
              // store's series.
              SeriesDescriptor2 d = IndicatorFactory.findIndicator(basePrice);
              LookupExpr result = new LookupExpr(IndicatorFactory.createIndicator(d, store.getSeries()), key, store);
              // Each distinct period key is added only once, compared with indexOfEqual.
              if (key!=null && ticks.indexOfEqual(key)<0) {
                ticks.add(key);
              }
              return result;
            }

            // Everything that is not an operator or function has to be a local variable, delegate parameter or function usage
            // Check local variables
            ConstantFunction variable = (ConstantFunction) locals.get(function);
            // Names resolve in this order: sum and product locals, delegate parameters, option
            // names, chart arrays, then other usages. Locals are keyed by uppercase names,
            // matching the uppercased term.
            if (variable != null) {
              return variable;
            }
            DelegateExpr delegate = (DelegateExpr) delegates.get(function);
            if (delegate != null) {
              //Delegate parameter -> use variable
              return delegate;
            }
            // Qualify the name with the leg
            String usageKey = function;
            // The leg qualifies the usage key, so the same name in different legs gets separate
            // usages: X in leg 2 becomes X_LEG_2.
            if (leg != null) {
              usageKey = usageKey + "_LEG_" + leg;
            }
            FunctionUsage fun = store.getFunctionUsage(usageKey);
            // A missing usage is created without parameters; only the branches below that return
            // fun register it.
            if (fun == null) {
              // If function is not in context -> create new instance
              // No parameters, since function without parameters
              ObjectListView paramsV = new ObjectList(0).getView();
              fun = new FunctionUsage(function, paramsV, store);
            }
            // Functions known from the options are registered directly
            if(allNames.indexOfEqual(usageKey)>=0)
            {
              // A usage key equal to an option name is registered and returned before chart arrays
              // are checked; with a leg, the key matches only if the options list the qualified
              // form.
              store.putFunctionUsage(usageKey, fun);
              return fun;
            }
            
            // A chart info array answers names not handled above: the leg, read as an integer,
            // selects one element, and if parsing the leg or fetching the element throws, the
            // whole array is returned.
            ArrayVariable array = store.getChartInfo(function);
            if (array != null) {
              int clegIdx = -1;
              try {
                // The leg selects the array element
                return array.getElement(Integer.parseInt(leg));
              } catch (Throwable th) {
                return array;
              }
            }

            // Any other name becomes a usage under the leg-qualified key, reused by later
            // references to the same key.
            store.putFunctionUsage(usageKey, fun);
            return fun;
          }
        }
      }
    } else {
      // Operator found: recursively parse the left and right operands.
      StringBuffer first = new StringBuffer();
      // The operands are rebuilt by joining the tokens on each side of the split, so a+b\cdot c
      // splits at + into "a" and "b\cdot c".
      for (int i = 0; i < index; i++) {
        first.append((String) tokens.get(i));
      }
      StringBuffer second = new StringBuffer();
      for (int i = index + 1; i < tokens.size(); i++) {
        second.append((String) tokens.get(i));
      }
      if (operator.equals("<")) {
        return new LessExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals(">")) {
        return new GreaterExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("\\le ")) {
        return new LessEqualExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("\\ge ")) {
        return new GreaterEqualExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("\\wedge ")) {
        return new OrExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("\\ve ")) {
        return new AndFunction(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("\\neg ")) {
        // \neg takes one operand: only the right side is parsed and the tokens to its left are
        // ignored.
        return new NotFunction(parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("=? ")) {
        return new EqualsExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("\\ne ")) {
        return new NotEqualsExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("+")) {
        return new AddExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("-")) {
        return new SubtractExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("\\cdot ")) {
        return new MultiplyExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("/")) {
        return new Divide(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      } else if (operator.equals("\\% ")) {
        return new ModuloExpr(parseExpression(first.toString(), parseVariables, leg, locals, delegates), parseExpression(second.toString(), parseVariables, leg, locals, delegates));
      }
      // Operators ranked by operatorPrecedence but not handled above, such as "= ", yield
      // Constant.NAN.
      return Constant.NAN;
    }
  }
  /**
   * Lower numbers bind more loosely, and parseExpression splits at the lowest one. In a+b\cdot c
   * the + (4) ranks below \cdot (6), giving a+(b\cdot c); in a\ve b\wedge c the \ve (1) is the
   * split point. Integer.MAX_VALUE marks a non-operator.
   */
  private int operatorPrecedence(String operator) {
    if (operator.equals("\\cdot ")) {
      return 6;
    } else if (operator.equals("/")) {
      return 6;
    } else if (operator.equals("\\% ")) {
      return 6;
    } else if (operator.equals("-")) {
      // - ranks above +, so a-b+c splits at + into (a-b)+c, and a+b-c also splits at + into
      // a+(b-c).
      return 5;
    } else if (operator.equals("+")) {
      return 4;
    } else if (operator.equals("=? ")) {
      return 3;
    } else if (operator.equals("\\ne ")) {
      return 3;
    } else if (operator.equals("\\neg ")) {
      return 6;
    } else if (operator.equals("<")) {
      return 3;
    } else if (operator.equals(">")) {
      return 3;
    } else if (operator.equals("\\le ")) {
      return 3;
    } else if (operator.equals("\\ge ")) {
      return 3;
    } else if (operator.equals("\\wedge ")) {
      return 2;
    } else if (operator.equals("\\ve ")) {
      return 1;
    } else if (operator.equals("= ")) {
      return 0;
    }
    return Integer.MAX_VALUE;
  }
  /**
   * Reads a header into an uppercase name and a list of uppercase, trimmed parameter names: "{f[a,
   * b]}_{2}" gives F with A and B, and "g" gives G with none.
   */
  private Signature parseHeader(String expression) {
    String signature = expression;
    // A branch header keeps only the text between the opening brace and "}_{".
    if (expression.startsWith("{")) {
      signature = signature.substring(1, expression.indexOf("}_{"));
    }
    String args, name;
    ObjectList argumentList = new ObjectList(0);
    // Parse arguments
    int paramOpen = signature.indexOf("[");
    // lastIndexOf keeps nested brackets inside the parameters within args.
    int paramClose = signature.lastIndexOf("]");
    args = "";
    name = "";
    // paramOpen>0 requires a name before "["; otherwise the whole signature is the name.
    if (paramOpen > 0 && paramClose > 0) {
      name = signature.substring(0, paramOpen);
      args = signature.substring(paramOpen, paramClose + 1);
      int astart = 1;
      int level = 0;
      // Commas split parameters only outside nested brackets, and the final character closes the
      // last one. For "[a, b]", "a" is taken at the comma, then " b" is taken at the closing
      // bracket and trimmed to "b".
      for (int i = 1; i < args.length(); i++) {
        boolean newArgument = true;
        if (args.charAt(i) == '[') {
          level++;
        }
        if (args.charAt(i) == ']') {
          level--;
        }
        if (level > 0) {
          newArgument = false;
        }
        if (newArgument == true && (args.charAt(i) == ',' || i == args.length() - 1)) {
          String param;
          param = args.substring(astart, i).trim();
          param = param.toUpperCase();
          argumentList.add(param);
          astart = i + 1;
          // Skips the character after the comma, typically the space.
          i++;
        }
      }
    } else {
      name = signature;
    }
    name = name.trim();
    name = name.toUpperCase();
    Signature signature1 = new Signature(name, argumentList.getView());
    return signature1;
  }
  /**
   * Reads n from a header like "{f[x]}_{3}": the text between "}_{" and the last "}", here "3".
   */
  private int parseIndex(String expression) {
    try {
      // When the substring or the integer parse throws, -1 is returned, which parse takes to mean
      // the main body instead of a numbered branch.
      int indexStart = expression.indexOf("}_{")+3;
      int indexEnd = expression.lastIndexOf("}");
      if (indexStart>0) {
        return Integer.parseInt(expression.substring(indexStart,indexEnd));
      }
    } catch (Throwable t) {
    }
    return -1;
  }
}
