/*
 * Checks the right-hand side of each assignment line in an indicator's or a function's formula
 * text, and adds one error diagnostic for each line whose value is rejected. Both parse methods
 * split the text into lines, skip blank and '%' lines, drop two delimiter characters from each
 * end, and take what follows the first "= ". They then screen the value's leading character and
 * keyword before passing it to isValidExpression. That method is a recursive scanner: it consumes
 * one operand or operator and rechecks the rest, using a flag that says whether an operator may
 * come next. findClosingBrace locates brace groups for commands such as \frac and \sum_, and
 * splitCases breaks a cases body into cells; the class keeps no fields, so each call works only on
 * its own list.
 */
package CVS.formula.validation;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.chart.latex.FormulaParser;

/**
 * Checks that the value assigned on each formula line is a well-formed expression.
 */
class FormulaValidator2 implements Checker {

	/**
	 * Checks the assigned values of a function formula.
	 */
	@Override
	public ObjectListView parse(IndicatorFormula indicatorFormula,
								ObjectListView _model)
	{
		// Holds only this call's diagnostics; the caller gets a view of them, and the passed-in
		// model is never read.
		ObjectList objectList=new ObjectList();

		String cs=indicatorFormula.getFormulaText();

		// i indexes the raw lines, skipped ones included, so the reported line number i+1 is the
		// 1-based position in the whole text.
		String[] lineList=cs.split("\n");
		for(int i=0;i<lineList.length;i++){
			String line=lineList[i];

			// skip comments, ignore blank lines
			if(line.startsWith("%")||line.trim().length()==0){
				continue;
			}

			line=line.trim();

			// drop the two delimiter characters on each side
			String text=line.substring(2,line.length()-2).trim().replace("\\_ ","_");

			// Only the first "= " splits name from value. A line such as "x=1", with no space
			// after '=', has no split point and is skipped without any check.
			String splitWord="= ";

			int idx=text.indexOf(splitWord);
			if(idx<0){
				continue;
			}

			// get assignment value
			String value=text.substring(idx+splitWord.length()).trim();
			boolean hasError=false;
			// The first character of the value decides the screening below.
			char ch=value.charAt(0);

			boolean isValidField=isValidExpression(value, true);
			// The line still goes through validation after this report, so it can get a second
			// diagnostic with the same message if that fails too.
			if(ch=='/'||ch=='<'||ch=='>'){
				IssueDetail detail=new IssueDetail(ScopeKind.FUNCTION, indicatorFormula.getDisplayText(), indicatorFormula.getTooltip(), i+1);
				objectList.add(new Diagnostic(Severity.ERROR, detail, 
								IndicatorMessages.message("id_miss_variable_in_assign_value")));
				hasError=true;
			}
			// A leading command goes to full validation only if its keyword ends in '}' or is a
			// one-character escape other than "\%". For example, "\alpha" (6 characters) is
			// reported directly, while "\_" is validated.
			if(ch=='\\'){
				String keyword=FormulaParser.extractName(value);

				if(keyword.endsWith("}")){
					isValidField=isValidExpression(value, true);
				}else if(keyword.trim().length()<=2&&!keyword.trim().equalsIgnoreCase("\\%")){
					isValidField=isValidExpression(value, true);
				}else{
					IssueDetail detail=new IssueDetail(ScopeKind.FUNCTION, indicatorFormula.getDisplayText(), indicatorFormula.getTooltip(), i+1);
					objectList.add(new Diagnostic(Severity.ERROR, detail, 
								IndicatorMessages.message("id_miss_variable_in_assign_value")));
					// Setting this to true stops the check below from reporting the same line a
					// second time.
					isValidField=true;
				}
			}else{
				isValidField=isValidExpression(value, true);
			}

			if(!isValidField){
				IssueDetail detail=new IssueDetail(ScopeKind.FUNCTION, indicatorFormula.getDisplayText(), indicatorFormula.getTooltip(), i+1);
				objectList.add(new Diagnostic(Severity.ERROR, detail, 
								IndicatorMessages.message("id_miss_variable_in_assign_value")));
			}
		}
		return objectList.getView();
	}

