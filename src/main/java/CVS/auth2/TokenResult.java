/*
 * Token-or-error holder for a token exchange; the owner is null-checked but not stored.
 */
package CVS.auth2;

import java.util.Objects;

class TokenResult {

  public JwtToken token;
  public AuthError error;

  TokenResult(DelegatedTokenProvider owner) {
    super();
    Objects.requireNonNull(owner);

    this.token = null;
    this.error = null;
  }
}
