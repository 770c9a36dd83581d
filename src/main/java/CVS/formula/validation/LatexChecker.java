package CVS.formula.validation;

import CVS.chart.latex.FormulaParser;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;

import java.util.ArrayList;

/**
* This class checks the latex formula's for forbidden characters in identifiers
*
* lines starting with a "%" are comments and are skipped,
* the first and last two characters of the trimmed
* line are stripped and the line needs to contain a "= " sequence
* to determine if the line is hold a formula
*/
class LatexChecker implements Checker {

	/**
	 * Characters in this list are exempt from the catch-all report in parseSegment. Any other
	 * character that is neither a letter nor a digit, and that no earlier branch handles, is
	 * reported once per line.
	 */
	private static char[] forbiddenChars = {'{', '(', '[', '_', '\\', ' ', '.', '+', '-', '/', '<', '>', '@'};
	
	/**
	 * Holds no state; each parse call builds its own result list and character buffer.
	 */
	public LatexChecker() {

	}

	/**
	* Parse a formula text based
	* on the formula text property of the IndicatorFormula
	*/
	@Override
	public ObjectListView parse(IndicatorFormula formula, ObjectListView accumulator) {
		// The returned view holds only the diagnostics found in this formula's text.
		ObjectList result = new ObjectList();
		String formulaStandardStart = "%";
		String formulaSeperator = "= ";
		ArrayList<Character> characterBuffer = new ArrayList<Character>();			
		//split into lines
		String[] lines = formula.getFormulaText().split( "\n" );
		//loop over the lines and do the parsing
		for(int cnt = 0; cnt < lines.length; cnt++){			
			// A line is a comment only when '%' is its very first character, so leading spaces
			// make it a formula line. A trailing '\r' from CRLF text is removed by the trim below.
			String line = lines[cnt];
			//skip comment lines
			if( !line.startsWith( formulaStandardStart )){
				//check if line is empty
				if( line.trim().length() == 0)
					continue;
				// Every recursive parseSegment call for this line shares this buffer, so each
				// distinct character is reported at most once per line. Clearing it here restarts
				// that count.
				characterBuffer.clear();
				//strip the two enclosing characters on both ends
				String trimedLine = line.trim();
				// A non-comment, non-blank line must be at least four characters long after
				// trimming, or substring throws. For "$$x = y$$" (9 characters) this keeps indexes
				// 2 to 6, giving "x = y".
				trimedLine = trimedLine.substring(2, trimedLine.length() - 2);
				//remove surrounding spaces
				trimedLine = trimedLine.trim();
				//remove \_ special cases
				trimedLine = trimedLine.replace("\\_ ", "_");
				//get the formula part
				int formularPart = trimedLine.indexOf( formulaSeperator );
				// Only the text after the first "= " is checked, so the left-hand side is ignored.
				// Lines where '=' is not followed by a space yield nothing.
				if( formularPart >=0){
					// cnt indexes the split array, so comment and blank lines count toward the
					// reported line number.
					IssueDetail issue = new IssueDetail( ScopeKind.FUNCTION, formula.getDisplayText(), formula.getTooltip(), cnt + 1);//line numbers start at 1				
					String formulaText = trimedLine.substring(formularPart + formulaSeperator.length()).trim();
					//check that the rest of the formulaText is usable
					if( formulaText.length() > 0)
						result.addAll( this.parseSegment( formulaText, issue, forbiddenChars, characterBuffer ));
					
				}
			}
		}
		return result.getView();
	}
	
