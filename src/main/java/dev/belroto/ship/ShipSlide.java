/*
 * Holder class with only a private constructor and no members.
 */
package dev.belroto.ship;

public final class ShipSlide {

    private ShipSlide() {}
}
