/*
 * Decides per host whether a connection may proceed when its certificate failed validation.
 * recordResult stores each outcome in acceptedHosts and, for failures, settles a verdict in
 * hostVerdicts from the default, an earlier verdict, or a dialog answer that an AskUserTask writes
 * back. isConnectionAllowed then reads both tables. The default accepts only in console or servlet
 * products, and those products also never show the dialog. The public methods are synchronized and
 * catch every Throwable, falling back to the default.
 */
package CVS.connection;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.ComponentsV2.WindowScope;
import CVS.remote.certificates.ValidationResult;
import CVS.remote.certificates.ValidationStatus;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.LogManager;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Decides whether or not a connection to a server 
 * with an invalid certificate should be initiated. 
  */
public class InvalidCertificateController {
	
	/**
	 * Host to Boolean: true when the last recorded result was SUCCESSFUL, false when it was FAILED
	 * or null; other statuses add no entry.
	 */
	private Hashtable acceptedHosts;
	
	/**
	 * Host to Boolean verdict for a failed certificate; it is package-visible so AskUserTask can
	 * store the user's answer.
	 */
	Hashtable hostVerdicts;  
	
	/**
	 * Hosts whose verdict came from the dialog; this set only changes the log wording for repeated
	 * failures.
	 */
	private HashSet userDecidedHosts;
		
	private boolean defaultAccept; 
	
	private boolean userMayDecide;
	
	private LogManager logger;
	
	private int connectionId;
	
	public InvalidCertificateController( LogManager logger, int connectionId ) {
		this.logger = logger;
		this.connectionId = connectionId;
		initialize();
	}
	
	/**
	 * After clearing, the next failed certificate for any host is decided afresh, so the user may
	 * be asked again.
	 */
	public synchronized void reset() {
		log( "Reset controller state. All user confirmations are cleared." );
		if( acceptedHosts != null ) acceptedHosts.clear();
		if( hostVerdicts != null ) hostVerdicts.clear();
		if( userDecidedHosts != null ) userDecidedHosts.clear();
	}
	
	private void initialize() {
		try {
			acceptedHosts = new Hashtable( 1 );
			hostVerdicts = new Hashtable( 1 );
			userDecidedHosts = new HashSet( 1 );
			defaultAccept = ProductConfig.isConsoleOrServlet();
			log( "The default value for invalid certificates is: " + defaultAccept + " (true=accept | false=reject)" );
			
			userMayDecide = true;
			if( ProductConfig.isConsoleOrServlet() ) userMayDecide = false;
			if( userMayDecide ) {
				log( "The user is allowed to decide for invalid certificate" );
			} else {
				log( "The user is not allowed to decide for invalid certificates" );				
			}
			
		} catch( Throwable e ) {
			ErrorReporter.report( e, getClass() );
		}
	}
	
	/**
	 * A null host is ignored; allowAsk false means no dialog can be shown during this call.
	 */
	public synchronized void recordResult( String host, ValidationResult result, boolean allowAsk ) {		
		if( host == null ) return;
		try {
			if( result == null ) {
				log( "For host: " + host + " The certificate validation result is null. This will be threaded as an invalid certificate and the default value will be used: " + defaultAccept );
				// A null result counts as a failure but, unlike a FAILED status, overwrites any
				// earlier verdict with the default.
				hostVerdicts.put( host, defaultAccept );
				acceptedHosts.put( host, false );
			} else {
				if( result.getStatus() == ValidationStatus.FAILED ) {
					handleInvalidCertificate( host, result, allowAsk );
					// acceptedHosts is written after handling, so handleInvalidCertificate can
					// still see whether the host had an entry from an earlier result.
					acceptedHosts.put( host, false );
				} else if( result.getStatus() == ValidationStatus.SUCCESSFUL ) {
					// A success leaves any earlier verdict in place, and isConnectionAllowed
					// ignores that verdict while the host stays true.
					acceptedHosts.put( host, true );
				}
				log( result.toString() );
			}
		} catch( Throwable e ) {
			ErrorReporter.report( e, getClass() );
		}
	}
	
	/**
	 * Order of checks: accepted true allows; false with a verdict returns the verdict; no entry,
	 * or false without a verdict, returns the default. E.g. with default false, a host whose
	 * FAILED certificate the user approved returns true.
	 */
	public synchronized boolean isConnectionAllowed( String host ) {
		try {
			if( host == null ) {
				log( "isConnectionAllowed - Null host name. Refusing connection" );
				return false;
			}
			if( acceptedHosts.containsKey( host ) ) {
				if( ((Boolean)acceptedHosts.get( host )).booleanValue() ) {
					log( "isConnectionAllowed - Valid certificate. Accept connection for host: " + host );
					return true;
				} else {
					if( hostVerdicts.containsKey( host ) ) {
						if( ((Boolean)hostVerdicts.get( host )).booleanValue() ) {
							log( "isConnectionAllowed - Accept connection to host: " + host + " with invalid certificate" );
							return true;
						} else {
							log( "isConnectionAllowed - Refuse connection to host: " + host + " with invalid certificate" );
							return false;
						}
					}
				}
			}
			log( "isConnectionAllowed - Returning the default value: " + defaultAccept + " for host: " + host );
			return defaultAccept;
		} catch( Throwable e ) {
			ErrorReporter.report( e, getClass() );
			log( "isConnectionAllowed - Exception occurred. Returning the default value: " + defaultAccept + " for host: " + host );
			return defaultAccept;
		}
	}

