/*
 * Callbacks that LoginStep forwards to while one login request runs.
 */
package CVS.auth3;

import CVS.auth2.AuthError;
import CVS.auth2.JwtToken;

public interface LoginListener {
    public void onStart();

    public void onFinish();

    public void onResult(JwtToken tokens);

    public void onError(AuthError error);
}
