package CVS.connection.auth;

import CVS.connection.ProxySettings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * A socket connected to the given address through the current SOCKS proxy (SocksAuth), or, when
 * none was applied, through the saved proxy settings.
 */
public class SocksSocket extends Socket {

	public SocksSocket( InetAddress address, int port ) throws IOException {
		super( proxy() );
		connect( new InetSocketAddress( address, port ) );
	}

	public SocksSocket( String host, int port ) throws IOException {
		super( proxy() );
		connect( new InetSocketAddress( host, port ) );
	}

	private static Proxy proxy() throws IOException {
		SocksAuth auth = SocksAuth.getCurrent();
		if( auth == null ) {
			ProxySettings settings = ProxySettings.load();
			if( settings == null || settings.getHost() == null )
				throw new IOException( "No SOCKS proxy is set" );
			auth = new SocksAuth( settings.getHost(), settings.getPort(), settings.getUserName(), settings.getPassword() );
			SocksAuth.apply( auth );
		}
		return new Proxy( Proxy.Type.SOCKS, new InetSocketAddress( auth.getHost(), auth.getPort() ) );
	}
}
