/*
 * Wraps a SecurityRecord as a derivative contract by handing it to Instrument2; only this package
 * can construct one.
 */
package CVS.derivatives2;

import CVS.contract.Instrument2;
import CVS.contract.SecurityRecord;

public class Contract extends Instrument2{

	//--------------------------------------------------------------------------------

	Contract( SecurityRecord record ){
		super( record );
	}

	//--------------------------------------------------------------------------------

}
