/*
 * Static helpers that read and tidy LaTeX-style chart formulas built from indicator names, arrays,
 * cases blocks, and sum, product and fraction commands. Almost every method relies on findClosing,
 * which walks nested bracket tokens and returns the index just past the matching close, so callers
 * subtract one to reach the close itself and treat -1 as unbalanced. normalizeLatex rejects
 * malformed input by returning an empty string and otherwise pads operators, ampersands, line
 * breaks and equals signs with spaces. parseVariables recurses through a formula collecting free
 * identifiers, binding each sum or product index only for its body. extractName peels one token
 * off the front of a string, and parseValueList, splitTopLevel and splitArguments split bracketed
 * or parenthesised lists.
 */
package CVS.chart.latex;

import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorFactory;
import CVS.chart.IndicatorRegistry;
import CVS.chart.ValueType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.HashSet;

/**
 * Static utility methods for Latex formula normalising and variable
 * extraction.
 */
public class FormulaParser
{
    /**
     * Turns the bracketed element list on the left of an '=' into DOUBLE parameters, one per
     * element. Example: for "ABC[10,20]=x" the left side is "ABC[10,20]" and the '[' sits at 3.
     * findClosing returns 10, so elements is "[10,20]" and splitTopLevel yields "10" and "20". The
     * list comes back empty when there is no '=' past position 0, or no '[' past position 0 of the
     * left side.
     */
    public static ObjectList parseValueList( String str )
    {
        ObjectList params = new ObjectList();
        String arrayStr = "";
        int idx = 0;

        // A string opening with the display-math marker loses its first two and last two
        // characters, so the code expects a matching two-character closing marker at the end.
        if ( str.startsWith( "\\[" ) )
        {
            str = str.substring( 2 , str.length() - 2 );
        }

        idx = str.indexOf( "=" );
        // idx must be above zero, so an '=' at the very start is treated like no '=' at all and
        // the list stays empty.
        if ( idx > 0 )
        {
            // indicator array is on the LHS of the equals sign
            if ( str.startsWith( "{" ) )
            {
                // substring within braces
                arrayStr = str.substring( 1 , findClosing( "{" , str , "}" , 0 ) - 1 );
            }
            else
            {
                // Without braces, the left side runs up to but not including the '=' sign. With a
                // leading '{', the branch above takes the text inside the first brace group
                // instead, because findClosing minus one is the position of the '}'.
                arrayStr = str.substring( 0 , idx );
            }

            // The bracket position is found in the trimmed left side and then used as an index
            // into str itself. A '[' at position 0 means there is no array name, and nothing is
            // parsed.
            idx = arrayStr.trim().indexOf( "[" );
            // endIdx is just past the matching ']' in str, so the slice below keeps the closing
            // bracket. In the braced form idx lands one before the '[' in str, and findClosing
            // still finds it because it searches forward from startIdx.
            if ( idx > 0 )
            {
                // indicator array has square braces
                int endIdx = findClosing( "[" , str , "]" , idx );
                String elements = "";

                // In the braced form idx counts from the character after '{', so idx + 1 is the
                // '[' in str. Either way, elements starts with '[' and ends with ']', which is the
                // shape splitTopLevel expects because it skips the first character.
                if ( str.startsWith( "{" ) )
                {
                    elements = str.substring( idx + 1 , endIdx );
                }
                else
                {
                    elements = str.substring( idx , endIdx );
                }

                // get elements in list
                ObjectList list = splitTopLevel( elements );

                // add elements as parameters to indicator
                for ( int i = 0; i < list.size(); i++ )
                {
                    // Each element is reduced by stripLatex, which drops braced, parenthesised and
                    // bracketed groups and arithmetic signs, so an element such as "{a}+5" becomes
                    // "5" after trimming.
                    String param = (String) list.get( i );

                    // strip param for latex formatting chars
                    param = stripLatex( param ).trim();

                    // add to parameters collection
                    params.add( IndicatorFactory.createParameter( ValueType.DOUBLE , param ) );
                }
            }
        }

        return params;
    }

