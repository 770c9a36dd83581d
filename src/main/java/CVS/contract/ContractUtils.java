package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.G.expression.Expression2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Contract utils Service Class for parsing formulas and normalizing.
 */
public class ContractUtils {

    /**
     * This class cannot be instantiated.
     */
    private ContractUtils() {

    }

    /**
     * Parses the given formula expression into a FormulaInstrument, resolving
     * the expression variables by contract name.
     * 
     * @param formula formula expression
     * @return FormulaInstrument instance corresponding to the given expression, or null
     * if a variable cannot be resolved
     */
    public static FormulaInstrument parse( String formula ) {
        // Variables are resolved by contract name, and each one is renamed to the display name of
        // the contract it resolves to.
        return parseResolved( formula, true );
    }

    /**
     * Parses the expression into a FormulaInstrument.
     *
     * @param formula expression
     * @param alphabetic true to resolve the variables by contract name, false by contract code
     * @return FormulaInstrument parsed from the expression, or null
     */
    @SuppressWarnings("unchecked")
    private static FormulaInstrument parseResolved( String formula, boolean alphabetic ) {
        // Any exception during parsing or lookup also gives null, so callers can't tell a failure
        // from an unresolved variable.
        try {
            boolean go = true;
            CVS.collections.ObjectList alts = null;
            Hashtable<String, String> map = null;
            Contract contract;
            String name, symbol, text;
            Enumeration<String> it;

            // Resolved contracts are collected in the order the expression enumerates its variable
            // names, and that order becomes the leg order.
            alts = new CVS.collections.ObjectList( 2 );
            Expression2 fx = new Expression2( formula );
            ContractService prov = ContractFactory.getInstance().getProvider();
            it = fx.getNames();

            while( it.hasMoreElements() ) {
                // For each variable in the formula expression:
                // Find the corresponding contract.
                text = it.nextElement();
                // The alphabetic flag selects both the lookup (name or code) and the canonical
                // text compared below (display name or symbol).
                contract = alphabetic
                        ? prov.findByName( text )
                        : prov.findByCode( text );

                // If the contract cannot be found then set flag, break out
                // of loop.
                if( contract == null ) {
                    // The first variable that can't be resolved ends the scan, and the whole parse
                    // returns null rather than a partial instrument.
                    go = false;
                    break;
                }

                alts.add( contract );

                // Look at the name of the variable, and get the name of
                // the contract.
                name = alphabetic
                        ? prov.getDisplayName( contract )
                        : prov.getSymbol( contract );

                // If these two differ then add an entry to the hashtable mapping
                // variable name to contract name.
                if( !name.equals( text ) ) {
                    // The map is created only when some variable differs from its canonical text.
                    // A formula whose variables already match skips the renaming step entirely.
                    if( map == null ) {
                        map = new Hashtable<String, String>( 2 );
                    }

                    map.put( text, name );
                }
            }

            // Also set flag to false if no contracts were found
            if( alts.size() == 0 ) {
                // An expression with no variables resolves no contracts, so it also gives null.
                go = false;
            }

            if( !go ) {
                alts.release();
                alts = null;

                if( map != null ) {
                    map.clear();
                    map = null;
                }

                return null;
            }

            // Renaming waits until every variable has resolved, so a failed parse never renames
            // anything. For example, if variable "x" resolves to a contract whose display name is
            // "X", "x" is renamed to "X".
            if( map != null ) {
                // Finally rename the expression variables in accordance with
                // map, then wrap in an instance of FormulaInstrument.
                for( Map.Entry<String, String> e : map.entrySet() ) {
                    fx.renameVariable( e.getKey(), e.getValue() );
                }

                map.clear();
                map = null;
            }

            FormulaInstrument res = new FormulaInstrument( fx, alts );
            alts.release();
            alts = null;
            return res;
        } catch( Throwable t ) {
            return null;
        }
    }

