/*
 * Probes the host of one URL step by step and records each finding as an entry in a shared
 * ConnectionReport. check resolves the host, then its IP address, then opens a TLS socket on port
 * 443 to read the peer certificate chain, and finally validates that chain for the host. It stops
 * at the first step that yields null. Each step catches its own failures, reports them and adds an
 * exc entry with the exception message, so failures inside the steps show up as entries rather
 * than exceptions, along with a none or invalid marker under the step's own key.
 */
package CVS.test;

import CVS.LifecycleObject;
import CVS.connection.SslSocketFactoryHolder;
import CVS.remote.certificates.CertificateValidator;
import CVS.remote.certificates.ValidationError;
import CVS.remote.certificates.ValidationResult;
import CVS.remote.certificates.ValidationStatus;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.collections.ObjectListView;

import java.net.InetAddress;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

public class CertificateChecker extends LifecycleObject
{
	private URL url;
	private ConnectionReport report;

	public CertificateChecker(URL url, ConnectionReport report)
	{
		this.url = url;
		this.report = report;
	}

	@Override
	public void release()
	{
		if(isReleased())
			return;
		super.release();
	}

	private String detailHost(ConnectionReport report, URL url)
	{
		String host = null;

		try
		{
			host = url.getHost();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AUTH - detail host");
			report.addEntry("exc", t.getLocalizedMessage());
		}

		if(host == null)
			report.addEntry("host", "none");
		else
			report.addEntry("host", host);

		return host;
	}

	private String detailIp(ConnectionReport report, String host)
	{
		String ip = null;

		try
		{
			ip = InetAddress.getByName(host).getHostAddress();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AUTH - detail ip");
			report.addEntry("exc", t.getLocalizedMessage());
		}

		if(ip == null)
			report.addEntry("ip", "none");
		else
			report.addEntry("ip", ip);

		return ip;
	}

	private X509Certificate[] fetchCertificates(ConnectionReport report, String host)
	{
		X509Certificate[] certs = null;
		SSLSocket socket = null;

		try
		{
			// The socket factory comes from SslSocketFactoryHolder rather than the platform
			// default; startHandshake is called explicitly so the session holds the peer chain
			// before it is read.
			socket = (SSLSocket) SslSocketFactoryHolder.getInstance().getSocketFactory().createSocket(host, 443);
			socket.addHandshakeCompletedListener(new HandshakeListener(this));
			socket.startHandshake();
			certs = (X509Certificate[]) socket.getSession().getPeerCertificates();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AUTH - fetch certificates");
			report.addEntry("exc", t.getLocalizedMessage());
		}
		finally
		{
			// Closing happens whether or not the handshake succeeded; a close failure is only
			// reported and does not discard certificates already read.
			if(socket != null)
			{
				try
				{
					socket.close();
				}
				catch(Throwable t)
				{
					ErrorReporter.report(t, getClass(), "AUTH - close socket");
				}
			}
		}

		if(certs == null)
			report.addEntry("ssl", "invalid");

		return certs;
	}

	private void detailCertificate(ConnectionReport report, X509Certificate[] certs, String host)
	{
		ValidationResult result = null;

		try
		{
			// If validate itself throws, result stays null and the entry written below becomes
			// none instead of valid or invalid.
			result = CertificateValidator.validate(certs, host);
			if(result.getStatus() == ValidationStatus.SUCCESSFUL)
			{
				report.addEntry("certificate", "valid");
			}
			else
			{
				report.addEntry("certificate", "invalid");

				StringBuilder sb = StringBuilderPool.borrow();
				ObjectListView errors = result.getErrors();
				// All validation errors are joined into one reason entry, so two errors A and B
				// give reason=A; B.
				for(int i=0; i<errors.size(); i++)
				{
					if(i > 0) sb.append("; ");
					sb.append((ValidationError) errors.get(i));
				}
				report.addEntry("reason", sb.toString());
				StringBuilderPool.recycle(sb);
			}

		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AUTH - detail certificate");
			report.addEntry("exc", t.getLocalizedMessage());
		}

		if(result == null)
			report.addEntry("certificate", "none");
	}

	public void check()
	{
		// URL
		if(url == null)
		{
			// A missing URL is recorded and ends the check before any lookup or network access.
			report.addEntry("url", "none");
			return;
		}

		// Host
		String host = detailHost(report, url);
		if(host == null)
			return;

		// IP
		String ip = detailIp(report, host);
		if(ip == null)
			return;

		// Certificates
		X509Certificate[] certificates = fetchCertificates(report, host);
		if(certificates == null)
			return;

		// Details of certificate
		detailCertificate(report, certificates, host);
	}
}