	/**
	* Parse a formula text based
	* on the formula text property of the Indicator
	*/
	@Override
	public ObjectListView parse(Indicator indicator, ObjectListView accumulator) {
		ObjectList result = new ObjectList();
		String formulaStandardStart = "%";
		String formulaSeperator = "= ";
		ArrayList<Character> characterBuffer = new ArrayList<Character>();
		//split into lines
		String[] lines = indicator.getFormulaText().split("\n");
		
		//loop over the lines and do the parsing
		for(int cnt = 0; cnt < lines.length; cnt++){
			String line = lines[cnt];
			//skip comment lines
			if( !line.startsWith(formulaStandardStart)){
				if( line.trim().length() == 0)
					continue;
				characterBuffer.clear();
				//strip the two enclosing characters on both ends
				String trimedLine = line.trim();
				trimedLine = trimedLine.substring(2, trimedLine.length() - 2);
				//remove surrounding spaces
				trimedLine = trimedLine.trim();
				//remove \_ special cases
				trimedLine = trimedLine.replace("\\_ ", "_");
				int formularPart = trimedLine.indexOf(formulaSeperator);
				if( formularPart >=0){
					// The per-line rules match the IndicatorFormula overload; only the scope kind
					// and the names placed in the issue differ.
					IssueDetail issue = new IssueDetail( ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel(), cnt + 1);//line numbers start at 1
					String formulaText = trimedLine.substring(formularPart + formulaSeperator.length()).trim();
					
					if( formulaText.length() > 0)
						result.addAll( this.parseSegment( formulaText, issue, forbiddenChars, characterBuffer ));
					
				}
			}
		}
		return result.getView();
	}
	