    /**
     * Splits a bracketed list such as "[a,f(1,2),b[3]]" at its top-level commas and returns "a",
     * "f(1,2)" and "b[3]" without separators. Commas inside braces, parentheses or nested square
     * brackets are ignored. The first character is taken as the opening bracket, and the last
     * character closes the final element. Example: "[1,,2]" gives "1", "" and "2", because two
     * separators side by side record an empty slot.
     */
    public static ObjectList splitTopLevel( String str )
    {
        int startIdx = 0;
        int bracketCount = 0;
        boolean allow = false;
        int strLen = str.length();

        String element = "";

        ObjectList list = new ObjectList();
        char c;

        // The scan starts at 1 because index 0 is the opening bracket. startIdx always holds the
        // position of the last separator (initially that bracket), so an element is the text
        // strictly between startIdx and i.
        for ( int i = 1; i < strLen; i++ )
        {
            c = str.charAt( i );
            allow = false;

            if ( c == '{' )
            {
                // A brace or parenthesis group is skipped whole. findClosing returns the index
                // past its close, so minus one lands on the close and the loop increment steps
                // beyond it, which keeps the group's inner commas from splitting the element.
                i = ( findClosing( "{" , str , "}" , i ) ) - 1;
            }
            else if ( c == '(' )
            {
                i = ( findClosing( "(" , str , ")" , i ) ) - 1;
            }
            else
            {
                if ( c == '[' )
                {
                    // Square brackets are counted rather than skipped. Commas split only while the
                    // count is zero or below, and the list's own closing ']' drives the count to
                    // -1 on the last character.
                    bracketCount++;
                }
                if ( c == ']' )
                {
                    bracketCount--;
                }

                if ( bracketCount > 0 )
                {
                    allow = false;
                }
                else
                {
                    allow = true;
                }

                if ( allow )
                {
                    // An element ends at a top-level comma or at the last character. The last
                    // character is the closing bracket, and it is left out because substring stops
                    // before i.
                    if ( c == ',' || i == strLen - 1 )
                    {
                        // A separator directly after a comma or the opening bracket means an empty
                        // slot. It is recorded as an empty string so positions stay aligned; for
                        // example, "[,5]" gives "" then "5".
                        if ( startIdx == i - 1 &&
                            ( str.charAt( startIdx ) == ',' || str.charAt( startIdx ) == '[' ) )
                        {
                            // no parameter specified within brackets
                            list.add( "" );
                            startIdx = i;
                        }
                        else
                        {
                            // start after last comma +1 to end of element
                            element = str.substring( startIdx + 1 , i );
                            // A zero-length slice is not added here.
                            if ( element.length() > 0 )
                            {
                                list.add( element );
                            }
                            // start for next element is current position
                            startIdx = i;
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Strip latex formatting.
     */
    public static String stripLatex( String str )
    {
        // remove begin cases components
        while ( str.indexOf( "\\begin{cases}" ) >= 0 )
        {
            // Each cases block, from "\begin{cases}" through its matching "\end{cases}", is cut
            // out whole with its content, and the loop repeats until none remain. findClosing
            // returns the index past the end marker, so an endIdx equal to the length means the
            // block ran to the end and only the left part is kept.
            int startIdx = str.indexOf( "\\begin{cases}" );
            int endIdx = findClosing( "\\begin{cases}" , str , "\\end{cases}" , startIdx );
            String left = str.substring( 0 , startIdx );

            if ( endIdx < str.length() )
            {
                String right = str.substring( endIdx , str.length() );
                str = left.concat( right );
            }
            else
            {
                str = left;
            }
        }

        // Command names are deleted before the brace pass so that their argument groups become
        // plain brace groups and are removed with their content. Collapsing "}^" and "}_" to "}"
        // turns "{a}^{b}" into two adjacent groups, so no '^' or '_' is left behind.
        str = str.replace( "\\^{}" , "" );
        str = str.replace( "\\sqrt[2]" , "" );
        str = str.replace( "\\frac" , "" );
        str = str.replace( "\\prod_" , "" );
        str = str.replace( "\\sum_" , "" );
        str = str.replace( "\\abs" , "" );
        str = str.replace( "}^" , "}" );
        str = str.replace( "}_" , "}" );

        String left = "";
        String right = "";
        int endIdx = 0;
        int startIdx = 0;

        // remove braces
        while ( str.indexOf( "{" ) >= 0 )
        {
            // Removes the first brace group and everything inside it, repeating until no '{'
            // remains. Nested groups go with their outer group because findClosing tracks depth,
            // and an escaped "\}" does not close a group.
            startIdx = str.indexOf( "{" );
            endIdx = findClosing( "{" , str , "}" , startIdx );
            left = str.substring( 0 , startIdx );
            if ( endIdx < str.length() )
            {
                right = str.substring( endIdx , str.length() );
                str = left.concat( right );
            }
            else
            {
                str = left;
            }
        }
        // remove parentheses
        while ( str.indexOf( "(" ) >= 0 )
        {
            // Parenthesised groups are removed with their contents in the same way, so a call such
            // as "ABC(14)" leaves "ABC".
            startIdx = str.indexOf( "(" );
            endIdx = findClosing( "(" , str , ")" , startIdx );
            left = str.substring( 0 , startIdx );
            if ( endIdx < str.length() )
            {
                right = str.substring( endIdx , str.length() );
                str = left.concat( right );
            }
            else
            {
                str = left;
            }
        }
        // remove square brackets
        while ( str.indexOf( "[" ) >= 0 )
        {
            // Square-bracket groups are removed too, turning an array reference such as "x[k]"
            // into "x".
            startIdx = str.indexOf( "[" );
            endIdx = findClosing( "[" , str , "]" , startIdx );
            left = str.substring( 0 , startIdx );
            if ( endIdx < str.length() )
            {
                right = str.substring( endIdx , str.length() );
                str = left.concat( right );
            }
            else
            {
                str = left;
            }
        }

        // remove escaped keywords and symbols
        str = str.replace( "\\_ " , "_" );
        // Most of these replacements match only when the escape is followed by a space. "\_ "
        // becomes a plain underscore, and the others are deleted.
        str = str.replace( "\\textbackslash " , "" );
        str = str.replace( "\\}" , "" );
        str = str.replace( "\\# " , "" );
        str = str.replace( "\\$ " , "" );
        str = str.replace( "\\& " , "" );
        str = str.replace( "\\cdot " , "" );

        str = str.replace( "\\le " , "" );
        str = str.replace( "\\ge " , "" );
        str = str.replace( "\\ne " , "" );
        str = str.replace( "\\wedge " , "" );
        str = str.replace( "\\ve " , "" );
        str = str.replace( "\\neg " , "" );
        str = str.replace( "\\% " , "" );

        // remove any operators remaining
        str = str.replace( "+" , "" );
        // Sign characters are removed without joining their neighbours, so "a - b" becomes "a  b"
        // with two spaces.
        str = str.replace( "-" , "" );
        str = str.replace( "<" , "" );
        str = str.replace( ">" , "" );
        str = str.replace( "/" , "" );

        // Example: "\frac{a}{b} + 2" loses "\frac", then both brace groups, then the '+', leaving
        // "  2", which parseValueList trims to "2".
        return str;
    }

    /**
     * Find index of closing bracket from opening bracket.
     *
     * @param openStr opening
     * @param str2    string to be scanned
     * @param closeStr closing character
     * @param startIdx starting position
     * @return position just after the matching close, or -1
     */
    public static int findClosing( String openStr , String str2 , String closeStr , int startIdx )
    {
        // When the close is '}', a close preceded by a backslash is treated as the literal escaped
        // brace and does not reduce depth. Escaping is not checked for opening tokens.
        boolean lBrace = false;
        if ( closeStr.equalsIgnoreCase( "}" ) )
        {
            lBrace = true;
        }

        // Using token lengths lets the same scan match single characters and multi-character
        // markers such as "\begin{cases}" and "\end{cases}".
        int openCount = openStr.length();
        int closeCount = closeStr.length();
        // The search starts at the first opening token at or after startIdx, so callers may pass a
        // position slightly before it. With no opening token at all, the result is -1.
        int idx = str2.indexOf( openStr , startIdx );

        String nexttxt = "";
        String prevtxt = "";
        String marker = "";

        if ( idx < 0 )
        {
            return -1;
        }

        int depth = 1;
        // Scanning from one past the opening index means the opening token itself is not counted
        // again. i never passes the last position where a whole closing token still fits.
        for ( int i = idx + 1; i <= str2.length() - closeCount; i++ )
        {
            // An opening token is compared only while both it and a full closing token still fit.
            // Near the end, nexttxt is blank and cannot raise depth.
            if ( i + openCount <= str2.length() - closeCount )
            {
                nexttxt = str2.substring( i , i + openCount );
            }
            else
            {
                nexttxt = "";
            }

            // prevtxt, despite its name, is the text starting at i. marker is the single character
            // just before i and is used for the escape test.
            prevtxt = str2.substring( i , i + closeCount );
            marker = str2.charAt( i - 1 ) + "";

            if ( ! nexttxt.equals( "" ) )
            {
                if ( nexttxt.equals( openStr ) )
                {
                    // nested open increases depth
                    depth++;
                }
            }

            // Multi-character closes, and single-character closes other than '}', always count. A
            // '}' counts only when marker is not a backslash.
            if ( prevtxt.equals( closeStr ) )
            {
                // close decreases depth, unless it is an escaped brace
                if ( closeCount > 1 )
                {
                    depth--;
                }

                if ( closeCount == 1 && lBrace == false )
                {
                    depth--;
                }

                if ( closeCount == 1 && lBrace == true )
                {
                    if ( marker.equalsIgnoreCase( "\\" ) == false )
                    {
                        depth--;
                    }
                }
            }

            if ( depth == 0 )
            {
                // Returns the index just past the matching close. Example: for "a{b{c}}d" from 0,
                // the '{' is found at 1, depth rises to 2 at 3 and falls at 5 and 6. The result is
                // 7, and substring(0, 7) is "a{b{c}}".
                return i + closeCount;
            }
        }

        return -1;
    }

    /**
     * Scan backward from the starting position for the matching bracket.
     *
     * @param openingBracket opening character
     * @param str            string to be scanned
     * @param closingBracket closing character
     * @param startIdx       starting position
     * @return position of the match, or -1
     */
    public static int findClosingBackward( String openingBracket , String str , String closingBracket ,
                                           int startIdx )
    {
        // Walks leftward from startIdx, which must be the position of the token being matched.
        // openingBracket is the token that nests while going backward, such as "}", and
        // closingBracket is the one that ends the walk, such as "{". An opening '}' preceded by a
        // backslash is treated as escaped.
        boolean lBrace = false;
        if ( openingBracket.equalsIgnoreCase( "}" ) )
        {
            lBrace = true;
        }

        // A start index at or beyond the end of the string gives -1.
        if ( startIdx > str.length() - 1 )
        {
            return -1;
        }

        if ( lBrace == true )
        {
            // When the start token is a '}' escaped by a backslash, there is nothing to match.
            // This reads startIdx - 1, so startIdx must be at least 1 here.
            if ( str.charAt( startIdx - 1 ) == '\\' )
            {
                // escaped brace at start position
                return -1;
            }
        }

        int openCount = openingBracket.length();
        int closeCount = closingBracket.length();

        String nexttxt = "";
        String prevtxt = "";
        String marker = "";

        int depth = 1;
        // Depth starts at one for the token at startIdx, which is never itself inspected because
        // every slice ends before i. The loop stops once fewer than closeCount characters remain
        // on the left.
        for ( int i = startIdx; i >= closeCount; i-- )
        {
            if ( i - openCount >= closeCount )
            {
                // prevtxt is the openCount characters ending just before i. It is left blank once
                // it would reach into the first closeCount characters, so an opening token there
                // is not counted.
                prevtxt = str.substring( i - openCount , i );
            }
            else
            {
                prevtxt = "";
            }

            // nexttxt is the closeCount characters ending just before i and is tested against the
            // token that ends the walk. marker is the character before prevtxt, or a space at the
            // start of the string.
            nexttxt = str.substring( i - closeCount , i );
            marker = "";

            if ( i - openCount - 1 >= 0 )
            {
                marker = str.charAt( i - openCount - 1 ) + "";
            }
            else
            {
                marker = ' ' + "";
            }

            if ( ! prevtxt.equals( "" ) )
            {
                if ( prevtxt.equals( openingBracket ) )
                {
                    // opening increases depth, unless it is an escaped brace
                    if ( openCount > 1 )
                    {
                        depth++;
                    }

                    if ( openCount == 1 && lBrace == false )
                    {
                        depth++;
                    }

                    if ( openCount == 1 && lBrace == true )
                    {
                        if ( marker.equalsIgnoreCase( "\\" ) == false )
                        {
                            depth++;
                        }
                    }
                }
            }

            if ( ! nexttxt.equals( "" ) )
            {
                if ( nexttxt.equals( closingBracket ) )
                {
                    // closing decreases depth
                    depth--;
                }
            }

            if ( depth == 0 )
            {
                // Returns the index where the matching token starts. Example: in "{a{b}c}" with
                // startIdx 6, the inner '}' at 4 raises depth to 2, the '{' at 2 lowers it to 1,
                // and the '{' at 0 ends the walk, giving 0.
                return i - closeCount;
            }
        }

        return -1;
    }

    /**
     * Normalize latex content.
     *
     * @param formula with loose syntax (ambiguous braces)
     * @return normalized formula, or an empty string when the syntax is invalid
     */
    public static String normalizeLatex( String formula )
    {
        // Runs five passes: bracket and cases balance counts, argument groups after keywords,
        // cases-line layout, operator spacing, and equals spacing. The first two passes only
        // reject, returning an empty string. The cases pass both rejects and inserts spaces, and
        // the last two only insert spaces. A returned formula is the input with spaces added; no
        // characters are ever removed.
        StringBuffer buf = null;

        String BEGIN_CASES = "\\begin{cases}";
        int BEGIN_CASES_LEN = BEGIN_CASES.length();
        String END_CASES = "\\end{cases}";
        int END_CASES_LEN = END_CASES.length();

        int lBraceCount = 0;
        int rBraceCount = 0;
        int lBracketCount = 0;
        int rBracketCount = 0;
        int lParensCount = 0;
        int rParensCount = 0;
        int beginCasesCount = 0;
        int endCasesCount = 0;

        int firstClosingIdx = 0;
        int firstNewlineIdx = 0;

        // Comparing totals alone does not check order, so ")(" still passes this first check.
        // Every '{' is counted, while a '}' preceded by a backslash is not.
        for ( int i = 0; i < formula.length(); i++ )
        {
            if ( formula.charAt( i ) == '{' )
            {
                lBraceCount++;
            }
            if ( formula.charAt( i ) == '}' )
            { // not '\}'
                if ( i == 0 || ( i > 0 && formula.charAt( i - 1 ) != '\\' ) )
                {
                    rBraceCount++;
                }
            }

            if ( formula.charAt( i ) == '[' )
            {
                lBracketCount++;
            }
            if ( formula.charAt( i ) == ']' )
            {
                rBracketCount++;
            }

            if ( formula.charAt( i ) == '(' )
            {
                lParensCount++;
            }
            if ( formula.charAt( i ) == ')' )
            {
                rParensCount++;
            }

            // Cases markers are counted at every position, so nested blocks each add one. The
            // length guard skips the check only for formulas shorter than the marker.
            if ( formula.length() >= BEGIN_CASES_LEN )
            {
                if ( formula.startsWith( BEGIN_CASES , i ) )
                {
                    // start of a case statement
                    beginCasesCount++;
                }
            }
            if ( formula.length() >= END_CASES_LEN )
            {
                if ( formula.startsWith( END_CASES , i ) )
                {
                    // end of a case statement
                    endCasesCount++;
                }
            }
        }

        // destLen tracks the formula's current length. The cases pass increases it with each
        // inserted space, so it keeps matching formula.length() for the substring bounds used
        // there.
        int destLen = 0;

        // if braces counts are same
        if ( lBraceCount == rBraceCount && lBracketCount == rBracketCount && lParensCount == rParensCount &&
                beginCasesCount == endCasesCount )
        {
            // each keyword must be followed by its brace groups
            boolean error = false;
            int edx = 0;
            destLen = formula.length();
            // Each keyword must be followed directly by its brace groups. Any mismatch sets error
            // and stops the scan, after which the method returns an empty string.
            for ( int idx = 0; idx < formula.length(); idx++ )
            {
                if ( formula.length() > "\\sum_".length() )
                {
                    if ( formula.startsWith( "\\sum_" , idx ) )
                    {
                        // "\sum_" needs the form "{lower}^{upper}{body}". ptr_pos is the first
                        // brace, and because findClosing returns the index just past a group, the
                        // characters after it are checked at edx. Each bound check keeps charAt
                        // from reading past the end. Example: "\sum_{k = 1}^{n}{x}" passes, while
                        // "\sum_{k = 1}{x}" fails because '^' is missing.
                        int ptr_pos = idx + "\\sum_".length();
                        if (ptr_pos >= destLen-1) { error=true; break;};
                        if ( formula.charAt( ptr_pos )=='{' )
                        {
                            edx=findClosing("{",formula,"}",ptr_pos);
                            if (edx==-1 || (edx >= destLen-2) ) { error=true; break;};
                            char ch1 = formula.charAt(edx);
                            char ch2 = formula.charAt(edx+1);
                            if ((ch1 == '^')&&(ch2 == '{'))
                            {
                                edx=findClosing("{",formula,"}",edx+1);
                                if (edx==-1 || (edx >= destLen-1) ) { error=true; break;};
                                if (formula.charAt(edx)=='{')
                                {
                                    edx=findClosing("{",formula,"}",edx);
                                    if (edx==-1) { error=true; break;};
                                } else { error=true; break;}                                 
                            } else { error=true; break;}
                        }
                        else { error=true; break;};
                    }
                }
                // "\prod_" is checked exactly like "\sum_": a lower group, a '^', an upper group
                // and a body group.
                if ( formula.length() > "\\prod_".length() )
                {
                    if ( formula.startsWith( "\\prod_" , idx ) )
                    {
                        int ptr_pos = idx + "\\prod_".length(); 
                        if (ptr_pos >= destLen-1) { error=true; break;};
                        if ( formula.charAt( ptr_pos )=='{' )
                        {
                            edx=findClosing("{",formula,"}",ptr_pos);
                            if (edx==-1 || (edx >= destLen-2) ) { error=true; break;};
                            char ch1 = formula.charAt(edx);
                            char ch2 = formula.charAt(edx+1);
                            if ((ch1 == '^')&&(ch2 == '{'))
                            {
                                edx=findClosing("{",formula,"}",edx+1);
                                if (edx==-1 || (edx >= destLen-1) ) { error=true; break;};
                                if (formula.charAt(edx)=='{')
                                {
                                    edx=findClosing("{",formula,"}",edx);
                                    if (edx==-1) { error=true; break;};
                                } else { error=true; break;}
                            } else { error=true; break;}
                        }
                        else { error=true; break;};
                        
                    }
                }    
                // "\frac" needs two adjacent brace groups, numerator then denominator. Anything
                // between them, even a space, is rejected.
                if ( formula.length() > "\\frac".length() )
                {
                    if ( formula.startsWith( "\\frac" , idx ) )
                    {
                        int ptr_pos = idx + "\\frac".length(); 
                        if (ptr_pos >= destLen-1) { error=true; break;};
                        if ( formula.charAt( ptr_pos )=='{' )
                        {
                            edx=findClosing("{",formula,"}",ptr_pos);
                            if (edx==-1 || (edx >= destLen-1) ) { error=true; break;};
                            if (formula.charAt(edx)=='{')
                            {
                                edx=findClosing("{",formula,"}",edx);
                                if (edx==-1) { error=true; break;};
                            } else { error=true; break;}
                        }
                        else { error=true; break;};
                    }
                }
                // "\abs" and "\sqrt[2]" each need a single brace group right after the keyword,
                // and that group must close.
                if ( formula.length() > "\\abs".length() )
                {
                    if ( formula.startsWith( "\\abs" , idx ) )
                    {
                        int ptr_pos = idx + "\\abs".length();
                        
                        if (ptr_pos >= destLen-1) { error=true; break;};
                        if ( formula.charAt( ptr_pos )=='{' )
                        {
                            edx=findClosing("{",formula,"}",ptr_pos);
                            if (edx==-1) { error=true; break;};
                        }
                        else { error=true; break;};
                    }
                }
                if ( formula.length() > "\\sqrt[2]".length() )
                {
                    if ( formula.startsWith( "\\sqrt[2]" , idx ) )
                    {
                        int ptr_pos = idx + "\\sqrt[2]".length();
                        
                        if (ptr_pos >= destLen-1) { error=true; break;};
                        if ( formula.charAt( ptr_pos )=='{' )
                        {
                            edx=findClosing("{",formula,"}",ptr_pos);
                            if (edx==-1) { error=true; break;};
                        }
                        else { error=true; break;};
                    }
                }
                               
            }
            if (error==true) { return ""; } 
            //------------------------------------------------------------
            // not allowed cases statement lines without ampersand (excluding sub cases due to ambiguity)
            for ( int i = 0; i < formula.length(); i++ )
            {
                // Each cases block must hold at least one "\\" line break, and every line,
                // including the last, must contain an unescaped '&'. The first '&' on each line
                // and each line break are padded with spaces. The first nested cases block is
                // skipped as a whole, so its own ampersands and breaks do not count for the outer
                // block.
                if ( formula.length() > BEGIN_CASES_LEN )
                {
                    if ( formula.startsWith( BEGIN_CASES , i ) )
                    {
                        int closingIdx = findClosing( BEGIN_CASES , formula , END_CASES , i );
                        int workfrom = i + BEGIN_CASES_LEN;

                        // arraycode is a snapshot of the block's content taken before any padding.
                        // Every position found in it is mapped back to formula as i +
                        // BEGIN_CASES_LEN + position + extraLen, where extraLen counts the spaces
                        // already inserted in this block.
                        String arraycode = formula.substring( i + BEGIN_CASES_LEN , closingIdx - END_CASES_LEN );
                        int arraylen = arraycode.length();
                        boolean lineError = false;
                        int extraLen = 0;
                        int lastpos = 0;
                        boolean hasSubarray = false;
                        int subarrayLast = -1;

                        // get information on sub array if exists
                        int subarrayStart = arraycode.indexOf( BEGIN_CASES );
                        // subarrayStart and subarrayLast (the index past the nested block's end
                        // marker) bound the region whose line breaks and ampersands are skipped.
                        if ( subarrayStart > -1 )
                        {
                            hasSubarray = true;
                            subarrayLast = findClosing( BEGIN_CASES , arraycode , END_CASES , 0 );
                        }

                        boolean seenNewline = false;
                        // lastpos is the start of the current line within arraycode. Each pass
                        // handles one line, ending at rawpos (the next pair of backslashes), and
                        // then moves lastpos past that pair.
                        while ( lastpos < arraylen )
                        {
                            // look for a sequence of cases statements
                            int rawpos = arraycode.indexOf( "\\\\" , lastpos );
                            if ( lastpos == workfrom && rawpos == -1 )
                            {
                                lineError = true;
                                break;
                            }

                            // A line break inside the nested block is ignored by jumping lastpos
                            // to the end of that block.
                            if ( hasSubarray && rawpos > subarrayStart && rawpos < subarrayLast )
                            {
                                lastpos = subarrayLast;
                                continue;
                            }

                            // A block with no line break at all is rejected.
                            if ( rawpos == -1 && seenNewline == false )
                            {
                                lineError = true;
                                break;
                            }

                            boolean found = false;
                            boolean lastLine = false;
                            if ( rawpos == -1 && seenNewline == true )
                            {
                                // special case last line
                                lastLine = true;
                                // After at least one break, the text after the last break is the
                                // final line. It is searched for an '&' up to the end of the
                                // block, and the line loop stops after it either way.
                                int searchPos = lastpos;
                                while ( found == false && searchPos < arraylen )
                                {
                                    int testpos = arraycode.indexOf( '&' , searchPos );
                                    if ( testpos > -1 )
                                    {
                                        if ( hasSubarray && testpos > subarrayStart && testpos < subarrayLast )
                                        {
                                            searchPos = subarrayLast;
                                            continue;
                                        }
                                        // An '&' preceded by a backslash, other than one right at
                                        // the start of the line, is the escaped character, and the
                                        // search moves past it.
                                        if ( testpos != lastpos &&
                                            ( testpos <= lastpos || arraycode.charAt( testpos - 1 ) == '\\' ) )
                                        {
                                            // escaped ampersand
                                            searchPos = testpos + 1;
                                            continue;
                                        }
                                        // Only the first unescaped '&' of a line is padded. A
                                        // space is inserted before it unless one is already there,
                                        // and after it unless one follows. Each insertion shifts
                                        // later text by one, so extraLen and destLen grow with it.
                                        if ( testpos == lastpos ||
                                            ( testpos > lastpos && arraycode.charAt( testpos - 1 ) != ' ' ) )
                                        {
                                            // pad before &
                                            int pos = i + BEGIN_CASES_LEN + testpos + extraLen;
                                            buf = new StringBuffer();
                                            buf.append( formula.substring( 0 , pos ) );
                                            buf.append( ' ' );
                                            buf.append( formula.substring( pos , destLen ) );
                                            extraLen++;
                                            formula = buf.toString();
                                            destLen++;
                                        }
                                        // An '&' that is the last character of the block also gets
                                        // a trailing space.
                                        if ( testpos == arraylen - 1 ||
                                            ( testpos < arraylen - 1 && arraycode.charAt( testpos + 1 ) != ' ' ) )
                                        {
                                            // pad after &
                                            int pos = i + BEGIN_CASES_LEN + testpos + 1 + extraLen;
                                            buf = new StringBuffer();
                                            buf.append( formula.substring( 0 , pos ) );
                                            buf.append( ' ' );
                                            buf.append( formula.substring( pos , destLen ) );
                                            extraLen++;
                                            formula = buf.toString();
                                            destLen++;
                                        }
                                        found = true;
                                        continue;
                                    }
                                    searchPos = arraylen;
                                }
                            }

                            // A last line without an '&' makes the whole formula invalid.
                            if ( lastLine == true )
                            {
                                if ( found == false )
                                {
                                    lineError = true;
                                }
                                break;
                            }

                            if ( rawpos > -1 )
                            {
                                seenNewline = true;
                                found = false;
                                // For a line ending in a break, only ampersands before rawpos
                                // count. Finding one past rawpos means this line has none.
                                int searchPos = lastpos;
                                while ( found == false && searchPos < rawpos )
                                {
                                    int testpos = arraycode.indexOf( '&' , searchPos );
                                    if ( testpos > -1 )
                                    {
                                        if ( hasSubarray && testpos > subarrayStart && testpos < subarrayLast )
                                        {
                                            searchPos = subarrayLast;
                                            continue;
                                        }
                                        if ( testpos > rawpos )
                                        {
                                            break;
                                        }
                                        // An '&' preceded by a backslash is skipped as escaped,
                                        // except at index 0 of the block.
                                        if ( testpos != 0 && ( testpos <= 0 || arraycode.charAt( testpos - 1 ) == '\\' ) )
                                        {
                                            // escaped ampersand
                                            searchPos = testpos + 1;
                                            continue;
                                        }
                                        if ( testpos == 0 || ( testpos > 0 && arraycode.charAt( testpos - 1 ) != ' ' ) )
                                        {
                                            // pad before &
                                            int pos = i + BEGIN_CASES_LEN + testpos + extraLen;
                                            buf = new StringBuffer();
                                            buf.append( formula.substring( 0 , pos ) );
                                            buf.append( ' ' );
                                            buf.append( formula.substring( pos , destLen ) );
                                            extraLen++;
                                            formula = buf.toString();
                                            destLen++;
                                        }
                                        if ( testpos == arraylen ||
                                            ( testpos < arraylen && arraycode.charAt( testpos + 1 ) != ' ' ) )
                                        {
                                            // pad after &
                                            int pos = i + BEGIN_CASES_LEN + testpos + 1 + extraLen;
                                            buf = new StringBuffer();
                                            buf.append( formula.substring( 0 , pos ) );
                                            buf.append( ' ' );
                                            buf.append( formula.substring( pos , destLen ) );
                                            extraLen++;
                                            formula = buf.toString();
                                            destLen++;
                                        }
                                        found = true;
                                        continue;
                                    }
                                    searchPos = rawpos;
                                }
                            }

                            // A line that reaches its break without an '&' invalidates the
                            // formula.
                            if ( found == false )
                            {
                                lineError = true;
                                break;
                            }

                            // pad around the line break
                            if ( formula.charAt( i + BEGIN_CASES_LEN + rawpos - 1 + extraLen ) != ' ' )
                            {
                                // The break gets a space before it when the preceding character in
                                // the current formula is not a space. The index adds extraLen
                                // because earlier pads have shifted the text.
                                int pos = i + BEGIN_CASES_LEN + rawpos + extraLen;
                                buf = new StringBuffer();
                                buf.append( formula.substring( 0 , pos ) );
                                buf.append( ' ' );
                                buf.append( formula.substring( pos , destLen ) );
                                extraLen++;
                                formula = buf.toString();
                                destLen++;
                            }
                            // The character after the two-character break is then checked and
                            // padded the same way, and extraLen already includes any space just
                            // added before the break. Example: a block holding "a&b\\c&d" becomes
                            // "a & b \\ c & d".
                            if ( formula.charAt( i + BEGIN_CASES_LEN + rawpos + 2 + extraLen ) != ' ' )
                            {
                                int pos = i + BEGIN_CASES_LEN + rawpos + 2 + extraLen;
                                buf = new StringBuffer();
                                buf.append( formula.substring( 0 , pos ) );
                                buf.append( ' ' );
                                buf.append( formula.substring( pos , destLen ) );
                                extraLen++;
                                formula = buf.toString();
                                destLen++;
                            }
                            // The next line starts just after the two backslashes.
                            lastpos = rawpos + 2;
                        }

                        // Any line error ends the check of all blocks, and the method returns an
                        // empty string.
                        if ( lineError == true )
                        {
                            error = true;
                            break;
                        }
                    }
                }
            }
            if (error==true) { return ""; } 
            //------------------------------------------------------------
            // not allowed opp without adjacent spaces
            String ops[] = { "\\cdot " , "\\pi " , "\\le " , "\\ge " , "\\ne " , "\\wedge " , "\\ve " , "\\neg " , "\\textbackslash " };
            // Each operator in ops is listed with its trailing space. Every occurrence written
            // without that space gets one inserted after it, and an occurrence at the very end
            // gets a space appended. Example: "a\cdotb" becomes "a\cdot b".
            for ( int i = 0; i < ops.length; i++ )
            {
                String withspace = ops[ i ];
                int opLen = withspace.length();
                // firstClosingIdx holds the operator length without the space, and firstNewlineIdx
                // holds the position of the current match. j then jumps past the match plus one,
                // which is beyond any space just inserted.
                String nospace = withspace.substring( 0 , opLen - 1 );

                firstClosingIdx = nospace.length();
                for ( int j = 0; j < formula.length(); j = firstNewlineIdx + opLen )
                {
                    firstNewlineIdx = formula.indexOf( nospace , j );
                    if ( firstNewlineIdx == -1 )
                    {
                        break;
                    }
                    // Matches of "\ne" that are really "\neg" are skipped here, because "\neg "
                    // has its own entry.
                    if ( nospace.equals( "\\ne" ) && formula.startsWith( "\\neg" , firstNewlineIdx ) )
                    {
                        continue;
                    }
                    if ( firstNewlineIdx + firstClosingIdx < formula.length() )
                    {
                        if ( formula.charAt( ( firstNewlineIdx + firstClosingIdx ) ) != ' ' )
                        {
                            String left = formula.substring( 0 , firstNewlineIdx + firstClosingIdx );
                            String right = formula.substring( firstNewlineIdx + firstClosingIdx , formula.length() );
                            buf = new StringBuffer();
                            buf.append( left );
                            buf.append( ' ' );
                            buf.append( right );
                            formula = buf.toString();
                        }
                    }
                    else
                    {
                        // An operator at the very end of the formula gets a trailing space
                        // appended.
                        buf = new StringBuffer();
                        buf.append( formula );
                        buf.append( ' ' );
                        formula = buf.toString();
                    }
                }
            }
            //------------------------------------------------------------
            // not allowed opp without padded space in equations (except identity)
            // exclude situation where = ?     accept identity
            for ( int i = 0; i < formula.length(); )
            {
                // Every '=' gets a space after it unless one is already there. In the "=?" form,
                // the space goes after the '?' instead. Only the right side is padded; for
                // example, "x=1" becomes "x= 1" and "x=?y" becomes "x=? y".
                char ch = '=';
                int eqPos = formula.indexOf( ch , i );
                if ( eqPos == -1 )
                {
                    break;
                }
                if ( eqPos + 1 < formula.length() )
                {
                    char ch2 = formula.charAt( eqPos + 1 );
                    if ( ch2 == ' ' )
                    {
                        // already padded
                        i = eqPos + "= ".length();
                    }
                    else if ( ch2 == '?' )
                    {
                        // When "=?" ends the formula, a space is appended. Either way, the scan
                        // resumes three characters past the '='.
                        if ( eqPos + 2 < formula.length() )
                        {
                            ch2 = formula.charAt( eqPos + 2 );
                            if ( ch2 != ' ' )
                            {
                                // pad out space for ?
                                String left = formula.substring( 0 , eqPos + 2 );
                                String right = formula.substring( eqPos + 2 , formula.length() );
                                buf = new StringBuffer();
                                buf.append( left );
                                buf.append( ' ' );
                                buf.append( right );
                                formula = buf.toString();
                            }
                        }
                        else
                        {
                            // expression ends in '=?'
                            buf = new StringBuffer();
                            buf.append( formula );
                            buf.append( ' ' );
                            formula = buf.toString();
                        }
                        i = eqPos + "=? ".length();
                    }
                    else
                    {
                        // i moves past the '=' and the new space, so the same '=' is not visited
                        // again.
                        String left = formula.substring( 0 , eqPos + 1 );
                        String right = formula.substring( eqPos + 1 , formula.length() );
                        buf = new StringBuffer();
                        buf.append( left );
                        buf.append( ' ' );
                        buf.append( right );
                        formula = buf.toString();
                        i = eqPos + "= ".length();
                    }
                }
                else
                {
                    // expression ends in =
                    buf = new StringBuffer();
                    // A trailing '=' gets a trailing space, and i then reaches the new length,
                    // which ends the loop.
                    buf.append( formula );
                    buf.append( ' ' );
                    formula = buf.toString();
                    i = eqPos + "= ".length();
                }
            }
            // Reached only when every check has passed.
            return formula;
        }
        else
        {
            // brace counts are NOT the same
            return "";
        }
    }

    /**
     * Returns false as soon as an entry equals val ignoring case, and true otherwise, including
     * for an empty list. Each entry must be a String.
     */
    public static boolean isNotIn( ObjectList list , String val )
    {
        boolean result = true;

        for ( int i = 0; i < list.size(); i++ )
        {
            String s = (String) list.get( i );
            if ( s.equalsIgnoreCase( val ) )
            {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Starts variable collection with an empty set of bound names, so every identifier found at
     * the top level counts as free.
     */
    public static ObjectListView parseVariables( String str )
    {
        return collectVariables( str , new HashSet() );
    }

    /**
     * Scans str one character at a time, building identifiers in buffer from letters, underscores
     * and trailing digits. Each finished identifier is added once, compared ignoring case. defMap
     * holds index variables bound by enclosing sums and products. It is shared with recursive
     * calls and changed while a body is scanned, and names in it are left out. Numbers and command
     * names after a backslash are not reported. Example: "\sum_{k = 1}^{n}{x \cdot k}" gives n and
     * x.
     */
    private static ObjectListView collectVariables( String str , HashSet defMap )
    {
        ObjectList hashList = new ObjectList();

        char ch = 0;
        int len = str.length();

        String BEGIN_CASES = "\\begin{cases}";
        String END_CASES = "\\end{cases}";
        String SUM_BEG = "\\sum_{";
        String PROD_BEG = "\\prod_{";
        String P_EQ = "= ";

        String identifier;

        StringBuffer buffer = new StringBuffer();

        // The extra pass at i == len flushes whatever identifier is still in the buffer when the
        // text ends.
        for ( int i = 0; i <= len; i++ )
        {
            // ok we processed all the formula
            if ( i == len )
            {
                // A buffered name is kept only if it is new to the list, not bound in defMap, and
                // not a lone underscore. The same test repeats at every point below where the
                // buffer is flushed.
                if ( buffer.length() > 0 )
                {
                    identifier = buffer.toString().trim();
                    if ( isNotIn( hashList , identifier ) )
                    {
                        if ( ! defMap.contains( identifier ) )
                        {
                            if ( identifier.equals( "_" ) == false )
                            {
                                // add to hashlist;
                                hashList.add( buffer.toString() );
                            }
                        }
                    }
                    buffer.delete( 0 , buffer.length() );
                }
            }
            else
            {
                ch = str.charAt( i );

                // Cases markers end the current identifier and are skipped whole, so their letters
                // are not read as variables.
                if ( str.startsWith( BEGIN_CASES , i ) )
                {
                    if ( buffer.length() > 0 )
                    {
                        identifier = buffer.toString().trim();
                        if ( isNotIn( hashList , identifier ) )
                        {
                            if ( ! defMap.contains( identifier ) )
                            {
                                if ( identifier.equals( "_" ) == false )
                                {
                                    // add to hashlist;
                                    hashList.add( identifier );
                                }
                            }
                        }
                        buffer.delete( 0 , buffer.length() );
                    }
                    // skip past keyword
                    i = i + BEGIN_CASES.length() - 1;
                }

                else if ( str.startsWith( END_CASES , i ) )
                {
                    if ( buffer.length() > 0 )
                    {
                        identifier = buffer.toString().trim();
                        if ( isNotIn( hashList , identifier ) )
                        {
                            if ( ! defMap.contains( identifier ) )
                            {
                                if ( identifier.equals( "_" ) == false )
                                {
                                    // add to hashlist;
                                    hashList.add( identifier );
                                }
                            }
                        }
                        buffer.delete( 0 , buffer.length() );
                    }
                    // skip past keyword
                    i = i + END_CASES.length() - 1;
                }

                else if ( str.startsWith( SUM_BEG , i ) )
                {
                    // For "\sum_{var = lower}^{upper}{body}", the lower bound, the upper bound and
                    // the body are each collected by a recursive call. The index variable is bound
                    // only while the body is scanned, so it is left out there but still reported
                    // if it appears in a bound.
                    identifier = "";

                    // get var equal
                    int idxEnd = findClosing( "{" , str , "}" , i + SUM_BEG.length() - 1 );
                    String subStr = str.substring( i + SUM_BEG.length() , idxEnd - 1 );
                    int idx = subStr.indexOf( P_EQ );
                    // The index variable is the text before "= " in the lower group, so that group
                    // must hold '=' followed by a space. The bound expression then starts at the
                    // '=' itself, which the recursion ignores.
                    String variable = subStr.substring( 0 , idx ).trim();
                    subStr = subStr.substring( idx + P_EQ.length() - 1 , subStr.length() );
                    ObjectListView tmplist = collectVariables( subStr , defMap );
                    for ( int j = 0; j < tmplist.size(); j++ )
                    {
                        identifier = ( (String) tmplist.get( j ) ).trim();
                        if ( isNotIn( hashList , identifier ) && ( ! defMap.contains( identifier ) ) )
                        {
                            hashList.add( identifier );
                        }
                    }

                    // get to variable
                    i = idxEnd + 1;
                    // idxEnd + 1 skips the '^' after the lower group and lands on the upper
                    // group's brace.
                    idxEnd = findClosing( "{" , str , "}" , i );
                    subStr = str.substring( i + 1 , idxEnd - 1 );
                    tmplist = collectVariables( subStr , defMap );
                    for ( int j = 0; j < tmplist.size(); j++ )
                    {
                        identifier = ( (String) tmplist.get( j ) ).trim();
                        if ( isNotIn( hashList , identifier ) && ( ! defMap.contains( identifier ) ) )
                        {
                            hashList.add( identifier );
                        }
                    }

                    // collect formula
                    i = idxEnd;
                    // i now points just past the upper group, at the brace of the body, which is
                    // the last of the three groups.
                    idxEnd = findClosing( "{" , str , "}" , i );
                    subStr = str.substring( i + 1 , idxEnd - 1 );
                    defMap.add( variable );
                    tmplist = collectVariables( subStr , defMap );
                    for ( int j = 0; j < tmplist.size(); j++ )
                    {
                        identifier = ( (String) tmplist.get( j ) ).trim();
                        if ( isNotIn( hashList , identifier ) && ( ! defMap.contains( identifier ) ) )
                        {
                            hashList.add( identifier );
                        }
                    }

                    // Leaving i on the body's closing brace lets the loop increment step past it.
                    i = idxEnd - 1;

                    // The index is unbound again so that later text, or an enclosing scan, can
                    // report the same name as free.
                    defMap.remove( variable );
                }

                else if ( str.startsWith( PROD_BEG , i ) )
                {
                    // Products are read the same way as sums: the lower bound, the upper bound,
                    // then a body with the index bound.
                    identifier = "";

                    // get var equal
                    int idxEnd = findClosing( "{" , str , "}" , i + PROD_BEG.length() - 1 );
                    String subStr = str.substring( i + PROD_BEG.length() , idxEnd - 1 );
                    int idx = subStr.indexOf( P_EQ );
                    String variable = subStr.substring( 0 , idx ).trim();
                    subStr = subStr.substring( idx + P_EQ.length() - 1 , subStr.length() );
                    ObjectListView tmplist = collectVariables( subStr , defMap );
                    for ( int j = 0; j < tmplist.size(); j++ )
                    {
                        identifier = ( (String) tmplist.get( j ) ).trim();
                        if ( isNotIn( hashList , identifier ) && ( ! defMap.contains( identifier ) ) )
                        {
                            hashList.add( identifier );
                        }
                    }

                    // get to variable
                    i = idxEnd + 1;
                    idxEnd = findClosing( "{" , str , "}" , i );
                    subStr = str.substring( i + 1 , idxEnd - 1 );
                    tmplist = collectVariables( subStr , defMap );
                    for ( int j = 0; j < tmplist.size(); j++ )
                    {
                        identifier = ( (String) tmplist.get( j ) ).trim();
                        if ( isNotIn( hashList , identifier ) && ( ! defMap.contains( identifier ) ) )
                        {
                            hashList.add( identifier );
                        }
                    }

                    // collect formula
                    i = idxEnd;
                    idxEnd = findClosing( "{" , str , "}" , i );
                    subStr = str.substring( i + 1 , idxEnd - 1 );
                    defMap.add( variable );
                    tmplist = collectVariables( subStr , defMap );
                    for ( int j = 0; j < tmplist.size(); j++ )
                    {
                        identifier = ( (String) tmplist.get( j ) ).trim();
                        if ( isNotIn( hashList , identifier ) && ( ! defMap.contains( identifier ) ) )
                        {
                            hashList.add( identifier );
                        }
                    }

                    i = idxEnd - 1;

                    defMap.remove( variable );
                }

                else
                {

                    // A backslash command ends the current identifier. The command name up to the
                    // next '{' or space is then skipped, so words such as "cdot" or "frac" are not
                    // taken for variables, and a following brace group is scanned on the next
                    // step. If neither a '{' nor a space appears, only the backslash and the next
                    // character are skipped.
                    if ( ( ch == '\\' ) )
                    {
                        if ( buffer.length() > 0 )
                        {
                            identifier = buffer.toString().trim();
                            if ( isNotIn( hashList , identifier ) )
                            {
                                if ( ! defMap.contains( identifier ) )
                                {
                                    if ( identifier.equals( "_" ) == false )
                                    {
                                        // add to hashlist;
                                        hashList.add( identifier );
                                    }
                                }
                            }
                            buffer.delete( 0 , buffer.length() );
                        }

                        i++;
                        if ( i < str.length() )
                        { // skip the escaped command name
                            for ( int j = i; j < str.length(); j++ )
                            {
                                char ch2 = str.charAt( j );
                                if ( ch2 == '{' || ch2 == ' ' )
                                {
                                    i = j - 1;
                                    break;
                                }
                            }
                            continue;
                        }
                    }

                    // Digits extend a name already started, so "x1" is one identifier. A digit
                    // with an empty buffer is treated as a separator, so numbers never become
                    // identifiers.
                    if ( Character.isDigit( ch ) && buffer.length() > 0 )
                    {
                        buffer.append( ch );
                    }
                    else
                    {

                        if ( ( Character.isLetter( ch ) ) || ( ch == '_' ) )
                        {
                            // an array may follow
                            buffer.append( ch );
                        }
                        else
                        {

                            // A '[' starts an index. The variables inside the matching brackets
                            // are collected recursively, while the name buffered before the
                            // bracket is discarded rather than reported. Example: "x[k+1]" yields
                            // k but not x.
                            if ( ch == '[' )
                            {
                                int idxEnd = findClosing( "[" , str , "]" , i );
                                String subStr = str.substring( i + 1 , idxEnd - 1 );
                                // parse sub string for keywords
                                ObjectListView tmplist = collectVariables( subStr , defMap );
                                buffer.delete( 0 , buffer.length() );
                                for ( int j = 0; j < tmplist.size(); j++ )
                                {
                                    identifier = (String) tmplist.get( j );
                                    identifier = identifier.trim();
                                    if ( isNotIn( hashList , identifier ) && ( ! defMap.contains( identifier ) ) )
                                    {
                                        hashList.add( identifier );
                                    }
                                }
                                // set point to find close brace
                                i = idxEnd - 1;
                            }
                            else if ( ch == '{' )
                            {
                                // A '{' ends any pending identifier. If its group is followed
                                // directly by "_{", the pair is a braced name with a subscript,
                                // and both parts are handled here. Otherwise i stays on the brace,
                                // and the group's content is scanned normally on later steps.
                                if ( buffer.length() > 0 )
                                {
                                    identifier = buffer.toString().trim();
                                    if ( isNotIn( hashList , identifier ) )
                                    {
                                        if ( ! defMap.contains( identifier ) )
                                        {
                                            if ( identifier.equals( "_" ) == false )
                                            {
                                                // add to hashlist;
                                                hashList.add( identifier );
                                            }
                                        }
                                    }
                                    buffer.delete( 0 , buffer.length() );
                                }

                                int idxEnd = findClosing( "{" , str , "}" , i );
                                if ( idxEnd < str.length() - 1 )
                                {
                                    if ( str.startsWith( "_{" , idxEnd ) )
                                    {
                                        // braced identifier followed by a subscript
                                        identifier = str.substring( i + 1 , idxEnd - 1 );
                                        // When the braced name contains '[' after its first
                                        // character, only the text between that bracket and the
                                        // name's last character is scanned for variables, so the
                                        // name is expected to end in ']'.
                                        int iidx = identifier.indexOf( "[" );
                                        String subindex = "";
                                        if ( iidx > 0 )
                                        {
                                            subindex = identifier.substring( iidx + 1 , identifier.length() - 1 );
                                        }
                                        if ( subindex.length() > 0 )
                                        {
                                            // variables of the index
                                            ObjectListView tmplist = collectVariables( subindex , defMap );

                                            for ( int j = 0; j < tmplist.size(); j++ )
                                            {
                                                String var = ( (String) tmplist.get( j ) );
                                                var = var.trim();
                                                if ( isNotIn( hashList , var ) && ( ! defMap.contains( var ) ) )
                                                {
                                                    hashList.add( var );
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // no index, use the whole identifier
                                            ObjectListView tmplist = collectVariables( identifier , defMap );
                                            for ( int j = 0; j < tmplist.size(); j++ )
                                            {
                                                String var = ( (String) tmplist.get( j ) );
                                                var = var.trim();
                                                if ( isNotIn( hashList , var ) && ( ! defMap.contains( var ) ) )
                                                {
                                                    hashList.add( var );
                                                }
                                            }

                                        }

                                        // look for next set of { } holding the subscript
                                        int idxEnd2 = findClosing( "{" , str , "}" , idxEnd + 1 );
                                        String subStr;

                                        // add base id
                                        if ( buffer.length() > 0 )
                                        {
                                            identifier = buffer.toString().trim();

                                            if ( isNotIn( hashList , identifier ) )
                                            {
                                                if ( ! defMap.contains( identifier ) )
                                                {
                                                    if ( identifier.equals( "_" ) == false )
                                                    {
                                                        // add to hashlist;
                                                        hashList.add( identifier );
                                                    }
                                                }
                                            }
                                            buffer.delete( 0 , buffer.length() );
                                        }

                                        // The braced name is scanned again unless it starts with
                                        // another '{'. isNotIn filters names already added, so the
                                        // repeat adds nothing twice.
                                        subStr = str.substring( i + 1 , idxEnd - 1 );
                                        // check for re-entrant subscripts
                                        if ( subStr.startsWith( "{" ) == false )
                                        {
                                            ObjectListView tmplist = collectVariables( subStr , defMap );
                                            for ( int j = 0; j < tmplist.size(); j++ )
                                            {
                                                String var = ( (String) tmplist.get( j ) );
                                                var = var.trim();
                                                if ( isNotIn( hashList , var ) && ( ! defMap.contains( var ) ) )
                                                {
                                                    hashList.add( var );
                                                }
                                            }
                                        }
                                        // variables of the subscript
                                        ObjectListView tmplist = collectVariables( str.substring( idxEnd + 2 , idxEnd2 ) , defMap );
                                        // The subscript text runs from after "_{" to just past its
                                        // closing brace. In the recursive scan, that brace only
                                        // flushes the last name.
                                        for ( int j = 0; j < tmplist.size(); j++ )
                                        {
                                            String var = ( (String) tmplist.get( j ) );
                                            var = var.trim();
                                            if ( isNotIn( hashList , var ) && ( ! defMap.contains( var ) ) )
                                            {
                                                hashList.add( var );
                                            }
                                        }

                                        // i is left on the subscript's closing brace, so scanning
                                        // resumes after the whole name-and-subscript pair.
                                        // Example: "{a}_{t}" reports a and t.
                                        i = idxEnd2 - 1;

                                        // we have now processed everything up to the end brace
                                    }

                                }

                            }
                            else if ( ch == '}' )
                            {
                                // A closing brace ends the current identifier.
                                if ( buffer.length() > 0 )
                                {
                                    identifier = buffer.toString().trim();
                                    if ( isNotIn( hashList , identifier ) )
                                    {
                                        if ( ! defMap.contains( identifier ) )
                                        {
                                            if ( identifier.equals( "_" ) == false )
                                            {
                                                // add to hashlist;
                                                hashList.add( identifier );
                                            }
                                        }
                                    }
                                    buffer.delete( 0 , buffer.length() );
                                }
                            }
                            else
                            {
                                // A ']' reaches this branch and is ignored without ending the
                                // identifier. Any other character, such as a space, an operator or
                                // a digit with no name started, flushes the buffer.
                                if ( ( Character.isLetter( ch ) ) || ( ch == '[' ) || ( ch == ']' ) || ( ch == '_' ) )
                                {
                                    // don't process
                                }
                                else
                                {
                                    if ( buffer.length() > 0 )
                                    {
                                        identifier = buffer.toString().trim();
                                        if ( isNotIn( hashList , identifier ) )
                                        {
                                            if ( ! defMap.contains( identifier ) )
                                            {
                                                if ( identifier.equals( "_" ) == false )
                                                {
                                                    // add to hashlist;
                                                    hashList.add( identifier );
                                                }
                                            }
                                        }
                                        buffer.delete( 0 , buffer.length() );
                                    }
                                }
                            }
                        }

                    }

                }

            }
        }
        // The view lists identifiers in the order they were first met.
        return hashList.getView();
    }

    /**
     * Get an entity e.g. an indicator / field name from front of str.
     * <p/>
     * e.g. <br>
     * returns 'ABC_DEF' from ABC_DEF + 10 <br>
     * returns '100' from 100 + x
     * returns '100.0001' from 100.0001 + z + f
     * returns '.0001' from .0001 + z + f
     */
    public static String extractName( String str )
    {
        // Returns the leading token of str, which is one of: a backslash command with its argument
        // groups; a brace, parenthesis or bracket group; an identifier with an optional index,
        // call or component suffix; or a number. Any other first character leaves the result
        // empty. str must not be empty, because its first character is read unconditionally.
        String res = "";
        String componentStr = "\\component{";
        int ptr = 0;

        char ch = str.charAt( 0 );

        if ( ch == '\\' )
        {
            // escaped character, may be string
            ptr++;
            char escaped = str.charAt( ptr );

            // An escaped closing brace yields the two-character token "\}".
            if ( escaped == '}' )
            {// escaped closing brace
                ptr++;
            }
            else if ( escaped == '^' )
            {
                // After a backslash-caret, the token is taken as four characters, matching the
                // "\^{}" form that stripLatex also removes.
                ptr = ptr + 3;
            }
            // remove front of begin cases
            else if ( str.length() >= "\\begin{cases}".length() && str.startsWith( "begin{cases}" , ptr ) )
            {
                // A cases block is returned whole, through the end of its matching end marker.
                ptr = findClosing( "\\begin{cases}" , str , "\\end{cases}" , 0 );
            }
            else {
                // escaped character is special backslash opp e.g. \sum_{3}
                // or escaped opp e.g. \cos() , \sin() ,
                // or escaped character e.g. \_
                for ( int i = ptr; i < str.length(); i++ )
                {
                    // Otherwise the command name is scanned, with ptr counting characters until a
                    // space or '{'. A space ends the token just after itself, so "\cdot x" yields
                    // "\cdot ". Running off the end without either returns the whole string.
                    char c = str.charAt( i );
                    if ( c != '{' && c != ' ' )
                    {
                        ptr++;
                    }

                    if ( c == ' ' )
                    {
                        ptr = i + 1;
                        break;
                    }
                    else if ( c == '{' )
                    {

                        // keyword is everything before the first brace, backslash included. It
                        // decides how many brace groups belong to the token.
                        String keyword = str.substring( 0 , i );

                       if ((keyword.equalsIgnoreCase("\\sum_"))||(keyword.equalsIgnoreCase("\\prod_")))
                       {
                           // Sums and products take three groups. The first search ends at the '^'
                           // after the lower group, the next finds the upper group, and the search
                           // from just before that group's end finds the body's brace. So "\sum_{k
                           // = 1}^{n}{x} + 1" yields "\sum_{k = 1}^{n}{x}".
                           int endPtr = findClosing("{",str,"}",i);
                           endPtr = findClosing("{",str,"}",endPtr+1);
                           endPtr = findClosing("{",str,"}",endPtr-1);
                           ptr = endPtr;
                           break;
                       } else if (keyword.equalsIgnoreCase("\\frac"))
                       {
                           // "\frac" takes its two adjacent groups. The second search starts at
                           // the index past the first group, which is the second group's brace.
                           int endPtr = findClosing("{",str,"}",i);
                           endPtr = findClosing("{",str,"}",endPtr);
                           ptr = endPtr;
                           break;
                       } else if (keyword.equalsIgnoreCase("\\abs"))
                       {
                           // "\abs", "\sqrt[2]" and "\component" each take a single brace group.
                           int endPtr = findClosing("{",str,"}",i);
                           ptr = endPtr;
                           break;
                       } else if (keyword.equalsIgnoreCase("\\sqrt[2]"))
                       {
                           int endPtr = findClosing("{",str,"}",i);
                           ptr = endPtr;
                           break;
                       } else if (keyword.equalsIgnoreCase("\\component"))
                       {
                           int endPtr = findClosing("{",str,"}",i);
                           ptr = endPtr;
                           break;
                       } else {
                           // An unknown command before a brace yields only the backslash.
                           ptr = 1;
                           break;
                       }
                    }
                }
            }

            // The escaped token is str up to ptr.
            res = str.substring( 0 , ptr );
        }

        // A leading brace group is taken together with the next brace group found after it, so
        // "{a}_{b} + c" yields "{a}_{b}".
        if ( ch == '{' )
        {
            // return closing index of the second {
            int endPtr = findClosing( "{" , str , "}" , 0 );
            endPtr = findClosing( "{" , str , "}" , endPtr );
            res = str.substring( 0 , endPtr );
        }

        // A leading parenthesis or square bracket yields the group through its matching close.
        if ( ch == '(' )
        {
            // return closing index of (
            int endPtr = findClosing( "(" , str , ")" , 0 );
            res = str.substring( 0 , endPtr );
        }

        if ( ch == '[' )
        {
            // return closing index of [
            int endPtr = findClosing( "[" , str , "]" , 0 );
            res = str.substring( 0 , endPtr );
        }

        boolean hasComponent = false; 
        
        // Names start with a letter, '_' or '@' and continue with letters, digits, '_' and '@'. At
        // each character, the loop decides whether a suffix extends the token or the name ends.
        // Example: "ABC_DEF + 10" stops at the space and yields "ABC_DEF".
        if (Character.isLetter( ch ) || ( ch == '_' ) || ( ch == '@' ) )
        {
            ptr++;

            if ( ptr < str.length() )
            {
                for ( int i = ptr; i < str.length(); i++ )
                {
                    char c = str.charAt( i );
                    if ( ( Character.isLetterOrDigit( c ) ) || ( c == '_' ) || ( c == '@' ) )
                    {
                        ptr = i;
                    }

                    // A '[' ends the scan with the name and its whole index, so "ABC[1]+2" yields
                    // "ABC[1]".
                    if ( c == '[' )
                    {
                        int endPtr = findClosing( "[" , str , "]" , i );
                        res = str.substring( 0 , endPtr );
                        break;
                    }
                    else if ( c == '(' && i > 0)
                    {
                        // For a '(' followed by ".\component{...}", the token runs through that
                        // group. Otherwise, the upper-cased text before the bracket is tried with
                        // the registry. A name it can create is an indicator call and keeps its
                        // arguments, as in "ABC(14)+x" giving "ABC(14)", while an unknown name
                        // stops before the '('.
                        int endPtr = findClosing( "(" , str , ")" , i );
                        if ( endPtr > 0 )
                        {
                            if ((str.length()>endPtr+1)&&(str.charAt(endPtr) == '.')&&(str.startsWith(componentStr,endPtr+1)))
                            {
                                // endPtr + componentStr.length() lands on the component's opening
                                // brace, because the '.' sits at endPtr and the marker starts one
                                // later. When no close is found, the token falls back to the
                                // indicator test on the call alone.
                                int compEnd = findClosing("{",str,"}",endPtr+componentStr.length());
                                if (compEnd>-1) {
                                   res = str.substring(0,compEnd);
                                } else {
                                    String indName = str.substring( 0 , i );
                                    AbstractIndicator closeIndicator = IndicatorRegistry.getInstance().createIndicator(
                                                    indName.toUpperCase() , ( (byte) 0 ) );
                                    if ( closeIndicator != null )
                                    {
                                        res = str.substring( 0 , endPtr );
                                        IndicatorRegistry.getInstance().releaseIndicator( closeIndicator );
                                    }
                                }
                                
                            } else {
                            // this is not a function it is an indicator
                            String indName = str.substring( 0 , i );
                            AbstractIndicator closeIndicator = IndicatorRegistry.getInstance().createIndicator(
                                    indName.toUpperCase() , ( (byte) 0 ) );
                            // An indicator created only to test the name is handed back with
                            // releaseIndicator right after the test.
                            if ( closeIndicator != null )
                            {
                                res = str.substring( 0 , endPtr );
                                IndicatorRegistry.getInstance().releaseIndicator( closeIndicator );
                            }
                            else
                            {
                                // not a known indicator, stop at the bracket
                                ptr = i;
                                res = str.substring( 0 , ptr );
                            }
                            } 
                            
                        } 

                        break;
                    }

                    // A name followed by ".\component{...}" is taken through the component's
                    // closing brace.
                    if ( (c == '.')&&(str.length()>i+1)&&(str.startsWith(componentStr,i+1)))
                    {
                        int endPtr = findClosing("{",str,"}",i+componentStr.length());
                        if (endPtr>-1) {
                           res = str.substring(0,endPtr);
                           break;
                        }
                    }

                    // A '%' is accepted as part of the name only when the registry knows the name
                    // including the '%'. Scanning then continues past it, and a '%' at the end
                    // returns the whole string. For an unknown name, the check below stops the
                    // token before the '%'.
                    if ( c == '%' )
                    {
                        // indicator may be a percent suffix until now
                        String indName = str.substring( 0 , i + 1 );
                        AbstractIndicator closeIndicator = IndicatorRegistry.getInstance().createIndicator(
                                indName.toUpperCase() , (byte) 0 );
                        if ( closeIndicator != null )
                        {
                            ptr = i;
                            IndicatorRegistry.getInstance().releaseIndicator( closeIndicator );
                            if ( i == str.length() - 1 )
                            {
                                res = str.substring( 0 );
                                break;
                            }
                            continue;
                        }
                    }

                    // Any other character ends the name just before it.
                    if (  ( ! Character.isLetterOrDigit( c )) && (c != '[') && ( c != '_' ) && (c != '@' )   )
                    {
                        ptr = i;
                        res = str.substring( 0 , ptr );
                        break;
                    }
                    // last character reached, take the whole string
                    if ( i == str.length() - 1 )
                    {
                        res = str.substring( 0 );
                    }
                }
            }
            else
            {
                res = str.substring( 0 );
            }
        }
        
        // A leading '.' followed by the component marker yields the component group. hasComponent
        // then keeps the number scan below from overwriting that result.
        if ( ( ch == '.')&&(ptr+1 < str.length() )&&(str.startsWith(componentStr,ptr+1)))
        {
            int endPtr = findClosing("{",str,"}",ptr+componentStr.length());
            if (endPtr>-1) {
               res = str.substring(0,endPtr);
               hasComponent=true;
            }
        }
        
        // Numbers run over digits and dots, so "100.0001 + z" yields "100.0001" and ".0001 + f"
        // yields ".0001". A single-character string is returned as it is.
        if ( Character.isDigit( ch ) || (( ch == '.')&&(hasComponent==false )))
        {
            ptr++;
            if ( ptr < str.length() )
            {
                for ( int i = ptr; i < str.length(); i++ )
                {
                    char c = str.charAt( i );
                    if ( ! ( Character.isDigit( c ) || ( c == '.' ) ) )
                    {
                        res = ( str.substring( 0 , i ) );
                        break;
                    }
                    if ( i == str.length() - 1 )
                    {
                        res = str.substring( 0 );
                    }

                }
            }
            else
            {
                res = str;
            }
        }

        return res;
    }

    /**
     * Splits a parenthesised argument list into trimmed arguments; for example, "(ABC(1,2), 5)"
     * gives "ABC(1,2)" and "5". The first and last characters are dropped as the outer
     * parentheses. The text is then cut at commas, except that commas inside the first parenthesis
     * group of a piece stay with it. An empty "()" gives an empty list.
     */
    public static ObjectListView splitArguments( String paramString )
    {
      //only strip the outer parenthesis
      paramString = paramString.substring(1,paramString.length()-1);
      paramString = paramString.trim();
      
      ObjectList arrayList = new ObjectList(1);
      
      String componentStr = ".\\COMPONENT{";
      
      int currPoint = 0;
      boolean breakloop=false;
    
      // newChar is the argument separator. openParen and closeParen hold the bracket span of the
      // current argument, when it has one.
      char newChar = ',';
      int openParen = -1;
      int closeParen = -1;  
      
      while (currPoint<paramString.length() && breakloop==false)
      {
       // idx is the next comma. With none left, the rest of the text is the final argument and the
       // loop ends.
       int idx = paramString.indexOf(newChar,currPoint); 
       
       if (idx==-1) {
           breakloop = true;
           arrayList.add(paramString.substring(currPoint,paramString.length()).trim());
       }
       else
       {    
            String test = paramString.substring(currPoint,idx);
          
            // If the text up to the comma contains '(', that comma may belong to a call's
            // arguments, so the argument is measured to the matching ')' instead.
            if (test.indexOf('(')>-1)
            {
             openParen = ( paramString.indexOf('(',currPoint));
             if (openParen>-1) {
               closeParen = findClosing("(",paramString,")",openParen);
               if (closeParen>-1)
               { 
                 String test2 = paramString.toUpperCase();                
                // The component marker is compared on an upper-cased copy, so any letter case
                // matches. The argument then runs through the component's closing brace, up to the
                // next comma or the end.
                if ((paramString.length()>closeParen+componentStr.length())&&(test2.indexOf(componentStr,closeParen)==closeParen))
                {          
                   closeParen = findClosing("{",paramString,"}",closeParen+(componentStr.length()-1));
                   idx = paramString.indexOf(newChar,closeParen);
                   if (idx==-1) { idx = paramString.length(); }
                   String st = paramString.substring( currPoint , idx );
                   // currPoint jumps one past closeParen, which skips the comma that follows the
                   // closing brace.
                   currPoint = closeParen+1;
                   arrayList.add( st.trim() );
                } else {                  
                  // Without a component, the argument is the text through the closing parenthesis.
                  // The character right after the parenthesis is skipped as the separator.
                  test = paramString.substring(currPoint,closeParen);
                  currPoint = closeParen + 1;
                  arrayList.add( test.trim() );
                }
                
               } else {
                 // With no matching ')', the text up to the comma is taken as the argument.
                 idx = paramString.indexOf(newChar,currPoint);
                 currPoint = idx + 1;
                 arrayList.add( test.trim() );
               }
              
              } else {
                idx = paramString.indexOf(newChar,currPoint);
                currPoint = idx + 1;
                arrayList.add( test.trim() );
            }
               
          } else {
            idx = paramString.indexOf(newChar,currPoint);
            currPoint = idx + 1;
            arrayList.add( test.trim() );
       }
          
      }      
      } 
     
      return arrayList.getView();
   }


}
