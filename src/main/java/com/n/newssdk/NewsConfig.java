/*
 * Immutable settings built through the nested Builder. Each builder setter stores one value and
 * returns the builder for chaining, and build copies those values into a new NewsConfig. Values
 * never set stay null or false, and build checks nothing, so a config without an appId is allowed.
 */
package com.n.newssdk;

/**
 * The news SDK's settings: the app's id, the user, debug logging, and whether the news server's
 * test environment is used.
 */
public class NewsConfig {

    private final String appId;
    private final String userId;
    private final boolean debug;
    private final boolean test;

    private NewsConfig(Builder builder) {
        appId = builder.appId;
        userId = builder.userId;
        debug = builder.debug;
        test = builder.test;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isTest() {
        return test;
    }

    public static class Builder {
        private String appId;
        private String userId;
        private boolean debug;
        private boolean test;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder test(boolean test) {
            this.test = test;
            return this;
        }

        /**
         * Each call makes a new instance, so later builder changes leave configs already built
         * untouched.
         */
        public NewsConfig build() {
            return new NewsConfig(this);
        }
    }
}
