package CVS.auth3;

import CVS.auth2.AuthError;
import CVS.auth2.AuthTokens;

public interface LoginListener {
    public void onStart();

    public void onFinish();

    public void onResult(AuthTokens tokens);

    public void onError(AuthError error);
}
