/*
 * Combines hashes as 37 times the running seed plus the next value. hashObject adds 0 for null and
 * hashCode for a non-array, and folds arrays in element by element, recursing into nested ones.
 */
package CVS.order.columns;

import CVS.util.ConsoleLogger;

import java.lang.reflect.Array;

public final class HashCodeUtil {

	  public static int hashInt( int aSeed , int aInt ) {
		  ConsoleLogger.println("int...");
	    return scaleHash(aSeed) + aInt;
	  }

	 
	  public static int hashObject( int aSeed , Object a ) {
	    int result = aSeed;
	    if ( a == null) {
	      result = hashInt(  result, 0 );
	    }
	    else if ( ! isArray(a) ) {
	      result = hashInt( result, a.hashCode());
	    }
	    else {
	      int length = Array.getLength(a);
	      for ( int idx = 0; idx < length; ++idx ) {
	    	  Object item = Array.get(a, idx);
	       
	        // Seed 1 with the Integer array {2, 3}: 37*1+2 = 39, then 37*39+3 = 1446; an empty
	        // array leaves the seed unchanged.
	        result  = hashObject( result, item );
	      }
	    }
	    return result;
	  }

	 
	  private static int scaleHash(int hash) {
	    return 37 * hash;
	  }
	  
	  private static boolean isArray(Object a){
		  Class c=a.getClass();
		return c.isArray();
		  
	  }
	}
