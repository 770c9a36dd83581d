/*
 * Carries one host's certificate question to the controller: when run, it asks the user through
 * the controller and stores the returned Boolean in the controller's hostVerdicts table under that
 * host.
 */
package CVS.connection;

import CVS.remote.certificates.ValidationResult;
import CVS.util.RunnableTask;

class AskUserTask extends RunnableTask {
	
	final String host;
	
	final ValidationResult validationResult;
	
	final InvalidCertificateController controller;
	
	AskUserTask( InvalidCertificateController c, String host, ValidationResult r ) {
		super();
		this.host = host;
		this.validationResult = r;
		this.controller = c;
	}

	@Override
	protected void execute() {
		Boolean verdict = controller.askUser( host, validationResult );
		controller.hostVerdicts.put( host, verdict );
	}
	
}
