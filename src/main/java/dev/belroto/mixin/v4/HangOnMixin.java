/*
 * Makes ParCool 4's HangOn.getHangState see ships by wrapping four of its world probes: two
 * Level.noCollision(Entity, AABB) calls told apart by ordinal, the collideBoundingBox call that
 * drops the hands, and the box-only noCollision for the legs. Each wrapper hands its arguments and
 * the original call to a ShipAwareProbe method and returns that result in place of the world's.
 * The wall reach and the legs both go to contact, in its entity and box-only forms, while the hand
 * room and the ledge each have a method of their own.
 */
package dev.belroto.mixin.v4;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belroto.logic.ShipAwareProbe;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** ParCool 4 hang-on probes made ship-aware. */
@Mixin(targets = "com.alrex.parcool.common.action.impl.HangOn", remap = false)
public abstract class HangOnMixin {

    /** The first noCollision in getHangState: the reach toward the wall. */
    @WrapOperation(
            method = "getHangState()Lcom/alrex/parcool/common/action/impl/HangOn$HangState;",
            at = @At(value = "INVOKE", ordinal = 0,
                    target = "Lnet/minecraft/world/level/Level;noCollision(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Z"))
    private boolean pxs$wallContact(final Level level, final Entity entity, final AABB box,
                                    final Operation<Boolean> original) {
        // Ordinals 0 and 1 count the noCollision(Entity, AABB) calls in getHangState in code
        // order. If that method's call order changes, these two wrappers swap probes.
        return ShipAwareProbe.contact(level, entity, box, original);
    }

    /** The second noCollision in getHangState: room for the grabbing hands. */
    @WrapOperation(
            method = "getHangState()Lcom/alrex/parcool/common/action/impl/HangOn$HangState;",
            at = @At(value = "INVOKE", ordinal = 1,
                    target = "Lnet/minecraft/world/level/Level;noCollision(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Z"))
    private boolean pxs$handRoom(final Level level, final Entity entity, final AABB box,
                                 final Operation<Boolean> original) {
        return ShipAwareProbe.handRoom(level, entity, box, original);
    }

    /** The hands dropping onto the ledge. */
    @WrapOperation(
            method = "getHangState()Lcom/alrex/parcool/common/action/impl/HangOn$HangState;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;collideBoundingBox(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Lnet/minecraft/world/level/Level;Ljava/util/List;)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 pxs$ledge(final Entity entity, final Vec3 movement, final AABB box, final Level level,
                           final List<VoxelShape> potentialHits, final Operation<Vec3> original) {
        // With no ordinal, every collideBoundingBox call in getHangState goes through
        // ShipAwareProbe.ledge.
        return ShipAwareProbe.ledge(entity, movement, box, level, potentialHits, original);
    }

    /** The legs against the wall. */
    @WrapOperation(
            method = "getHangState()Lcom/alrex/parcool/common/action/impl/HangOn$HangState;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;noCollision(Lnet/minecraft/world/phys/AABB;)Z"))
    private boolean pxs$legContact(final Level level, final AABB box, final Operation<Boolean> original) {
        // The legs use the noCollision overload without an entity, so this is the box-only form of
        // contact. No ordinal is set, so every such call in getHangState is wrapped.
        return ShipAwareProbe.contact(level, box, original);
    }
}
