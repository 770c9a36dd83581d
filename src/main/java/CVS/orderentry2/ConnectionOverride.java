/*
 * Adds an authentication mode and an optional username and password to a Route, so that one
 * configured connection entry carries its endpoints, flags, firm label and credentials together.
 */
package CVS.orderentry2;

import CVS.auth3.AuthMode;
import CVS.quotes.Endpoint;
import CVS.quotes.Route;

import java.util.Objects;

class ConnectionOverride extends Route
{
  private AuthMode authType;
  private String username = null;
  private String password = null;

  public ConnectionOverride(ConnectionOverrides type, Endpoint source, Endpoint target, Boolean secure, Boolean enabled, AuthMode authType, String firm, String username, String password)
  {
    super(source, target, secure, enabled, firm);

    // The type argument is only checked for null and is not stored; a null throws
    // NullPointerException after the superclass constructor has already run.
    Objects.requireNonNull(type);

    this.authType = authType;
    this.username = username;
    this.password = password;
  }

  public AuthMode getAuthType()
  {
    return authType;
  }

  public String getUsername()
  {
    return username;
  }

  public String getPassword()
  {
    return password;
  }
}