    /**
     * A null instrument gives null. Any failure is printed to stderr and also gives null.
     */
    public static String toSerialString( FormulaInstrument fi ) {
        try {
            if( fi == null ) {
                return null;
            }

            return fi.buildName();
        } catch( Throwable t ) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * A null instrument gives null. Any failure is printed to stderr and also gives null.
     */
    public static String toDisplayString( FormulaInstrument fi ) {
        try {
            if( fi == null ) {
                return null;
            }

            return fi.buildDisplayName();
        } catch( Throwable t ) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Determines if the given string is really an arithmetical spread or not.
     * Looks for the existence of various operators in the string like +, *, /, - or % signs.
     * Also, checks to see if there is a "-" operator in the wrong context such as at the end of the string
     * or after a put/call suffix.
     */
    public static boolean isArithmeticSpread( String formula ) {
        int c;
        int pos = -1;
        boolean result = false;
        boolean found = false;
        boolean dd = false;
        boolean hasSign = false;
        boolean inside = false;
        char ch;

        try {
            // A leading '%' decides the answer on its own: the result is true only if one of + - *
            // / follows it, and the bracket rules below don't apply.
            if( formula.startsWith( "%" ) ) {
                // a leading '%' marks the string explicitly as arithmetic
                for( c = 1; c < formula.length(); c++ ) {
                    ch = formula.charAt( c );

                    switch( ch ) {
                        case '+':
                        case '-':
                        case '*':
                        case '/':
                            return true;
                        default:
                            break;
                    }
                }

                // no arithmetic sign found, though
                return false;
            }

            // scan for operators outside of '[' ... ']' sections
            for( c = 0; c < formula.length(); c++ ) {
                ch = formula.charAt( c );

                // Brackets aren't nested: the first ']' ends a section whatever '[' came before
                // it. Operators inside a section are ignored, so "[A-B]" gives false.
                if( ch == '[' ) {
                    inside = true;
                } else if( ch == ']' ) {
                    inside = false;
                }
                if( !inside ) {
                    switch( ch ) {
                        case '-':
                            // check if this minus sign is in a valid context
                            boolean exceeded = false;
                            // A minus is not counted when it is the last character or is followed
                            // by ':' or '['. So "A-" has no counted sign and gives false.
                            if( c == formula.length() - 1 ) {
                                exceeded = true;
                            } else {
                                // a '-' followed by ':' or '[' is not an operator
                                char minus = formula.charAt( c + 1 );
                                if( minus == ':' || minus == '[' ) {
                                    exceeded = true;
                                }
                            }
                            if( !exceeded ) {
                                // The second counted minus sets dd, which routes the string to the
                                // tuple check below instead of the option-symbol check.
                                if( hasSign ) {
                                    dd = true;
                                }
                                hasSign = true;
                                pos = c;
                            }
                            break;

                        case '/':
                        case '+':
                        case '*':
                        // '%' counts as an operator anywhere in the string except the first
                        // position, which is handled above.
                        case '%':
                            if( !found ) {
                                found = true;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            // A single minus sign and no other operator: check whether
            // the minus sign belongs to an option symbol
            if( hasSign && ( !dd ) && !found ) {
                // Only one counted minus and no other operator: decide whether the minus is part
                // of an option symbol. A minus at index 0 skips these checks and counts as
                // arithmetic.
                c = pos;
                if( c == formula.length() - 1 ) {
                    return false;
                }
                if( c > 0 ) {
                    if( formula.charAt( c + 1 ) == '@' ) {
                        return false;
                    }
                    // A digit or ']' before the put/call suffix means no spread.
                    String pre = formula.substring( 0, c );
                    String put = OptionType.PUT.toString();
                    // The text before the minus must be longer than the suffix, so that a
                    // character exists in front of the suffix. A digit or ']' there marks an
                    // option symbol.
                    if( pre.endsWith( put ) ) {
                        if( pre.length() > put.length() ) {
                            char pre1 = pre.charAt( pre.length() - 1 - put.length() );
                            if( ( Character.isDigit( pre1 ) ) || ( pre1 == ']' ) ) {
                                return false;
                            }
                        }
                    }

                    String call = OptionType.CALL.toString();
                    if( pre.endsWith( call ) ) {
                        if( pre.length() > call.length() ) {
                            char pre1 = pre.charAt( pre.length() - 1 - call.length() );
                            if( ( Character.isDigit( pre1 ) ) || ( pre1 == ']' ) ) {
                                return false;
                            }
                        }
                    }
                }
            } else if( dd ) {
                // several minus signs: a tuple is no spread
                if( ContractTuples.isTuple( formula ) ) {
                    return false;
                }
            }

            // For example, "A+B" gives true through found, and "A-B" gives true unless the
            // option-symbol checks above returned first. On exception the failure is reported and
            // false is returned.
            result = ( hasSign || found );
        } catch( Throwable t ) {
            ErrorReporter.report( t, ContractUtils.class, "Parser - determine if this is an arithmetical spread: " + formula );
        }

        return result;
    }

    /**
     * Same result as toSerialString, including null for a null instrument.
     */
    public static String serialize( FormulaInstrument fi ) {
        return toSerialString( fi );
    }

    /**
     * The cache is keyed by the source instrument through its equals and hashCode. Nothing in this
     * class ever removes entries.
     */
    private static Hashtable<FormulaInstrument, FormulaInstrument> cache = new Hashtable<FormulaInstrument, FormulaInstrument>();

    /**
     * True as soon as any non-null leg can be resolved by the factory. Null legs and an empty leg
     * list give false.
     */
    public static boolean containsDerived( FormulaInstrument fi ) {
        Contract contract;
        ContractFactory fac = ContractFactory.getInstance();
        ObjectListView items = fi.getOrderedLegs();

        for( int i = 0; i < items.size(); i++ ) {
            contract = ( Contract ) items.get( i );

            if( ( contract != null ) && fac.canResolve( contract ) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false if any resolvable leg of the FormulaInstrument is not tradable.
     */
    public static boolean allDerivedFlagged( FormulaInstrument fi ) {
        Contract contract;
        ContractFactory fac = ContractFactory.getInstance();
        ObjectListView items = fi.getOrderedLegs();

        for( int i = 0; i < items.size(); i++ ) {
            contract = ( Contract ) items.get( i );

            if( ( contract != null ) && fac.canResolve( contract ) && ( !fac.isTradable( contract ) ) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * The same instrument is returned when no leg is resolvable. Otherwise the result is cached,
     * so repeated calls for an equal instrument return the same instance.
     */
    public static FormulaInstrument toDerivedForm( FormulaInstrument fi ) {
        if( !containsDerived( fi ) ) {
            return fi;
        }

        FormulaInstrument res = cache.get( fi );
        if( res != null ) {
            return res;
        }

        Contract contract;
        Expression2 formula = new Expression2( fi.getFormula() );
        ObjectListView contracts = fi.getOrderedLegs();
        CVS.collections.ObjectList alts = new CVS.collections.ObjectList( contracts.size() );
        ContractFactory fac = ContractFactory.getInstance();

        for( int i = 0; i < contracts.size(); i++ ) {
            contract = ( Contract ) contracts.get( i );
            // Null legs are left out of the new leg list. A resolvable leg whose normalize returns
            // null is kept unchanged.
            if( contract != null ) {
                if( fac.canResolve( contract ) ) {
                    Contract derived = fac.normalize( contract );
                    if( derived != null ) {
                        // The expression variable is renamed by the leg's getName(), so the
                        // expression and the leg list change together.
                        formula.renameVariable( contract.getName(), derived.getName() );
                        contract = derived;
                    }
                }
                alts.add( contract );
            }
        }

        res = new FormulaInstrument( formula, alts );
        cache.put( fi, res );
        return res;
    }

    public static FormulaInstrument toUnderlyingForm( FormulaInstrument fi ) {
        // The instrument is returned as-is when containsDerived reports no resolvable leg. Only
        // otherwise is a new instance built.
        if( !containsDerived( fi ) ) {
            return fi;
        }

        Contract contract;
        Expression2 formula = new Expression2( fi.getFormula() );
        ObjectListView contracts = fi.getOrderedLegs();
        CVS.collections.ObjectList alts = new CVS.collections.ObjectList( contracts.size() );
        ContractFactory fac = ContractFactory.getInstance();

        for( int i = 0; i < contracts.size(); i++ ) {
            contract = ( Contract ) contracts.get( i );
            if( contract != null ) {
                if( fac.canResolve( contract ) ) {
                    Contract underlying = fac.canonicalize( contract );
                    if( underlying != null ) {
                        formula.renameVariable( contract.getName(), underlying.getName() );
                        contract = underlying;
                    }
                }
                alts.add( contract );
            }
        }

        return new FormulaInstrument( formula, alts );
    }

    /** 
     * Returns a new FormulaInstrument with its Contract Legs shifted as per the specified term.
     */
    public static FormulaInstrument shiftByTerm( FormulaInstrument fi, int term ) {
        Contract contract;
        Expression2 formula = new Expression2( fi.getFormula() );
        ObjectListView contracts = fi.getOrderedLegs();
        CVS.collections.ObjectList alts = new CVS.collections.ObjectList( contracts.size() );
        ContractFactory fac = ContractFactory.getInstance();

        for( int i = 0; i < contracts.size(); i++ ) {
            contract = ( Contract ) contracts.get( i );
            if( contract != null ) {
                Contract derived = fac.shift( contract, term );
                if( derived != null ) {
                    formula.renameVariable( contract.getName(), derived.getName() );
                    contract = derived;
                }

                alts.add( contract );
            }
        }

        return new FormulaInstrument( formula, alts );
    }

    /**
     * Determines if the FormulaInstrument contains an option leg.
     */
    public static boolean containsOption( FormulaInstrument fi ) {
        Contract contract;
        ContractFactory fac = ContractFactory.getInstance();
        ObjectListView items = fi.getOrderedLegs();

        for( int i = 0; i < items.size(); i++ ) {
            contract = ( Contract ) items.get( i );

            // A leg counts as an option here when the factory reports it as normalized.
            if( ( contract != null ) && fac.isNormalized( contract ) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * If the specified FormulaInstrument already contains an option leg, it will simply be returned as it is.
     * Otherwise a new FormulaInstrument is returned in which the resolvable legs are replaced
     * by their nearest expiry counterparts.
     * 
     * Note that a new Expression2 instance containing the renamed variables will be created in the new
     * FormulaInstrument instance. The old Expression2 instance will remain unmodified.
     */
    public static FormulaInstrument toSwappedForm( FormulaInstrument fi ) {
        // An instrument in which any leg is reported as normalized is returned unchanged.
        // Otherwise resolvable legs are swapped, and legs for which toNearestExpiry returns null
        // are kept.
        if( containsOption( fi ) ) {
            return fi;
        }

        Contract contract;
        Expression2 formula = new Expression2( fi.getFormula() );
        ObjectListView contracts = fi.getOrderedLegs();
        CVS.collections.ObjectList alts = new CVS.collections.ObjectList( contracts.size() );
        ContractFactory fac = ContractFactory.getInstance();

        for( int i = 0; i < contracts.size(); i++ ) {
            contract = ( Contract ) contracts.get( i );
            if( contract != null ) {
                if( fac.canResolve( contract ) ) {
                    Contract swapped = fac.toNearestExpiry( contract );
                    if( swapped != null ) {
                        formula.renameVariable( contract.getName(), swapped.getName() );
                        contract = swapped;
                    }
                }
                alts.add( contract );
            }
        }

        return new FormulaInstrument( formula, alts );
    }

    /**
     * Determines if the FormulaInstrument seems to contains any indexed components.
     */
    public static boolean containsIndexed( FormulaInstrument fi ) {
        Contract contract;
        ContractFactory fac = ContractFactory.getInstance();
        ObjectListView items = fi.getOrderedLegs();

        for( int i = 0; i < items.size(); i++ ) {
            contract = ( Contract ) items.get( i );

            if( ( contract != null ) && fac.isIndex( contract ) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * If the specified FormulaInstrument contains any indexed components this method will attempt to "convert" it and 
     * return a new legacy FormulaInstrument (one that does not contain any indexed components).
     * 
     * If the FormulaInstrument does not contain any indexed components, it will simply be returned as it is.
     * 
     * Note that a new Expression2 instance containing the renamed variables will be created in the new
     * FormulaInstrument instance. The old Expression2 instance will remain unmodified.
     */
    public static FormulaInstrument toLegacyForm( FormulaInstrument fi ) {
        // Only index legs are converted. Other legs, and index legs for which toBaseContract
        // returns null, stay as they are.
        if( !containsIndexed( fi ) ) {
            return fi;
        }

        Contract contract;
        Expression2 formula = new Expression2( fi.getFormula() );
        ObjectListView contracts = fi.getOrderedLegs();
        CVS.collections.ObjectList alts = new CVS.collections.ObjectList( contracts.size() );
        ContractFactory fac = ContractFactory.getInstance();

        for( int i = 0; i < contracts.size(); i++ ) {
            contract = ( Contract ) contracts.get( i );
            if( contract != null ) {
                if( fac.isIndex( contract ) ) {
                    Contract legacy = fac.toBaseContract( contract );
                    if( legacy != null ) {
                        formula.renameVariable( contract.getName(), legacy.getName() );
                        contract = legacy;
                    }
                }
                alts.add( contract );
            }
        }

        return new FormulaInstrument( formula, alts );
    }

    /**
     * Compares two FormulaInstrument objects. Besides plain equality, they are considered equal
     * when their formula strings for mode 0 match.
     */
    public static boolean equalsIgnoringSession( FormulaInstrument fi1, FormulaInstrument fi2 ) {
        try {
            if( fi1 == fi2 ) {
                return true;
            }

            if( ( fi1 == null ) || ( fi2 == null ) ) {
                return false;
            }

            // The cheap checks run first. The mode-0 string comparison runs only when plain
            // equality fails.
            if( fi1.equals( fi2 ) ) {
                return true;
            }

            String str1 = toGuiSideStr( fi1, ( byte ) 0 );
            String str2 = toGuiSideStr( fi2, ( byte ) 0 );

            // If either string can't be built, the two instruments are treated as different, not
            // equal.
            if( ( str1 == null ) || ( str2 == null ) ) {
                return false;
            }

            return str1.equals( str2 );
        } catch( Throwable t ) {
            ErrorReporter.report( t, ContractUtils.class, "equals ignoring session" );
        }

        return false;
    }

    /**
     * Returns the formula string of fi with the contract identifiers adjusted to the given mode.
     *
     * @param mode - the mode the contracts are adjusted to
     */
    private static String toGuiSideStr( FormulaInstrument fi, byte mode ) {
        try {
            Contract contract;
            // Shortcut to avoid the resolution below:
            boolean ok = true;
            ObjectListView items = fi.getOrderedLegs();
            for( int i = 0; i < items.size(); i++ ) {
                contract = ( Contract ) items.get( i );
                Security ins = ( contract == null ) ? null : contract.getInstrument();
                if( ( ins != null ) && ( ins.getPrecision() != mode ) ) {
                    ok = false;
                    break;
                }
            }

            if( ok ) {
                return fi.getFormula();
            }

            // Mode adjusting code
            Expression2 formula = new Expression2( fi.getFormula() );
            ContractFactory fac = ContractFactory.getInstance();
            for( int i = 0; i < items.size(); i++ ) {
                contract = ( Contract ) items.get( i );
                if( contract != null ) {
                    // A leg for which applyMode returns null or an equal contract keeps its
                    // variable name.
                    Contract rc = fac.applyMode( contract, mode );
                    if( ( rc != null ) && ( !rc.equals( contract ) ) ) {
                        formula.renameVariable( contract.getName(), rc.getName() );
                        contract = rc;
                    }
                }
            }

            return formula.getCanonicalForm();
        } catch( Throwable t ) {
            ErrorReporter.report( t, ContractUtils.class, "toGUISideStr" );
        }

        return null;
    }

    /**
     * Note that a new Expression2 instance containing the renamed variables will be created for this new
     * FormulaInstrument instance. The old Expression2 instance will remain unmodified.
     */
    public static FormulaInstrument deriveContract( FormulaInstrument fi, byte mode ) {
        try {
            CVS.collections.ObjectList alts;
            Contract contract;
            // Shortcut to avoid the parsing done below:
            boolean ok = true;
            ObjectListView items = fi.getOrderedLegs();
            for( int i = 0; i < items.size(); i++ ) {
                contract = ( Contract ) items.get( i );
                Security ins = ( contract == null ) ? null : contract.getInstrument();
                if( ( ins != null ) && ( ins.getPrecision() != mode ) ) {
                    ok = false;
                    break;
                }
            }

            if( ok ) {
                return fi;
            }

            // Mode adjusting code
            Expression2 formula = new Expression2( fi.getFormula() );
            alts = new CVS.collections.ObjectList( items.size() );
            ContractFactory fac = ContractFactory.getInstance();
            // Null legs are dropped from the new leg list. Any exception is reported and gives
            // null.
            for( int i = 0; i < items.size(); i++ ) {
                contract = ( Contract ) items.get( i );
                if( contract != null ) {
                    Contract rc = fac.applyMode( contract, mode );
                    if( ( rc != null ) && ( !rc.equals( contract ) ) ) {
                        formula.renameVariable( contract.getName(), rc.getName() );
                        contract = rc;
                    }
                    alts.add( contract );
                }
            }

            FormulaInstrument newFI = new FormulaInstrument( formula, alts );
            alts.release();
            alts = null;
            return newFI;
        } catch( Throwable t ) {
            ErrorReporter.report( t, ContractUtils.class, "deriveContract" );
        }

        return null;
    }

    /**
     * This method will remap contract components in the specified FormulaInstrument and return a new
     * FormulaInstrument instance with contracts replaced according to the Hashtable supplied in the method parameter.
     * @param fi FormulaInstrument in which contract component remapping needs to be performed
     * @param contractsToReplaceTable This parameters needs to be an instance of type java.util.Hashtable that
     * has the key as the original Contract instance to be replaced and the value as the Contract instance to replace with.
     *
     * Note that a new Expression2 instance containing the renamed variables will be created in the new
     * FormulaInstrument instance. The old Expression2 instance will remain unmodified.
     */
    @SuppressWarnings("unchecked")
    public static FormulaInstrument remap( FormulaInstrument fi, Hashtable contractsToReplaceTable ) {
        if( fi == null ) {
            return null;
        }

        FormulaInstrument newFI = null;
        // The expression is built from the serial string rather than getFormula(), so the remapped
        // formula starts from the serial form.
        Expression2 formula = new Expression2( ContractUtils.toSerialString( fi ) );
        ObjectListView items = fi.getOrderedLegs();
        CVS.collections.ObjectList alts = new CVS.collections.ObjectList( items.size() );
        Contract newContract;
        Contract currentContract;

        for( int i = 0; i < items.size(); i++ ) {
            currentContract = ( Contract ) items.get( i );
            // Lookup uses Contract equals and hashCode. With a null table every leg is kept, but a
            // new instance is still returned. Hashtable.get throws on a null key, so a null leg
            // with a non-null table ends the call with NullPointerException.
            newContract = ( contractsToReplaceTable == null ) ? null : ( Contract ) contractsToReplaceTable.get( currentContract );

            if( newContract != null ) {
                // Need to update the formula variable to represent the new contract name.
                formula.renameVariable( currentContract.getName(), newContract.getName() );
            }

            // Unlike the other conversions, legs are never dropped here. The leg count always
            // equals the source leg count.
            alts.add( ( newContract == null ) ? currentContract : newContract );
        }

        newFI = new FormulaInstrument( formula, alts );
        alts.release(); alts = null;
        return newFI;
    }

    /**
     * Note that a new Expression2 instance containing the renamed variables will be created for this new
     * FormulaInstrument instance. The old Expression2 instance will remain unmodified.
     */
    public static FormulaInstrument toStandardForm( FormulaInstrument fi ) {
        CVS.collections.ObjectList alts;
        Contract contract;

        ContractFactory factory = ContractFactory.getInstance();
        boolean ok = true;
        ObjectListView items = fi.getOrderedLegs();
        // The instrument is returned unchanged when every non-null leg is already an index leg,
        // and also when it has no legs.
        for( int i = 0; i < items.size(); i++ ) {
            contract = ( Contract ) items.get( i );
            if( ( contract != null ) && !factory.isIndex( contract ) ) {
                ok = false;
                break;
            }
        }
        if( ok ) {
            return fi;
        }

        Expression2 formula = new Expression2( fi.getFormula() );
        alts = new CVS.collections.ObjectList( items.size() );
        ContractFactory fac = ContractFactory.getInstance();
        for( int i = 0; i < items.size(); i++ ) {
            contract = ( Contract ) items.get( i );
            if( contract != null ) {
                // Only non-index legs are converted. A null result from toStandard keeps the leg.
                if( !fac.isIndex( contract ) ) {
                    Contract rc = fac.toStandard( contract );
                    if( rc != null ) {
                        formula.renameVariable( contract.getName(), rc.getName() );
                        contract = rc;
                    }
                }
                alts.add( contract );
            }
        }

        return new FormulaInstrument( formula, alts );
    }

    /**
     * True only when at least one leg is rolling and no non-rolling leg is an index. Other legs
     * don't matter, and an empty leg list gives false.
     */
    public static boolean hasOnlyOptional( FormulaInstrument fi ) {
        Contract contract;
        boolean contained = false;
        ContractFactory fac = ContractFactory.getInstance();

        ObjectListView items = fi.getOrderedLegs();

        for( int i = 0; i < items.size(); i++ ) {
            contract = ( Contract ) items.get( i );

            if( contract != null ) {
                // Rolling contracts count as optional.
                if( fac.isRolling( contract ) ) {
                    contained = true;
                } else {
                    if( fac.isIndex( contract ) ) {
                        return false;
                    }
                }
            }
        }

        return contained;
    }

}
