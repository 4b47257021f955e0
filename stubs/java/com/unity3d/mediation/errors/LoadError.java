/*
 * Stand-in for the Unity Mediation SDK, which no registry serves. No ad network is reached here:
 * it has only the members that the app calls, and every ad loads empty and shows at once.
 */
package com.unity3d.mediation.errors;

/** No error is ever reported here: nothing fails without an ad network. */
public enum LoadError {
}
