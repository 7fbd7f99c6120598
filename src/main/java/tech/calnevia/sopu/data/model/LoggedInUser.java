package tech.calnevia.sopu.data.model;

/**
 * A logged-in user: its id and the name shown for it.
 */
public class LoggedInUser {

    private String userId;
    private String displayName;

    public LoggedInUser(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }
}