	/**
	 * Checks the assigned values of an indicator formula.
	 */
	@Override
	public ObjectListView parse(Indicator indicator,
								ObjectListView _model)
	{
		// Mirrors the function-formula parse, but the scope is INDICATOR and the issue is labelled
		// with the indicator's name and label.
		ObjectList objectList=new ObjectList();

		String cs=indicator.getFormulaText();

		String[] lineList=cs.split("\n");
		for(int i=0;i<lineList.length;i++){
			String line=lineList[i];

			// skip comments, ignore blank lines
			if(line.startsWith("%")||line.trim().length()==0){
				continue;
			}

			line=line.trim();

			// drop the two delimiter characters on each side
			String text=line.substring(2,line.length()-2).trim().replace("\\_ ","_");

			String splitWord="= ";
			// Unlike the function-formula check, a leading "\textbackslash" here goes to
			// validation instead of being reported outright.
			final String cEnd="\\textbackslash";
			int idx=text.indexOf(splitWord);
			if(idx<0){
				continue;
			}

			// get assignment value
			String value=text.substring(idx+splitWord.length()).trim();
			boolean hasError=false;
			char ch=value.charAt(0);

			boolean isValidField=isValidExpression(value, true);
			if(ch=='/'||ch=='<'||ch=='>'){
				IssueDetail detail=new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), i+1);
				objectList.add(new Diagnostic(Severity.ERROR, detail, 
								IndicatorMessages.message("id_miss_variable_in_assign_value")));
				hasError=true;
			}
			if(ch=='\\'){
				String keyword=FormulaParser.extractName(value);

				if(keyword.endsWith("}")){
					isValidField=isValidExpression(value, true);
				}else if((keyword.trim().length()>2&&!keyword.trim().equalsIgnoreCase(cEnd))||keyword.trim().equalsIgnoreCase("\\%")){
					IssueDetail detail=new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), i+1);
					objectList.add(new Diagnostic(Severity.ERROR, detail, 
								IndicatorMessages.message("id_miss_variable_in_assign_value")));
					// Setting this to true prevents a duplicate report at the check below.
					isValidField=true;
				}else{
					isValidField=isValidExpression(value, true);
				}
			}else{
				isValidField=isValidExpression(value, true);
			}

			if(!isValidField){
				IssueDetail detail=new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), i+1);
				objectList.add(new Diagnostic(Severity.ERROR, detail, 
								IndicatorMessages.message("id_miss_variable_in_assign_value")));
			}
		}
		return objectList.getView();
	}

	/*
	* matchTypeFlag:
    * 	true:   top level variable
    *   false:  variable which is inside '(' or '['
    */
	private boolean isValidExpression(String target, boolean matchTypeFlag){

		// Skips spaces, then handles the first token and returns the result of checking the
		// remainder recursively. matchTypeFlag false means an operator has just been read, so an
		// operand must come next.
		boolean result=false;
		ObjectList s1;
		String cBegin1="\\begin{cases}";
		String cEnd1="\\end{cases}";

		int length=target.length();
		// An empty string is valid, but a string of spaces only is not: the loop skips every space
		// and returns the initial false.
		if(target.length()<=0){
			result=true;
			return result;
		}
		for(int i=0;i<length;i++){
			char ch=target.charAt(i);
			if(ch==' '){
				continue;
			}
			//check variable first char
			if(Character.isLetterOrDigit(ch)||ch=='.'||ch=='_'||ch=='\\'||ch=='{'||ch=='('||ch=='['){
				String s0=target.substring(i, length);
				String var;
				var=FormulaParser.extractName(s0).trim();
				// Moves i past the operand so that target.substring(i) is the text still to check.
				i+=var.length();

				// check if it is correct key word or not
				if(var.startsWith("\\")&&((var.length()==2&&!var.equalsIgnoreCase("\\%"))||(var.equalsIgnoreCase("\\textbackslash"))||(var.equalsIgnoreCase("\\^{}"))||(var.endsWith("}")&&var.length()==2))){// escaped single character, \textbackslash or \^{}
					// An escaped single character, \textbackslash or \^{} is treated as a bare
					// operand. The rest keeps this call's level, so after "\$" inside an operator
					// context the next token must still be an operand.
					if(matchTypeFlag){
						if(i<length){
							result=isValidExpression(target.substring(i, length), true);
						}else{
							result=true;
						}
					}
					if(!matchTypeFlag){
						if(i<length){
							result=isValidExpression(target.substring(i, length), false);
						}else{
							result=true;
						}
					}
					return result;
				}else if(var.startsWith("\\pi")){
					if(i<length){
						result=isValidExpression(target.substring(i, length), true);
					}else{
						result=true;
					}
					return result;
				}else if(var.startsWith("\\")&&!var.endsWith("}")&&matchTypeFlag){// command without braces at top level
					// The command must be followed by an operand, because the rest is checked at
					// inner level. "\sin x" passes, while a bare "\sin" at the end fails.
					if(i<length){
						result=isValidExpression(target.substring(i, length), false);
					}else{
						result=false;
					}
					return result;
				}else if(var.startsWith("\\")&&!var.endsWith("}")&&!matchTypeFlag){// command without braces inside '(' or '['
					// A bare command cannot itself be the operand that an operator requires.
					result=false;
					return result;
				}

				// Every operand that reaches this point passes this test, because commands without
				// a closing brace were returned above at either level.
				if(!var.startsWith("\\")||(var.startsWith("\\")&&var.endsWith("}"))){// make sure variable is valid, except complex var
					// tempFlag is set only for plain operands. Operands starting with '\\' or '{'
					// depend on the branches below to set tempFlag2; "\foo{x}" matches none of
					// them and is rejected, while '(' operands are always rechecked by their own
					// branch.
					boolean tempFlag=false;
					if(!var.startsWith("\\")&&!var.startsWith("{")&&!var.startsWith("(")){// plain variable, possibly indexed with [...]
						if(var.endsWith("]")){
							// The index list starts at the first '['. An empty "[]" has length 2
							// and is accepted without splitting.
							String s=var.substring(var.indexOf('['), var.length());
							if(s.length()>2){// non-empty index list
								tempFlag=true;
								// Each non-empty piece must be an expression. A piece starting
								// with a sign is checked at top level because the sign branch
								// itself demands an operand; other pieces start at inner level.
								s1=FormulaParser.splitTopLevel(s);
								for(int j=0;j<s1.size();j++){
									String s2=((String)s1.get(j)).trim();
									if(s2.length()>0){
										char c=s2.charAt(0);
										if(c=='+'||c=='-'){
											tempFlag=isValidExpression(s2, true);
										}else{
											tempFlag=isValidExpression(s2, false);
										}
										if(!tempFlag){
											break;
										}
									}
								}
							}else{
								tempFlag=true;
							}
						}else{
							tempFlag=true;
						}
					}

					boolean tempFlag2=tempFlag;

					if(var.startsWith("\\")){// complex variable, such as: \frac{}{}, \sum_{}^{}{}...

						String var2="";
						int idx=0;
						// var2 is the keyword up to the first '{'. For "\frac{a}{b}" it is "\frac"
						// and idx is 5; with no brace, idx ends at var's length.
						while(idx<var.length()){
							if(var.charAt(idx)=='{'){
								break;
							}else{
								idx=idx+1;// record the index of keyword end
							}
						}
						var2=var.substring(0, idx);

						// The expected form is \sum_{lower}^{upper}{body}. For
						// "\sum_{i=1}^{n}{x_i}" the three groups give "1", "n" and "x_i", each of
						// which is validated.
						if(var2.equalsIgnoreCase("\\sum_")||var2.equalsIgnoreCase("\\prod_")){

							int indexOfChar=0;
							int lastIndexOfChar=0;
							String varTemp="";

							boolean isvar3Valid=true;
							boolean isvar4Valid=true;
							boolean isvar5Valid=true;

							// lower bound starts from idx
							lastIndexOfChar=findClosingBrace("{", var, "}", idx);
							varTemp=var.substring(idx, lastIndexOfChar);

							if(varTemp.length()>2){
								varTemp=varTemp.substring(1, varTemp.length()-1).trim();//trim the {} brackets
								if(varTemp.length()>0){
									// Only the text after '=' is checked. If there is no '=',
									// indexOf gives -1, so the whole bound is kept.
									varTemp=varTemp.substring(varTemp.indexOf('=')+1, varTemp.length()).trim();//trim out the lowerbound variable

									if(varTemp.length()>0){
										char c=varTemp.charAt(0);
										if(c=='+'||c=='-'){
											isvar3Valid=isValidExpression(varTemp, true);
										}else{
											isvar3Valid=isValidExpression(varTemp, false);
										}
									}
								}

							}

							// upper bound
							indexOfChar=lastIndexOfChar;
							// indexOfChar points at the character after the lower bound's '}',
							// normally '^'. The search starts one past it, so the group read is
							// "{n}".
							lastIndexOfChar=findClosingBrace("{", var, "}", indexOfChar+1);
							varTemp=var.substring(indexOfChar+1, lastIndexOfChar);

							if(varTemp.length()>2){
								varTemp=varTemp.substring(1, varTemp.length()-1).trim();
								if(varTemp.length()>0){
									char c=varTemp.charAt(0);
									if(c=='+'||c=='-'){
										isvar4Valid=isValidExpression(varTemp, true);
									}else{
										isvar4Valid=isValidExpression(varTemp, false);
									}
								}
							}


							// summand
							indexOfChar=lastIndexOfChar;
							// The search starts at the upper bound's own '}'. indexOf then finds
							// the next '{', which opens the body group.
							lastIndexOfChar=findClosingBrace("{", var, "}", indexOfChar-1);
							varTemp=var.substring(indexOfChar, lastIndexOfChar);

							if(varTemp.length()>2){
								varTemp=varTemp.substring(1, varTemp.length()-1).trim();
								if(varTemp.length()>0){
									char c=varTemp.charAt(0);
									if(c=='+'||c=='-'){
										isvar5Valid=isValidExpression(varTemp, true);
									}else{
										isvar5Valid=isValidExpression(varTemp, false);
									}
								}
							}


							if(isvar3Valid&&isvar4Valid&&isvar5Valid){
								tempFlag2=true;
							}else{
								tempFlag2=false;
							}
						}// end for (\sum)


						// '\frac' judgement
						if(var2.equalsIgnoreCase("\\frac")){

							// The expected form is \frac{numerator}{denominator}, and an empty
							// group counts as valid.
							int indexOfChar=0;
							int lastIndexOfChar=0;
							boolean isNumeratorValid=true;
							boolean isDenominatorValid=true;
							String nextChar="";

							lastIndexOfChar=findClosingBrace("{", var, "}", idx);
							// numerator
							nextChar=var.substring(idx, lastIndexOfChar);
							if(nextChar.length()>2){
								nextChar=nextChar.substring(1, nextChar.length()-1).trim();
								if(nextChar.length()>0){
									char c=nextChar.charAt(0);
									if(c=='+'||c=='-'){
										isNumeratorValid=isValidExpression(nextChar, true);
									}else{
										isNumeratorValid=isValidExpression(nextChar, false);
									}
								}
							}

							// denominator
							indexOfChar=lastIndexOfChar;
							// The search starts just past the numerator's '}'. For "\frac{a}{b}",
							// the numerator ends at 8 and the denominator group "{b}" ends at 11.
							lastIndexOfChar=findClosingBrace("{", var, "}", lastIndexOfChar);
							nextChar=var.substring(indexOfChar, lastIndexOfChar);//the value in the '{}', like ,{3, {}, {23,4}...
							if(nextChar.length()>2){
								nextChar=nextChar.substring(1, nextChar.length()-1).trim();//trim out the '{}'
								if(nextChar.length()>0){
									char c=nextChar.charAt(0);
									if(c=='+'||c=='-'){
										isDenominatorValid=isValidExpression(nextChar, true);
									}else{
										isDenominatorValid=isValidExpression(nextChar, false);
									}
								}
							}

							if(isNumeratorValid&&isDenominatorValid){
								tempFlag2=true;
							}else{
								tempFlag2=false;
							}
						}// end for (\frac)


						// '\abs' && '\sqrt[2]' && '\component'
						if(var2.equalsIgnoreCase("\\abs")||var2.equalsIgnoreCase("\\sqrt[2]")||var2.equalsIgnoreCase("\\component")){

							// These keywords take one braced argument. For "\sqrt[2]{x}", var2 is
							// "\sqrt[2]" because the cut is made at the first '{'. Empty braces
							// pass.
							int lastIndexOfChar=0;
							String nextChar="";

							lastIndexOfChar=findClosingBrace("{", var, "}", idx);
							nextChar=var.substring(idx, lastIndexOfChar);
							if(nextChar.length()>2){
								nextChar=nextChar.substring(1, nextChar.length()-1).trim();
								if(nextChar.length()>0){
									char c=nextChar.charAt(0);
									if(c=='+'||c=='-'){
										tempFlag2=isValidExpression(nextChar, true);
									}else{
										tempFlag2=isValidExpression(nextChar, false);
									}
								}else{
									tempFlag2=true;
								}
							}else{
								tempFlag2=true;
							}
						}// end for (\abs && \sqrt[2] && \component)


						// \begin{cases}
						if(var2.equalsIgnoreCase("\\begin")){
							// The body is taken by cutting the lengths of "\begin{cases}" and
							// "\end{cases}" off the two ends of the operand.
							int beginLength=cBegin1.length();
							int endLength=cEnd1.length();

							String casesString=var.substring(beginLength, var.length()-endLength);
							boolean isEachCaseValid=true;
							// Each non-blank cell is validated in order, and the loop stops at the
							// first invalid one.
							s1= splitCases(casesString);
							int m=0;
							while(m<s1.size()){
								String s4=(String)s1.get(m);
								if(s4.length()>0){
									s4=s4.trim();
									if(s4.length()>0){
										char c=s4.charAt(0);// get first char of the string
										if(c=='+'||c=='-'){
											isEachCaseValid=isValidExpression(s4, true);
										}else{
											isEachCaseValid=isValidExpression(s4, false);
										}
									}
								}
								if(isEachCaseValid==false){
									break;
								}
								m++;
							}

							if(isEachCaseValid){
								tempFlag2=true;
							}else{
								tempFlag2=false;
							}
						}

					}// end for (\)


					if(var.startsWith("{")){// {base} followed by ^{...} or _{...}

						// Handles a braced base followed by "^{...}" or "_{...}". For "{x}^{2}",
						// the base "x" ends at 3, cPower is '^', and the group "{2}" spans from 4
						// to 7.
						int indexOfChar=0;
						int lastIndexOfChar=0;
						boolean isNumeratorValid=false;
						boolean isDenominatorValid=false;
						String nextChar="";

						lastIndexOfChar=findClosingBrace("{", var, "}", indexOfChar);
						nextChar=var.substring(0, lastIndexOfChar);//the value in the '{}', like ,{3, {}, {23,4}...
						if(nextChar.length()>2){
							nextChar=nextChar.substring(1, nextChar.length()-1).trim();//trim out the '{}'

							if(nextChar.length()>0){
								char c=nextChar.charAt(0);
								if(c=='+'||c=='-'){
									isNumeratorValid=isValidExpression(nextChar, true);
								}else{
									isNumeratorValid=isValidExpression(nextChar, false);
								}
							}else{
								isNumeratorValid=true;
							}
						}else{
							isNumeratorValid=true;
						}

						// If the character after the base is neither '^' nor '_', a non-empty
						// second group leaves isDenominatorValid false, so the operand is
						// rejected.
						char cPower=var.charAt(lastIndexOfChar);
						indexOfChar=lastIndexOfChar;
						lastIndexOfChar=findClosingBrace("{", var, "}", indexOfChar+1);
						nextChar=var.substring(indexOfChar+1, lastIndexOfChar);//the value in the '{}', like ,{3, {}, {23,4}...
						if(nextChar.length()>2){
							nextChar=nextChar.substring(1, nextChar.length()-1).trim();//trim out the '{}'
							if(nextChar.length()>0){
								if(cPower=='^'){
									char c=nextChar.charAt(0);
									if(c=='+'||c=='-'){
										isDenominatorValid=isValidExpression(nextChar, true);
									}else{
										isDenominatorValid=isValidExpression(nextChar, false);
									}
								}

								if(cPower=='_'){
									// The subscript is wrapped in brackets so that it is split
									// into pieces the same way as an index list.
									s1=FormulaParser.splitTopLevel("["+nextChar+"]");

									for(int j=0;j<s1.size();j++){
										String s2=((String)s1.get(j)).trim();
										if(s2.length()>0){
											char c=s2.charAt(0);
											if(c=='+'||c=='-'){
												isDenominatorValid=isValidExpression(s2, true);
											}else{
												isDenominatorValid=isValidExpression(s2, false);
											}
										}else{
											isDenominatorValid=true;
										}
										if(!isDenominatorValid){
											break;
										}
									}
								}
							}else{
								isDenominatorValid=true;
							}
						}else{
							isDenominatorValid=true;
						}//end for '{}'

						if(isNumeratorValid&&isDenominatorValid){
							tempFlag2=true;
						}else{
							tempFlag2=false;
						}
					}// end for ({)


					if(var.startsWith("(")){// 12() and ()_
						// The contents of the parentheses are validated as an expression, and "()"
						// is accepted.
						if(var.length()>2){
							String s=var.substring(1, var.length()-1).trim();
							if(s.length()>0){
								char c=s.charAt(0);
								if(c=='+'||c=='-'){
									tempFlag2=isValidExpression(s, true);
								}else{
									tempFlag2=isValidExpression(s, false);
								}
							}else{
								tempFlag2=true;
							}
						}else{
							tempFlag2=true;
						}
					}

					// After any operand that gets here, the remainder is rechecked at top level,
					// so the inner-level restriction applies only to the token right after an
					// operator.
					if(tempFlag2){// result is valid
						if(i<length){// check the rest part of the string
							result=isValidExpression(target.substring(i, length), true);
						}else{
							result=true;
						}
					}else{
						result=false;
					}
					return result;
				}// end of complex var matching

			}else if(ch=='+'||ch=='-'){

				// Skips spaces to find the first character after the sign.
				int temp=i+1;
				for(int j=temp;j<length;j++){
					if(target.charAt(j)!=' '){
						temp=j;
						break;
					}else{
						temp=j+1;
						continue;
					}
				}

				if(temp<length){

					// the operator must be followed by an operand
					char ch1=target.charAt(temp);
					// "+=" or "-=" must be followed by an operand; "+=?" and a trailing "+=" fail.
					if(ch1=='='){
						if((temp+1)<length){
							if(target.charAt(temp+1)=='?'){
								result=false;
								return result;
							}else{
								String s7=target.substring(temp+1);
								result=isValidExpression(s7, false);
							}
						}else{ // operation is the last char of a target string
							result=false;
						}
					}else if(Character.isLetterOrDigit(ch1)||ch1=='.'||ch1=='\\'||ch1=='{'||ch1=='_'||ch1=='('||ch1=='['){
						result=isValidExpression(target.substring(temp, length), false);
					}else{
						result=false;
					}

				}else{ // operation is the last char of a target string
					// A sign with nothing after it, for example "a+", is invalid.
					result=false;
				}
				return result;

			}else if(ch=='/'||ch=='<'||ch=='>'){

				if(matchTypeFlag){// only allowed at top level
					// For "a/b", the operand "a" is consumed, then '/' is read at top level and
					// "b" must be a valid operand.
					int temp=i+1;
					for(int j=temp;j<length;j++){
						if(target.charAt(j)!=' '){
							temp=j;
							break;
						}else{
							temp=j+1;
							continue;
						}
					}

					if(temp<length){
						result=isValidExpression(target.substring(temp, length), false); // has to match variable inside '(' '['
					}else{
						result=false;
					}
					return result;
				}else{
					result=false;
					return result;
				}

			}else if(ch=='='){

				// A '=' followed by '?' forms the "=?" operator. Any other '=' keeps the current
				// level for what follows.
				if((i+1)<length){// make sure is not the last char
					char ch1=target.charAt(i+1);

					if(ch1=='?'){// '=?' is only allowed at top level
						// "=?" at the very end leaves an empty remainder, which counts as valid.
						int temp=i+2;
						for(int j=temp;j<length;j++){
							if(target.charAt(j)!=' '){
								temp=j;
								break;
							}else{
								temp=j+1;
								continue;
							}
						}

						if(matchTypeFlag){
							result=isValidExpression(target.substring(temp), false);
						}
						if(!matchTypeFlag){
							result=false;
						}
						return result;
					}

					int temp=i+1;
					for(int j=temp;j<length;j++){
						if(target.charAt(j)!=' '){
							temp=j;
							break;
						}else{
							temp=j+1;
							continue;
						}
					}
					// '=' keeps the current level for the rest of the expression
					if(matchTypeFlag){
						result=isValidExpression(target.substring(temp), true); // top level
					}
					if(!matchTypeFlag){
						result=isValidExpression(target.substring(temp), false); // inside '(' '['
					}

				}else{// operation is last char
					// A trailing '=' is accepted at top level but not where an operand is
					// required.
					if(matchTypeFlag){
						result=true;
					}
					if(!matchTypeFlag){
						result=false;
					}
				}
				return result;

			}else if(!Character.isLetterOrDigit(ch)&&ch!='='&&ch!='+'&&ch!='-'&&ch!='<'&&ch!='>'&&ch!='/'&&ch!='\\'&&ch!='{'&&ch!='['&&ch!='('){
				// Characters such as '*', ')', ',' or '^' are skipped by dropping the first
				// character of target and rechecking. This branch does not return, so the loop
				// goes on, and the result comes from a later branch or from the last such recheck.
				if(matchTypeFlag){
					if(i<=length){
						result=isValidExpression(target.substring(1), true);
					}else{
						result=true;
					}
				}
				if(!matchTypeFlag){
					if(i<=length){
						result=isValidExpression(target.substring(1), false);
					}else{
						result=false;
					}
				}
			}// end the else if for char type
		}
		return result;
	}


	/**
	 * Returns the index just past the closer that matches the first opener at or after idx, or -1
	 * if there is no opener or it is never closed. For "\frac{a}{b}" with idx 5, the result is 8.
	 */
	private int findClosingBrace(String TargetIt0,String content,String TargetIt1,int idx){

		// Depth starts at 1 for the opener that has been found, and the opener is not counted
		// again because the scan begins one character after it.
		int countTargetIt2=1;
		int searchCursor;
		int endMatchingFlag=0;
		char prevChar;
		int target0Length=TargetIt0.length();
		int target1Length=TargetIt1.length();
		boolean matchTypeFlag=false;

		String startString="";
		String endString="";

		// a single '}' preceded by '\' is escaped and does not close
		if(TargetIt1.equalsIgnoreCase("}")){
			matchTypeFlag=true;
		}

		// The search moves to the first opener at or after idx, so idx may point just before a
		// group.
		idx=content.indexOf(TargetIt0, idx);

		if(idx<0){
			return -1;
		}
		searchCursor=idx+1;

		while((searchCursor<=(content.length()-target1Length))&&endMatchingFlag==0){

			// An opener is counted only if it ends before the last closer-length characters. A '{'
			// in the final position cannot be closed anyway.
			if(searchCursor+target0Length<=(content.length()-target1Length)){
				startString=content.substring(searchCursor, searchCursor+target0Length);
			}else{
				startString="";
			}

			endString=content.substring(searchCursor, searchCursor+target1Length);
			prevChar=content.charAt(searchCursor-1);


			if((!startString.equals(""))){
				if(startString.equals(TargetIt0)){
					countTargetIt2 = countTargetIt2+1;
				}
			}

			if(endString.equals(TargetIt1)){
				if(target1Length>1){
					countTargetIt2 = countTargetIt2-1;
				}


				if((target1Length==1)&&(matchTypeFlag==false)){
					countTargetIt2 = countTargetIt2-1;
				}


				if((target1Length==1)&&(matchTypeFlag==true)){
					// Only the closer's escape is checked, so a '\' before '}' keeps the depth
					// unchanged while "\{" still adds to it.
					if((prevChar!='\\')){
						countTargetIt2 = countTargetIt2-1;
					}
				}

			}

			if(countTargetIt2==0){
				endMatchingFlag=1;
			}else{
				searchCursor=searchCursor+1;
				continue;
			}
		}

		if(endMatchingFlag==1){
			return (searchCursor+target1Length);//return the ending index
		}else{
			return -1;
		}
	}


	/**
	 * Splits a cases body into cells at " & " and " \\ ", but only outside nested cases
	 * environments. "a & b \\ c" gives "a", "b", "c". A trailing separator adds an empty final
	 * cell, and empty content gives an empty list.
	 */
	private static ObjectList splitCases(String content){
		ObjectList answer=new ObjectList();
		String upperBoundString="\\begin{cases}";
		String lowerBoundString="\\end{cases}";

		int upperBoundStringLength=upperBoundString.length();//record the length of the cases' bounds
		int lowerBoundStringLength=lowerBoundString.length();

		String caseComma=" & ";
		String caseLineBreak=" \\\\ ";

		int currentPosition=0;
		int startPosition=0;// beginning position of a new case membership context
		boolean needToBypass=false;
		int caseDepth=0;

		while(currentPosition<=content.length()-1){
			// Entering a nested environment raises the depth and stops splitting until the
			// matching end marker.
			if((upperBoundStringLength<=(content.length()-currentPosition))&&(content.startsWith(upperBoundString,currentPosition))){// when meet '\begin{cases}'
				caseDepth = caseDepth+1;
				// The cursor jumps to the marker's last character, because the step at the end of
				// the loop adds one more.
				currentPosition=currentPosition+upperBoundStringLength-1;
				needToBypass = true;
			}

			if((lowerBoundStringLength<=(content.length()-1))&&(content.startsWith(lowerBoundString,currentPosition))){// when meet '\end{cases}'
				caseDepth = caseDepth-1;
				currentPosition=currentPosition+lowerBoundStringLength-1;

				// Splitting resumes only when the depth falls back to zero.
				if(caseDepth==0){
					needToBypass=false;
				}else{
					needToBypass=true;
				}
			}


			// The text since the last separator becomes a cell, and the next cell starts after the
			// separator.
			if((content.startsWith(caseComma,currentPosition))&&(!needToBypass)){// when meet '&'
				answer.add(content.substring(startPosition, currentPosition));//extract substring from content
				startPosition=currentPosition+caseComma.length();//record current cursor
				currentPosition=currentPosition+caseComma.length()-1;
			}

			if((content.startsWith(caseLineBreak,currentPosition))&&(!needToBypass)){// when meet '\\'
				answer.add(content.substring(startPosition, currentPosition));
				startPosition=currentPosition+caseLineBreak.length();
				currentPosition=currentPosition+caseLineBreak.length()-1;
			}

			// When the cursor reaches the last character, the rest of the text from startPosition
			// is added as the final cell.
			if(currentPosition==(content.length()-1)){
				answer.add(content.substring(startPosition, content.length()));
			}
			currentPosition=currentPosition+1;
		}
		return answer;
	}
}
