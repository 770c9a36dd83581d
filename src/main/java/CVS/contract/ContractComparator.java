package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * Sorting functionality for Contract instances.
 */

public class ContractComparator
    implements ObjectComparator {
    
    //Compare 2 objects. A missing Contract is considered to be greater than any non-missing Contract.
    public int compareContracts( Contract contract1, Contract contract2 ) {    
        // On exception the failure is reported and the value computed so far is returned, which is
        // 0 when nothing was decided yet.
        int result = 0;
        try {      
            //If both the contracts are missing
            if( ( contract1 == null ) && ( contract2 == null ) ) {
                result = 0;
            }    
            //If Contract1 is missing, it sorts after Contract2
            else if( contract1 == null ) {
                // Missing contracts sort after all present ones.
                result = 1;
            }
            //If Contract2 is missing, Contract1 sorts first
            else if( contract2 == null ) {
                result = -1;
            } else {
                ContractFactory factory = ContractFactory.getInstance();
                
                boolean contract1Strategy = factory.isStrategy( contract1 );
                boolean contract2Strategy = factory.isStrategy( contract2 );
                
                // If both are Strategy objects,compare on per leg basis
                if( contract1Strategy && contract2Strategy ) {
                    Strategy strategy1 = factory.asStrategy( contract1 );
                    Strategy strategy2 = factory.asStrategy( contract2 );
                    
                    ObjectListView legs1 = strategy1.getLegs();
                    ObjectListView legs2= strategy2.getLegs();
                    
                    // Legs are compared pairwise and the first difference decides. If the shared
                    // legs are all equal, fewer legs sort first: 2 legs against 3 gives 2 - 3 =
                    // -1.
                    for( int i = 0; ( i < legs1.size() ) && ( i < legs2.size() ); i++ ) {
                        result = compareContracts( ( Contract )legs1.get( i ), ( Contract )legs2.get( i ) );
                        if( result != 0 ) {
                            break;
                        }
                    } 
                    
                    if( result == 0 ) {
                        result = legs1.size() - legs2.size();
                    }
                }
                //If contract1 is a strategy and 2 is base contract, get 1st leg of contract1 and compare
                else if( contract1Strategy ) {
                    Strategy strategy1 = factory.asStrategy( contract1 );
                    ObjectListView  legs = strategy1.getLegs();
                    
                    // A strategy is compared by its first leg only. On a tie it sorts after the
                    // plain contract.
                    result = compareContracts( ( Contract ) legs.first(), contract2 );
                    if( result == 0 ) {
                        result = 1;
                    }
                }
                //If contract2 is a strategy and 1 is base contract, get 1st leg of contract2 and compare
                else if( contract2Strategy ) {
                    Strategy strategy2 = factory.asStrategy( contract2 );
                    ObjectListView  legs = strategy2.getLegs();
                    
                    // On a tie the plain contract sorts before the strategy, which mirrors the
                    // case above.
                    result = compareContracts( contract1, ( Contract ) legs.first() );
                    if( result == 0 ) {
                        result = -1;
                    }
                }
                
                // Neither is a strategy
                else {
                    //compare descriptor names
                    int compareVal = compareDescriptors( contract1.getInstrument(), contract2.getInstrument() );
                    
                    if( compareVal != 0 ) {
                        //Sort instruments by their sort names
                        result = compareVal;
                    } else {   
                        //Compare contracts on YearCode values
                        compareVal = compareLevels( contract1.getSettings(), contract2.getSettings() );
                        
                        if( compareVal != 0 ) {
                            result = compareVal;
                        } else {
                            //Compare contracts on FutureMonthCode values
                            compareVal = compareRanks( contract1.getPricing(), contract2.getPricing() );
                            
                            if( compareVal != 0 ) {
                                result = compareVal;
                            } else {
                               
                                // If only 1 of the contracts is a spread, then the spread contract comes first
                                boolean isSpread1 = factory.isSpread( contract1 );
                                boolean isSpread2 = factory.isSpread( contract2 );
                                
                                if( isSpread1 && isSpread2 ) {
                                    String id1 = contract1.toString();
                                    String id2 = contract2.toString();
                                    //Sort Spreads lexicographically
                                    result = id1.compareTo( id2 );
                                } else if( isSpread1 ) {
                                    result = -1;
                                } else if( isSpread2 ) {
                                    result = 1;
                                }                                
                                //Neither is a spread
                                else {
                                    
                                    boolean isOption1 = factory.isOption( contract1 );
                                    boolean isOption2 = factory.isOption( contract2 );
    
                                     //If both are Option contracts, compare them based on their timestamps
                                    if( isOption1 && isOption2 ) {
                                       ContractDetails optionContract1 = factory.asOption( contract1 );
                                       ContractDetails optionContract2 = factory.asOption( contract2 );
                                        //sort by timestamp
                                        long exp1 = optionContract1.getTimestamp();
                                        long exp2 = optionContract2.getTimestamp();
                                        
                                        // Options with equal timestamps fall back to toString
                                        // order, so equal-looking options still get a definite
                                        // order.
                                        if( exp1 == exp2 ) {
                                            result = ( contract1.toString() ).compareTo( contract2.toString() );
                                        } else if( exp1 < exp2 ) {
                                            result = -1;
                                        } else {
                                            result = 1;
                                        }                                         
                                    }
                                    //Options have higher precedence than non-options
                                    else if( isOption1 ) {
                                        result = -1;
                                    }
                                    //If contract1 is non-option and 2 is option, contract2 comes first 
                                    else if( isOption2 ) {
                                        result = 1;
                                    }
                                    //If both are non option contracts, compare on contract name
                                    else { 
                                        // Two plain non-option contracts are ordered by getName(),
                                        // which is case-sensitive String order.
                                        result =  contract1.getName().compareTo( contract2.getName() );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch( Throwable t ) {
            ErrorReporter.report( t, getClass(), "Contract Lookup - Strategies Selector - compare contracts" );
        }
        
        return result; 
    }   
    
    private int compareDescriptors( Security ins1, Security ins2 ) {    
        if( ins1 == ins2 ) {
            return 0;
        }
        
        return ( ins1.getSortName() ).compareTo( ins2.getSortName() );
    
    }
        
    //Compare instruments based on YearCode values
    private int compareLevels( YearCode settings1, YearCode settings2 ) {         
        // Unlike missing contracts, a missing year sorts first.
        if( ( settings1 == null ) && ( settings2 == null ) ) {
            return 0;
        }
        //If yearCode of 1 is null, 1 comes 1st
        else if( settings1 == null ) {
            return -1;
        }
        //If yearCode of 2 is null, 2 comes 1st
        else if( settings2 == null ) {
            return 1;
        }                       
        
        int year1 = settings1.getYear();
        int year2 = settings2.getYear();
        
        // Explicit comparison returns only -1, 0 or 1, with no subtraction that could overflow.
        if( year1 == year2 ) {
            return 0;
        }
        else if( year1 < year2 ) {
            return -1;
        } else {
            return 1;
        }     
        
    }
    
    //Compare instruments based on Future month values
    private int compareRanks( FutureMonthCode pricing1, FutureMonthCode pricing2 ) {
        // A missing month sorts first, the same as a missing year.
        if( ( pricing1 == null ) && ( pricing2 == null ) ) {
            return 0;
        }
        //If Futurecode of 1 is null, 1 comes 1st
        else if( pricing1 == null ) {
            return -1;
        }
        //If Futurecode of 2 is null, 2 comes 1st
        else if( pricing2 == null ) {
            return 1;
        }                       
        
        int month1 = pricing1.getMonthNumber();
        int month2 = pricing2.getMonthNumber();
        
        if( month1 == month2 ) {
            return 0;
        }
        else if( month1 < month2 ) {
            return -1;
        } else {
            return 1;
        }     
    }  
    
    @Override
    public int compare( Object obj1, Object obj2 ) {
        // The casts are outside compareContracts' try, so a non-Contract argument throws
        // ClassCastException to the caller.
        return compareContracts( ( Contract ) obj1, ( Contract ) obj2 ) ;
    }
}
