/*
 * Holds a contract-typed parameter whose value is read from the "value" attribute of an XML node.
 */
package parameter;

import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.a.data.ContractData;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class ContractParameter extends Param2 {

	public ContractParameter( String name ) {
		super( name,InputType.CONTRACT );
	}

	@Override
	public void loadXml( XmlNode node ) {
		try {
			// A missing attribute leaves the current value unchanged; failures while building the
			// contract data are reported, not thrown.
			String value = node.getAttribute( "value" );
			if( value != null ) setValue( new ContractData( value ) );
		}
		catch( Throwable e ){ ErrorReporter.report( e,getClass(),"ALGO - load contract parameter from xml"); }
	}

}
