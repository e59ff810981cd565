/*
 * Serializable holder for the integer status of a parsed registration reply.
 */
package unnamed;

import java.io.Serializable;

public class RegistrationResponse implements Serializable {
    private int status;
    public int getStatus() {
        return status;
    }
}
