package CVS;

import java.util.Objects;

/**
 * The support contact of the product: an email address and a phone number
 */
public class ConnectionInfo {
    private final String email;
    private final String phone;

    /**
     * config is only checked for null and is not stored.
     */
    public ConnectionInfo(ProductConfig config, String email, String phone) {
        Objects.requireNonNull(config);

        this.email = email;
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The support address, which is the email address.
     */
    public String getAddress() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
