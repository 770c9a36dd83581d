package CVS.quotes;

import java.util.Objects;

/**
 * The name and id of the logged in user, as the server sends them at login.
 */
public class UserInfo {
    private final String firstName;
    private final String lastName;
    private final String middleInitial;
    private final String userId;

    UserInfo(ServerConfig owner, String firstName, String lastName, String middleInitial, String userId) {
        Objects.requireNonNull(owner);
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleInitial = middleInitial;
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleInitial() {
        return middleInitial;
    }

    public String getUserId() {
        return userId;
    }
}