	/**
	* parse a given segment of a line based on the
	* knowledge in the FormulaParser class of all the Latex construction
	*/
	private ObjectListView parseSegment(String formulaText, final IssueDetail issue, char[] forbiddenCharsArray,  ArrayList<Character> characterBuffer){
		// Every branch that matches ends this loop and hands the remainder to a recursive call, so
		// the text is walked once, depth first. Diagnostics come out in that order, and a
		// character is reported only if characterBuffer does not hold it yet.
		final int length = formulaText.length();
		ObjectList result = new ObjectList();
		for(int cnt = 0; cnt < length; cnt++){
			//get the next character
			char character = formulaText.charAt(cnt);
			//check for spaces
			if(character == ' ')
				continue;
			//End elements, means only possible at end of a formula string
			if( character == '+' || character == '-' || character == '/' || character == '<' || character == '>' ){
				//advance the count to the start of the next range
				int startnew = cnt + 1;
				//need to skip spaces
				for(int cnt1 = startnew; cnt1 < length; cnt1++){
					// For "a + b", the '+' at index 2 makes the scan skip the space at 3 and
					// recurse on "b" from index 4. If only spaces follow, startnew ends equal to
					// length and nothing is recursed.
					if(formulaText.charAt( cnt1 ) != ' '){
						startnew = cnt1;
						break;
					}
					startnew++;
				}
				//check that the new start is smaller then the length
				if( startnew < length )
					result.addAll( parseSegment(formulaText.substring(startnew, length), issue, forbiddenCharsArray, characterBuffer));
				//Get out of segment parsing, since the rest is not inportant  
				break;
			}
			// "=?" is accepted and both characters are skipped. Any other '=' inside a segment,
			// including one at its end, is reported as a double assignment.
			if( character == '='){
				//need to look a head if we are moving to the next item
				int startnew = cnt + 1;
				if( startnew < length ){
					if(formulaText.charAt(cnt + 1) == '?'){
						startnew += 1;
					} else {
						//check if the character is in the character buffer
						if( isNewChar(characterBuffer, character)){
							characterBuffer.add(character);
							result.add(new Diagnostic(Severity.ERROR, issue, 
								IndicatorMessages.characterMessage( String.valueOf(character), "id_forbidden_char_double_assignment")));
						}
					}				
					//need to skip spaces
					for(int cnt1 = startnew; cnt1 < length; cnt1++){
						if(formulaText.charAt( cnt1 ) != ' '){
							startnew = cnt1;
							break;
						}
						startnew++;
					}
					if( startnew < length )
						result.addAll(parseSegment(formulaText.substring(startnew, length), issue, forbiddenCharsArray, characterBuffer));
					//Get out of segment parsing, since the rest is not inportant
					break;
				} else {
					//check if the character is in the character buffer
					if( isNewChar(characterBuffer, character)){
						characterBuffer.add(character);
						result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(character), "id_forbidden_char_double_assignment")));
					}
					//Get out of segment parsing, since the rest is not inportant
					break;
				}
			}
			// A '?' is accepted only directly after '='. When the segment starts with '?', only
			// the first check below fires and cnt advances once, so the character after it is
			// still checked.
			if( character == '?'){
				//need to look back to see what is before the ?
				if( cnt == 0 ){
					//check if the character is in the character buffer
					if( isNewChar(characterBuffer, character)){
						characterBuffer.add(character);
						result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(character), "id_forbidden_char")));
					}
					//advance the counter a single time
					++cnt;
				} else if(cnt > 0){
					if( formulaText.charAt(cnt - 1) != '='){
						//check if the character is in the character buffer
						if( isNewChar(characterBuffer, character)){
							characterBuffer.add(character);
							result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(character), "id_forbidden_char")));
						}
						//advance the counter a single time
						++cnt;
					}
				}
				if( cnt < length )
					result.addAll(parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));				
				//Get out of segment parsing, since the rest is not inportant
				break;
			}
			//check for stand alone underlines not reported yet
			if( character == '_' && isNewChar(characterBuffer, character)){
				characterBuffer.add(character);
				result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(character), "id_forbidden_char_stand_alone")));
				if( cnt < length )
					result.addAll(parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
				//Get out of segment parsing, since the rest is not inportant
				break;
			}
			//check for forbiddenchars not reported yet
			if( isAllowedChar(forbiddenCharsArray, character) && !Character.isLetterOrDigit(character) && isNewChar(characterBuffer, character)){
				characterBuffer.add(character);
				result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(character), "id_forbidden_char")));
				if( cnt < length )
					result.addAll(parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
				//Get out of segment parsing, since the rest is not inportant
				break;
			}
			//Here for the more complex items, like subscripts 
			//sums and other more complex Latex items
			//First check if there is reason to see if we have to do some parssing			
			if(Character.isLetterOrDigit(character) || character == '.' || character == '_' || character == '\\' || character == '{' || character == '(' || character == '['){
				// FormulaParser decides how far range reaches. cnt is moved past it, so the tail
				// recursions below resume after the range.
				String range = FormulaParser.extractName(formulaText.substring(cnt, length));				
				cnt += range.length();
				//special checks for \_ or other \ letter combinations
				//this character in front of another letter
				if( range.startsWith("\\") && !range.endsWith("}") ){
					//strip all spaces
					String rangeCleaned = range.trim();
					// "\_" reports '_' as stand-alone. Any other two-character escape except "\%"
					// reports its escaped character, and "\textbackslash" reports the character
					// that started the range.
					if( rangeCleaned.equalsIgnoreCase("\\_")){
						char charTocheck = rangeCleaned.charAt(1);
						//check if the character is in the character buffer
						if( isNewChar(characterBuffer, charTocheck)){
							//check if the character is in the character buffer
							if( isNewChar(characterBuffer, charTocheck)){
								characterBuffer.add(charTocheck);
								result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(charTocheck), "id_forbidden_char_stand_alone")));
							}
						}
					} else if( rangeCleaned.length() == 2 && !rangeCleaned.equalsIgnoreCase("\\%")) {
						char charTocheck = rangeCleaned.charAt(1);
						//check if the character is in the character buffer
						if( isNewChar(characterBuffer, charTocheck)){
							characterBuffer.add(charTocheck);
							result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(charTocheck), "id_forbidden_char")));
						}
					} else if(rangeCleaned.equalsIgnoreCase("\\textbackslash")) {
						char charTocheck = character;
						//check if the character is in the character buffer
						if( isNewChar(characterBuffer, charTocheck)){
							characterBuffer.add(charTocheck);
							result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(charTocheck), "id_forbidden_char")));
						}
					}
					if( cnt < length )
						result.addAll( parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
					//Get out of segment parsing, since the rest is not inportant
					break;
				} else if(!range.startsWith("\\") && !range.startsWith("{") && !range.startsWith("(")){
					// For a plain name ending in ']', the bracket part from the first '[' is split
					// into top-level parts and each part is checked. A length of 2 or less means
					// nothing but "[]". Example: "x[i,j]" gives "[i,j]".
					if( range.endsWith("]")){
						range = range.substring(range.indexOf('['), range.length());
						//check if range is actually anything usefull, else it is just square brackets
						if( range.length() > 2){
							ObjectList segments = FormulaParser.splitTopLevel( range );
							for(int cnt1 = 0; cnt1 < segments.size(); cnt1++){
								String segment = ((String)(segments.get(cnt1))).trim();
								if( segment.length() > 0)
									result.addAll(parseSegment(segment, issue, forbiddenCharsArray, characterBuffer));
							}
						}
					}
					if( cnt < length )
						result.addAll( parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
					break;
				} else if( range.startsWith("\\") && range.endsWith("}") &&
						(range.equalsIgnoreCase("\\^{}") || range.length() == 2) ){
					//only to make sure theres not a forbidden char following a \^{}
					char charTocheck = range.charAt(1);
					//check if the character is in the character buffer
					if( isNewChar(characterBuffer, charTocheck)){
						characterBuffer.add(charTocheck);
						result.add(new Diagnostic( Severity.ERROR, issue, IndicatorMessages.characterMessage( String.valueOf(charTocheck), "id_forbidden_char")));
					}
					if( cnt < length )
						result.addAll( parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
					//Get out of segment parsing, since the rest is not inportant
					break;
				} else if( range.startsWith("\\") && range.endsWith("}") ){
					//find the end of the command name, the first {
					int pointcnt = 0;
					// pointcnt ends as the index of the first '{', which is the length of the
					// command name. If there is no '{', it ends as range's length. Example:
					// "\frac{a}{b}" gives 5.
					for(int cnt1 = 0; cnt1 < range.length(); cnt1++){
						char charcheck = range.charAt(cnt1);
						if( charcheck == '{')
							break;
						pointcnt++;
					}						
					//check latex commandos
					if( range.substring(0, pointcnt).equalsIgnoreCase("\\sum_")){
						//first part, could contain forumla, but for now see if we have a = character
						int formulaEndElemetn = findClosing("{", range, "}", pointcnt);
						String formulaElementString = range.substring(pointcnt, formulaEndElemetn);
						if( formulaElementString.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							formulaElementString = formulaElementString.substring(1, formulaElementString.length() - 1).trim();
							if( formulaElementString.length() > 0 ){
								//check if assignment statement
								int assignmentPossition = formulaElementString.indexOf( '=');
								// A '=' at position 0 is not split on; the whole text is checked,
								// and the '=' branch handles that '='.
								if( assignmentPossition > 0){
									String first = formulaElementString.substring(0, assignmentPossition).trim();
									String second = formulaElementString.substring(assignmentPossition + 1, formulaElementString.length()).trim();
									if( first.length() > 0)
										result.addAll(parseSegment(first, issue, forbiddenCharsArray, characterBuffer));
									if( second.length() > 0)
										result.addAll(parseSegment(second, issue, forbiddenCharsArray, characterBuffer));
								} else {
									result.addAll(parseSegment(formulaElementString, issue, forbiddenCharsArray, characterBuffer));
								}
							}
						}
						//second part
						int endTop = findClosing("{", range, "}", formulaEndElemetn + 1);
						String top = range.substring(formulaEndElemetn + 1, endTop);
						if( top.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							top = top.substring(1, top.length() - 1).trim();
							if( top.length() > 0 ){
								result.addAll(parseSegment(top, issue, forbiddenCharsArray, characterBuffer));
							}
						}	
						//third part
						int endBottom = findClosing("{", range, "}", endTop - 1);
						String bottom = range.substring(endTop, endBottom);
						if( bottom.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							bottom = bottom.substring(1, bottom.length() - 1).trim();
							if( bottom.length() > 0 ){
								result.addAll(parseSegment(bottom, issue, forbiddenCharsArray, characterBuffer));
							}
						}						
					}
					//check latex commandos
					if( range.substring(0, pointcnt).equalsIgnoreCase("\\prod_")){
						//first part, could contain forumla, but for now see if we have a = character
						int formulaEndElemetn = findClosing("{", range, "}", pointcnt);
						String formulaElementString = range.substring(pointcnt, formulaEndElemetn);
						if( formulaElementString.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							formulaElementString = formulaElementString.substring(1, formulaElementString.length() - 1).trim();
							if( formulaElementString.length() > 0 ){
								//check if assignment statement
								int assignmentPossition = formulaElementString.indexOf( '=');
								if( assignmentPossition > 0){
									String first = formulaElementString.substring(0, assignmentPossition).trim();
									String second = formulaElementString.substring(assignmentPossition + 1, formulaElementString.length()).trim();
									if( first.length() > 0)
										result.addAll(parseSegment(first, issue, forbiddenCharsArray, characterBuffer));
									if( second.length() > 0)
										result.addAll(parseSegment(second, issue, forbiddenCharsArray, characterBuffer));
								} else {
									result.addAll(parseSegment(formulaElementString, issue, forbiddenCharsArray, characterBuffer));
								}
							}
						}
						//second part
						int endTop = findClosing("{", range, "}", formulaEndElemetn + 1);
						String top = range.substring(formulaEndElemetn + 1, endTop);
						if( top.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							top = top.substring(1, top.length() - 1).trim();
							if( top.length() > 0 ){
								result.addAll(parseSegment(top, issue, forbiddenCharsArray, characterBuffer));
							}
						}
						//third part
						int endBottom = findClosing("{", range, "}", endTop - 1);
						String bottom = range.substring(endTop, endBottom);
						if( bottom.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							bottom = bottom.substring(1, bottom.length() - 1).trim();
							if( bottom.length() > 0 ){
								result.addAll(parseSegment(bottom, issue, forbiddenCharsArray, characterBuffer));
							}
						}
					}					
					//Check frac
					if( range.substring(0, pointcnt).equalsIgnoreCase("\\frac")){
						//more complicated since this contains no [ ] but { }
						int frac1EndElemetn = findClosing("{", range, "}", pointcnt);
						String formulaElementString1 = range.substring(pointcnt, frac1EndElemetn);
						if( formulaElementString1.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							formulaElementString1 = formulaElementString1.substring(1, formulaElementString1.length() - 1).trim();
							if( formulaElementString1.length() > 0)
								result.addAll(parseSegment(formulaElementString1, issue, forbiddenCharsArray, characterBuffer));
						}
						int frac2EndElemetn = findClosing("{", range, "}", frac1EndElemetn);
						String formulaElementString2 = range.substring(frac1EndElemetn, frac2EndElemetn);
						if( formulaElementString2.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							formulaElementString2 = formulaElementString2.substring(1, formulaElementString2.length() - 1).trim();
							if( formulaElementString2.length() > 0)
								result.addAll(parseSegment(formulaElementString2, issue, forbiddenCharsArray, characterBuffer));
						}							
					}
					//Check abs
					if( range.substring(0, pointcnt).equalsIgnoreCase("\\abs")){
						int frac1EndElemetn = findClosing("{", range, "}", pointcnt);
						String formulaElementString1 = range.substring(pointcnt, frac1EndElemetn);
						if( formulaElementString1.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							formulaElementString1 = formulaElementString1.substring(1, formulaElementString1.length() - 1).trim();
							if( formulaElementString1.length() > 0)
								result.addAll(parseSegment(formulaElementString1, issue, forbiddenCharsArray, characterBuffer));
						}
					}
					//Check \sqrt[2]
					if( range.substring(0, pointcnt).equalsIgnoreCase("\\sqrt[2]")){
						// The command name runs up to the first '{', so only a root whose index is
						// exactly "[2]" is descended into. Other roots are stepped over unchecked.
						int frac1EndElemetn = findClosing("{", range, "}", pointcnt);
						String formulaElementString1 = range.substring(pointcnt, frac1EndElemetn);
						if( formulaElementString1.length() > 2 ){// there is information in it, more complicated since this contains no [ ] but { }
							formulaElementString1 = formulaElementString1.substring(1, formulaElementString1.length() - 1).trim();
							if( formulaElementString1.length() > 0)
								result.addAll(parseSegment(formulaElementString1, issue, forbiddenCharsArray, characterBuffer));
						}
					}
					//Check case
					if( range.substring(0, pointcnt).equalsIgnoreCase("\\begin")){						
						//get substring
						String cases = range.substring("\\begin{cases}".length(), range.length() - "\\end{cases}".length());
						// The fixed lengths assume range is exactly "\begin{cases}...\end{cases}".
						// The name check only looks at "\begin", so any other environment is cut
						// by the same 13 and 11 characters.
						ObjectList segments = splitCases(cases);
						for(int cnt1 = 0; cnt1 < segments.size(); cnt1++){
							String segment = ((String)(segments.get(cnt1))).trim();
							if( segment.length() > 0)
								result.addAll(parseSegment(segment, issue, forbiddenCharsArray, characterBuffer));
						}						
					}
					if( cnt < length )
						result.addAll( parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
					//Get out of segment parsing, since the rest is not inportant
					break;
				} else if( range.startsWith("{")){
					// Example "{x}_{i,j}": the first group ends at 3, splitParam is '_', and the
					// second group "{i,j}" spans 4 to 8. A subscript is wrapped in brackets so
					// splitTopLevel splits it at top level, a superscript is checked whole, and
					// any other separator leaves the second group unchecked. range must not end
					// right after the first group, or charAt(end1) throws.
					int end1 = findClosing("{", range, "}", 0);
					String substring1 = range.substring(0, end1);
					char splitParam = range.charAt(end1);
					if( substring1.length() > 2 ){
						result.addAll(parseSegment( substring1.substring(1, substring1.length() - 1), issue, forbiddenCharsArray, characterBuffer));
					}
					end1 = findClosing("{", range, "}", end1 + 1);						
					String substring2 = range.substring(substring1.length() + 1, end1);
					if( substring2.length() > 2 ){
						substring2 = substring2.substring(1, substring2.length() - 1);
						if( splitParam == '^')
							result.addAll(parseSegment( substring2, issue, forbiddenCharsArray, characterBuffer));
						if( splitParam == '_'){
							StringBuffer buffer = new StringBuffer();
							buffer.append("[").append(substring2).append("]");
							ObjectList segments = FormulaParser.splitTopLevel( buffer.toString());
							for(int cnt1 = 0; cnt1 < segments.size(); cnt1++){
								String segment = ((String)(segments.get(cnt1))).trim();
								if( segment.length() > 0)
									result.addAll(parseSegment(segment, issue, forbiddenCharsArray, characterBuffer));
							}
						}
					}
					if( cnt < length )
						result.addAll( parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
					break;
				} else if( range.startsWith("(") ){
					// Only the contents inside the outer parentheses are checked; "()" alone is
					// skipped.
					if( range.length() > 2 ){
						String sub = range.substring(1, range.length() - 1).trim();
						if( sub.length() > 0){							
							result.addAll( parseSegment(sub, issue, forbiddenCharsArray, characterBuffer));
						}
					}
					if( cnt < length )
						result.addAll( parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
					break;
				} else if( range.startsWith("[")){
					//more useable then just spaces
					if( range.length() > 2 ){
						ObjectList segments = FormulaParser.splitTopLevel( range );
						for(int cnt1 = 0; cnt1 < segments.size(); cnt1++){
							String segment = ((String)(segments.get(cnt1))).trim();
							if( segment.length() > 0)
								result.addAll(parseSegment(segment, issue, forbiddenCharsArray, characterBuffer));
						}
					}
					if( cnt < length )
						result.addAll( parseSegment(formulaText.substring(cnt, length), issue, forbiddenCharsArray, characterBuffer));
					break;
				}						
			}
		}
		
		return result.getView();
	}
	
	/**
	* Returns true when the character is not in the given characters
	*/
	private boolean isAllowedChar( char[] allowedCharsCheck, char checkChar){
		// LatexChecker passes forbiddenChars here, so true means the character is absent from that
		// list.
		boolean result = true;
		for( int cnt = 0; cnt < allowedCharsCheck.length; cnt++){
			if( allowedCharsCheck[cnt] == checkChar){
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	* Check the character buffer if the character is in there
	*/
	private boolean isNewChar( ArrayList characterBuffer, char checkChar){
		// A linear scan is enough because every add is guarded by this check, so the buffer holds
		// each character at most once.
		boolean result = true;
		for( int cnt = 0; cnt < characterBuffer.size(); cnt++){
			Character character = (Character)characterBuffer.get(cnt);
			if( character.charValue() == checkChar){
				result = false;
				break;
			}
		}
		return result;
	}	
	
	/**
	* Find the position just after the end sequence that closes
	* the first start sequence found from the offset,
	* taking count of sub levels of the same start sequence
	*
	* A closing "}" preceded by a backslash is not counted
	* @param start start of character sequence ( open character(s))
	* @param text is the text where to search the start...end in
	* @param end the closing character sequence
	* @param offset is where to start searching for the begin of the open sequence 
	* @return the position after the closing sequence or -1 when none is found
	*/
	private int findClosing(String start, String text, String end, int offset){
		//check if end is a {} character
		boolean endBracket = false;
		if(end.equalsIgnoreCase("}"))
			endBracket = true;
		int startIndex = text.indexOf(start, offset);
		//check if start is a valid sequence
		if(startIndex < 0)
			return -1;		
		// Counting starts one past the opening sequence, so that sequence is not counted twice.
		// Example: findClosing("{", "a{b{c}}d", "}", 0) finds '{' at 1, raises the level at 3,
		// lowers it at 5 and 6, and returns 7.
		int level = 1, cnt = startIndex + 1;
		String nextOne = "", currentSubPart = "";
		char beforCurrentCharacter;
		int startLength = start.length();
		int endLength = end.length();
		while(cnt<= (text.length() - endLength)){
			if(cnt + startLength <= (text.length() - endLength))
				nextOne = text.substring(cnt, cnt + startLength );
			else
				nextOne = "";
			currentSubPart = text.substring(cnt, cnt + endLength);
			// cnt starts at startIndex + 1, so cnt - 1 is always in range.
			beforCurrentCharacter = text.charAt(cnt-1);//the one before the current one
			//check for start
			if(!nextOne.equals("") && nextOne.equals(start))
				level++;
			//check for end
			if(currentSubPart.equals(end)){
				if(endLength > 1)
					level--;
				//check for special case
				if(endLength == 1 && !endBracket)
					level--;
				// Only a closing brace checks for a preceding backslash; an opening sequence is
				// counted whether or not it is escaped.
				if(endLength == 1 && endBracket && beforCurrentCharacter != '\\')
					level--;
			}
			//level is zero then we have found our end place
			if(level == 0) 
				return cnt + endLength;
			cnt++;
		}
		//this should return only when no end can be found
		return -1;
	}
	
	/**
	* Split a Latex Tex cases statement in its 
	* characters and expressions
	*/
	private static ObjectList splitCases(String segment){
		// The text is split on " & " and " \\ " only outside nested cases environments. Example:
		// "a & x>0 \\ b & x<0" gives "a", "x>0", "b" and "x<0". An empty segment gives an empty
		// list, and a separator at the very end yields a trailing empty piece, which callers drop
		// after trim.
		ObjectList result = new ObjectList();
		String beginString = "\\begin{cases}";
		int beginLength = beginString.length();
		String endString = "\\end{cases}";
		int endLength = endString.length();
		String casesSplitToken = " & ";
		String newCase = " \\\\ ";// the case splitter token
		int start = 0;
		int cnt = 0;
		int level = 0;
		boolean padBeginEnd = false;
		while(cnt <= segment.length() - 1){
			if(beginLength <= (segment.length() - cnt)){//check length of segment
				if(segment.startsWith(beginString, cnt)){
					level++;
					cnt += beginLength - 1;
					padBeginEnd = true;
				}
			}
			if(endLength <= (segment.length() - 1)){//check length of segment
				if(segment.startsWith(endString, cnt)){
					level--;
					cnt += endLength - 1;//cnt + 1 to go to end
					if(level == 0)
						padBeginEnd = false;
					else 
						padBeginEnd = true;
				}
			}
			if(segment.startsWith(casesSplitToken, cnt) && padBeginEnd == false){
				//found next argument
				result.add(segment.substring(start, cnt));
				start = cnt + casesSplitToken.length();
				cnt = cnt + casesSplitToken.length() - 1;//cnt + 1 to go to end
			} 
			if(segment.startsWith(newCase, cnt) && padBeginEnd == false){
				//found next argument
				result.add(segment.substring(start, cnt));
				start = cnt + newCase.length();
				cnt = cnt + newCase.length() - 1;//cnt + 1 to go to end
			}
			// The last piece is added when cnt reaches the final index, including when a separator
			// jump lands there.
			if(cnt == segment.length() - 1){
				//add the last argument
				result.add(segment.substring(start, segment.length()));
			}
			cnt++;
		}
		
		return result;
	}

}
