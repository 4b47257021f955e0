/*
 * Stand-in for the Unity Mediation SDK, which no registry serves. No ad network is reached here:
 * it has only the members that the app calls, and every ad loads empty and shows at once.
 */
package com.unity3d.mediation;

public final class InitializationConfiguration {
    private final IInitializationListener initializationListener;

    private InitializationConfiguration(IInitializationListener initializationListener) {
        this.initializationListener = initializationListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    IInitializationListener getInitializationListener() {
        return initializationListener;
    }

    public static final class Builder {
        private IInitializationListener initializationListener;

        /** No ad network is reached here, so the game id is not kept. */
        public Builder setGameId(String gameId) {
            return this;
        }

        public Builder setInitializationListener(IInitializationListener initializationListener) {
            this.initializationListener = initializationListener;
            return this;
        }

        public InitializationConfiguration build() {
            return new InitializationConfiguration(initializationListener);
        }
    }
}
