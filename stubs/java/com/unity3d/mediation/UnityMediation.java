/*
 * Stand-in for the Unity Mediation SDK, which no registry serves. No ad network is reached here:
 * it has only the members that the app calls, and every ad loads empty and shows at once.
 */
package com.unity3d.mediation;

public final class UnityMediation {
    private UnityMediation() {
    }

    /** Initialization always completes, at once. */
    public static void initialize(InitializationConfiguration configuration) {
        if (configuration.getInitializationListener() != null) {
            configuration.getInitializationListener().onInitializationComplete();
        }
    }
}
