package CVS.remote.certificates;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A private helper class used to verify that a certificate is for a certain domain name.
 * <p>The DNS names of the certificate can be specific names (example.com), or 
 * wild cards (*.example.com).</p>
 */
class DomainNameVerifier
{
    private X509Certificate certificate;
    private String domain;
    
    /**
     * Creates a new instance of the class
     * @param certificate - the certificate to verify
     * @param domain - the domain name to verify with
     */
    DomainNameVerifier(X509Certificate certificate, String domain)
    {
        this.certificate = certificate;
        this.domain = domain;
    }
    
    /**
     * Drops both references, so verify returns false afterwards.
     */
    public void clear()
    {
        certificate = null;
        domain = null;
    }
    
    /**
     * Verifies if the certificate is for the domain name
     * @return true if the certificate is for the domain name, false otherwise
     */
    public boolean verify()
    {
        try
        {
            if (certificate == null || domain == null)
            {
                return false;
            }
            // The common name is used only when there are no DNS names. A certificate whose
            // subjectAltName holds only IP addresses or e-mail entries still falls back to the CN.
            ObjectListView dnsNames = getSubjectAltNames(certificate);
            if (dnsNames == null || dnsNames.size() == 0)
            {
                return matchesCommonName(certificate, domain);
            }
            else
            {
                return matchesAnyName(dnsNames, domain);
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "Certificate domain verification");
            return false;
        }
    }

    /**
     * Checks if the certificate common name equals the hostname, ignoring case
     * @param certificate - The certificate to check
     * @param hostname - A domain name
     * @return true if the certificate matches the hostname, false otherwise.
     * @throws InvalidNameException - If the subject DN cannot be parsed
     */
    private boolean matchesCommonName(X509Certificate certificate, String hostname) throws InvalidNameException
    {
        // A certificate without a CN gives null here, which never equals the hostname.
        if (hostname.equalsIgnoreCase(getCommonName(certificate)))
        {
            return true;
        }
        return false;
    }

    /**
     * Matches any of the names provided in the dnsNames array to check.
     * The names can be a name or a wildcard.
     * 
     * @param dnsNames - The names to check
     * @param hostname - The hostname to check
     * @return true if any of the names matches the hostname, false otherwise
     */
    private boolean matchesAnyName(ObjectListView dnsNames, String hostname)
    {
        // Plain names compare case-insensitively. A name that throws is reported and the remaining
        // names are still tried.
        for (String dnsName : (Iterable<String>) dnsNames)
        {
            try
            {
                if (isWildcard(dnsName))
                {
                    if (matchesWildcard(dnsName, hostname))
                        return true;
                }
                else
                {
                    if (dnsName.equalsIgnoreCase(hostname))
                        return true;
                }
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass());
            }
        }
        return false;
    }

    /**
     * Checks if a wildcard string matches a hostname
     * @param wildcard - A string with the wildcard to check
     * @param hostname - a string with the hostname
     * @return true if the wildcard matches the hostname, false otherwise
     */
    private boolean matchesWildcard(String wildcard, String hostname)
    {
        try
        {
            if (wildcard == null || hostname == null)
                return false;

            if (isWildcard(wildcard) == false)
                return false;

            // Both sides are lowercased so the prefix, postfix and dot checks below ignore case.
            wildcard = wildcard.toLowerCase();
            hostname = hostname.toLowerCase();
            int firstWildCard = wildcard.indexOf('*');
            int firstDot = wildcard.indexOf('.');

            // A single wildcard is only allowed inside the leftmost label
            if (firstDot < 0 || firstWildCard > firstDot
                    || wildcard.indexOf('*', firstWildCard + 1) >= 0)
            {
                return false;
            }

            String postfix = wildcard.substring(firstWildCard + 1);
            String wildPrefix = wildcard.substring(0, firstWildCard);

            // Keeps prefix and postfix from overlapping, so the substring below stays in range.
            // For example, "a*a.com" against "a.com" needs 6 characters but has only 5.
            if (hostname.length() < wildPrefix.length() + postfix.length())
            {
                return false;
            }

            // Hostname does not end with wildcard ending so invalid
            if (!hostname.endsWith(postfix))
            {
                return false;
            }
            // Check if hostname starts with wildcard beginning (if any)
            if (!hostname.startsWith(wildPrefix))
            {
                return false;
            }

            // The part covered by the wildcard must stay within one label
            String matched = hostname.substring(wildPrefix.length(), hostname.length() - postfix.length());
            return matched.indexOf('.') < 0;
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
            return false;
        }
    }

    /**
     * Returns the DNS names in the subjectAltName field in the provided certificate
     * @param certificate - The certificate to read the DNS names from
     * @return a list containing all the DNS names in the subjectAltName field, null if none, or if an error occurs
     */
    private ObjectListView getSubjectAltNames(X509Certificate certificate)
    {
        if (certificate != null)
        {
            try
            {
                Collection<List<?>> names = certificate.getSubjectAlternativeNames();
                if (names == null)
                {
                    return null;
                }
                ObjectList dnsNames = new ObjectList(names.size());
                Iterator i = names.iterator();
                while (i.hasNext())
                {
                    try
                    {
                        // Each entry is a two-element list holding the name type and its value.
                        List<?> next = (List) i.next();
                        // The nameType in the case of a DNSName is 2.
                        if (next.get(0).equals(2))
                        {
                            String dnsName = (String) next.get(1);
                            if (dnsName != null)
                            {
                                dnsNames.add(dnsName);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        ErrorReporter.report(e, getClass());
                    }
                }
                // A subjectAltName without DNS entries yields an empty view, not null. Null means
                // the extension is absent or could not be read.
                return dnsNames.getView();
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass(), "Get certificate DNS names");
            }
        }
        return null;
    }

    /**
     * Returns a the common name (CN) for the certificate
     * @param certificate - The certificate to read 
     * @return The certificate CN field without spaces, or null if no cn was found
     * @throws InvalidNameException - If an error occurs when parsing the DN name from the certificate
     */
    private String getCommonName(X509Certificate certificate) throws InvalidNameException
    {
        if (certificate != null
                && certificate.getSubjectDN() != null)
        {
            String subjectDN = certificate.getSubjectDN().toString();
            LdapName ldapName = new LdapName(subjectDN);
            List<Rdn> rdnList = ldapName.getRdns();
            // getRdns lists RDNs starting from the rightmost one in the DN string, so with several
            // CNs the rightmost is used. The type comparison is case-sensitive.
            for (Rdn rdn : rdnList)
            {
                if (rdn.getType().equals("CN"))
                {
                    String cn = rdn.getValue().toString();
                    // All spaces are removed, e.g. "my host.example.com" becomes
                    // "myhost.example.com".
                    String noSpaces = cn.replaceAll(" ", "");
                    return noSpaces;
                }
            }
        }
        return null;
    }
    
    private boolean isWildcard(String hostname)
    {
        // An asterisk anywhere counts, not only a leading one. A null name throws.
        return hostname.contains("*");
    }
}
