/*
 * Sends the collideBoundingBox sweep inside ParCool 4's static Vault.getCollisionVec through
 * ShipAwareProbe.collide, passing the entity, movement, box, level, candidate shapes and the
 * original call. The Vec3 it returns is the movement getCollisionVec goes on with.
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

/** ParCool 4 vault sweep made ship-aware. */
@Mixin(targets = "com.alrex.parcool.common.action.impl.Vault", remap = false)
public abstract class VaultMixin {

    /**
     * The handler is static to match the static target, and with no ordinal every
     * collideBoundingBox call in getCollisionVec is wrapped. HangDownMixin's bar sweep uses the
     * same collide call, so a change there affects both.
     */
    @WrapOperation(
            method = "getCollisionVec(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;)Lnet/minecraft/world/phys/Vec3;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;collideBoundingBox(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Lnet/minecraft/world/level/Level;Ljava/util/List;)Lnet/minecraft/world/phys/Vec3;"))
    private static Vec3 pxs$sweep(final Entity entity, final Vec3 movement, final AABB box, final Level level,
                                  final List<VoxelShape> potentialHits, final Operation<Vec3> original) {
        return ShipAwareProbe.collide(entity, movement, box, level, potentialHits, original);
    }
}