	private void handleInvalidCertificate( String host, ValidationResult result, boolean allowAsk ) {
		try {
			// Only the first failure for a host picks a verdict; later failures just log what is
			// already stored.
			if( !hostVerdicts.containsKey( host ) ) {
				// An entry here can only come from an earlier result, because the current call's
				// acceptedHosts entry is written after this method returns.
				if( acceptedHosts.containsKey( host ) ) {
					// a connection to this host is already validated
					log( "Invalid certificate for host: " + host + " A connection to this host was already established so the default value will be used: " + defaultAccept );
					hostVerdicts.put( host, defaultAccept );
				} else {
					// a connection to this host is new from the certificate's point of view
					if( !allowAsk ) {
						// connection while reconnecting can't be approved by the user, force default value
						log( "Invalid certificate for host: " + host + " This is a reconnection and the user now is not allowed to ask so the default value will be used: " + defaultAccept );
						hostVerdicts.put( host, defaultAccept );
					} else { 
						// allow user to decide but if not possible return default value
						if( !userMayDecide ) {
							log( "Invalid certificate for host: " + host + " The user is not allowed to decide so the default value will be used: " + defaultAccept );
							hostVerdicts.put( host, defaultAccept );
						} else {
							// ask the user
							log( "Asking the user for accepting the invalid certificate for host: " + host );
							// The task calls askUser and itself stores the answer in hostVerdicts,
							// so no verdict is written on this line.
							SwingUtils.invokeAndWait( new AskUserTask( this, host, result ) );
						}
					}
				}
			} else {
				// already decision by the user or the value set by default
				if( userDecidedHosts.contains( host ) ) {
					log( "Invalid certificate for host: " + host + " the user already decided for this host: " + hostVerdicts.get( host ) );
				} else {
					log( "Invalid certificate for host: " + host + " The default value already has benn set: "  + hostVerdicts.get( host ) );
				}
			}
		} catch( Throwable e ) {
			ErrorReporter.report( e, getClass() );
			if( host != null ) {
				// On any exception the default becomes the verdict, replacing whatever was stored.
				hostVerdicts.put( host, defaultAccept );
				log( "Invalid certificate for host: " + host + " An exception has occurred. the default value will be set: " + defaultAccept );
			}
		}
	}
	
	/**
	 * A SUCCESSFUL result returns true with no dialog. Otherwise it fills the
	 * id_invalid_cert_question message with the host and the error reasons, shows the dialog over
	 * the active window and reads isConfirmed. Only a completed dialog adds the host to
	 * userDecidedHosts; on an exception the default is returned and the host is not added.
	 */
	final Boolean askUser( String host, ValidationResult result ) {		
		try {
			if( result.getStatus() == ValidationStatus.SUCCESSFUL ) return true;
			
			HashMap attrs = new HashMap( 2 );
			attrs.put( "hostname", host );
			attrs.put( "reasons", result.describeErrors() );
			
			String question = Messages.getMessage( "General", "id_invalid_cert_question", attrs );
			String title = Messages.getMessage( "General", "id_invalid_certificate" );
			
			Component w = CVSApplication.getInstance().getActiveWindow2();
			
			CertificateDialog dialog = new CertificateDialog( question );
			dialog.showRelativeTitled( WindowScope.SCREEN, w, title, true );
			
			boolean accept = dialog.isConfirmed();
			if( accept ) {
				log( "User action - Invalid certificate was approved by the user for host: " + host );
			} else {
				log( "User action - Invalid certificate was rejected by the user for host: " + host );
			}
			userDecidedHosts.add( host );
			return accept;
			
		} catch( Throwable e ) {
			ErrorReporter.report( e, getClass() );
			log( "Exception occurred when asking the user for confirmation" + " host: " + host + " The default value will be used: " + defaultAccept );
			return defaultAccept;
		}		
	}

	private void log( String entry ) {
		// Each entry is tagged with the connection id and goes to the events log; with no logger
		// nothing is written.
		if( logger != null ) logger.log( "events", "CVSServerConnection[" + connectionId + "] - InvalidCertificateController: " + entry );
	}
	
}
