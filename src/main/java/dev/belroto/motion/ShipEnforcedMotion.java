/*
 * Has no members besides a private constructor, so it cannot be instantiated.
 */
package dev.belroto.motion;

public final class ShipEnforcedMotion {

    private ShipEnforcedMotion() {
    }
}
