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

    public String getUserId() {
        return userId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getUsername() {
        return username;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getEnvironment() {
        return environment;
    }

    @Override
    public String toString() {
        return "UserBean{userId=" + userId + ", schoolId=" + schoolId + ", username=" + username
                + ", schoolName=" + schoolName + ", environment=" + environment + "}";
    }
}
