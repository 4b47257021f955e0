/*
 * Stand-in for the Unity Mediation SDK, which no registry serves. No ad network is reached here:
 * it has only the members that the app calls, and every ad loads empty and shows at once.
 */
package com.unity3d.mediation;

public final class InitializationConfiguration {
    private final String gameId;
    private final IInitializationListener initializationListener;

    private InitializationConfiguration(String gameId, IInitializationListener initializationListener) {
        this.gameId = gameId;
        this.initializationListener = initializationListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    IInitializationListener getInitializationListener() {
        return initializationListener;
    }

    public static final class Builder {
        private String gameId;
        private IInitializationListener initializationListener;

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setInitializationListener(IInitializationListener initializationListener) {
            this.initializationListener = initializationListener;
            return this;
        }

        public InitializationConfiguration build() {
            return new InitializationConfiguration(gameId, initializationListener);
        }
    }
}
