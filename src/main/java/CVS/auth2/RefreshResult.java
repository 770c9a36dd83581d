package CVS.auth2;

import java.util.Objects;

/**
 * Class to store the result of a token refresh call.
 * One of both instances (successtoken/error) will be assigned,
 * The precedence off success are higher than the error.
 */
public class RefreshResult {

    public JwtToken token;
    public AuthError error;

    /**
     * The owner is only checked for null and is not kept. TokenManager fills in token on success
     * and error otherwise.
     */
    protected RefreshResult(TokenManager owner) {
    	Objects.requireNonNull(owner);
    	
        this.token = null;
        this.error = null;
    }
}
