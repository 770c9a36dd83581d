package CVS.connection.auth;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * The SOCKS proxy that server connections go through: host, port and an optional user name and
 * password, parsed from "host:port[:user[:password]]". apply() makes it the current proxy and
 * answers the proxy's SOCKS5 authentication with its user name and password.
 */
public class SocksAuth {

	private static volatile SocksAuth current;

	private final String host;
	private final int port;
	private final String userName;
	private final String password;

	public SocksAuth( String host, int port, String userName, String password ) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	/** A missing port is the SOCKS default 1080; the password may itself hold ':'. */
	public static SocksAuth parse( String info ) {
		String[] parts = info.split( ":", 4 );
		if( parts[ 0 ].isEmpty() ) throw new IllegalArgumentException( "no SOCKS proxy host: " + info );
		int port = parts.length > 1 ? Integer.parseInt( parts[ 1 ].trim() ) : 1080;
		String user = parts.length > 2 ? parts[ 2 ] : null;
		String password = parts.length > 3 ? parts[ 3 ] : null;
		return new SocksAuth( parts[ 0 ], port, user, password );
	}

	public static synchronized void apply( SocksAuth auth ) {
		current = auth;
		if( auth != null && auth.userName != null )
			Authenticator.setDefault( new SocksAuthenticator( Authenticator.getDefault() ) );
	}

	public static SocksAuth getCurrent() {
		return current;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** Answers SOCKS5 requests of the current proxy and passes any other request on. */
	private static class SocksAuthenticator extends Authenticator {

		private final Authenticator previous;

		SocksAuthenticator( Authenticator previous ) {
			this.previous = ( previous instanceof SocksAuthenticator ) ? ( (SocksAuthenticator) previous ).previous : previous;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			SocksAuth auth = current;
			if( auth != null && auth.userName != null && "SOCKS5".equals( getRequestingProtocol() )
					&& auth.host.equalsIgnoreCase( getRequestingHost() ) && auth.port == getRequestingPort() ) {
				String pwd = auth.password == null ? "" : auth.password;
				return new PasswordAuthentication( auth.userName, pwd.toCharArray() );
			}
			if( previous == null ) return null;
			return previous.requestPasswordAuthenticationInstance( getRequestingHost(), getRequestingSite(),
					getRequestingPort(), getRequestingProtocol(), getRequestingPrompt(), getRequestingScheme(),
					getRequestingURL(), getRequestorType() );
		}
	}
}
