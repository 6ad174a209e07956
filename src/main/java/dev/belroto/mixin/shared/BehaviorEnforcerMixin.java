/*
 * Declares only a private constructor, so no instance can exist.
 */
package dev.belroto.mixin.shared;

public final class BehaviorEnforcerMixin {
    private BehaviorEnforcerMixin() {
    }
}
