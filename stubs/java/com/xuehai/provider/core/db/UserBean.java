// Stand-in for the user record of the maker's sign-in provider: the fields its callers read.
package com.xuehai.provider.core.db;

public class UserBean {

    private final String userId;
    private final int schoolId;
    private final String username;
    private final String schoolName;
    private final String accessToken;
    private final int environment;

    public UserBean(String userId, int schoolId, String username, String schoolName, String accessToken,
                    int environment) {
        this.userId = userId;
        this.schoolId = schoolId;
        this.username = username;
        this.schoolName = schoolName;
        this.accessToken = accessToken;
        this.environment = environment;
    }

    /** The user's id, a whole number written as text. */
    public String getUserId() {
        return userId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    /** The user's display name. */
    public String getUsername() {
        return username;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /** The token sent as "Bearer <token>". */
    public String getAccessToken() {
        return accessToken;
    }

    /** Which server environment the user signed in to. */
    public int getEnvironment() {
        return environment;
    }

    /** Leaves the token out, since this is logged. */
    @Override
    public String toString() {
        return "UserBean{userId=" + userId + ", schoolId=" + schoolId + ", username=" + username
                + ", schoolName=" + schoolName + ", environment=" + environment + "}";
    }
}
