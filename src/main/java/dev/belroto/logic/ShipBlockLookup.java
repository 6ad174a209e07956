package dev.belroto.logic;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belroto.PxsConfig;
import dev.belroto.ship.ShipFrame;
import dev.belroto.ship.ShipGeometry;
import dev.belroto.ship.Ships;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Block state lookups that fall back to ship blocks.
 *
 * <p>When the world has a block at the position, the answer is exactly the vanilla one. Only
 * where the world answers {@code air} is the ship's block at that position used instead.</p>
 */
public final class ShipBlockLookup {

    private ShipBlockLookup() {}

    /** Entity-keyed lookups: the entity picks which ship frame to read. */
    public static BlockState resolve(Level level, BlockPos pos, Operation<BlockState> original, LivingEntity entity) {
        BlockState vanilla = original.call(level, pos);
        // Any non-air world state is returned as is. Ship blocks only fill in where the world has
        // air.
        if (!PxsConfig.fixBlockLookups() || !vanilla.isAir()) return vanilla;
        return fromShip(vanilla, Ships.frameFor(entity), pos);
    }

    /** World-keyed lookups have no entity; use the ship found at the position. */
    public static BlockState resolveAt(Level level, BlockPos pos, Operation<BlockState> original) {
        BlockState vanilla = original.call(level, pos);
        if (!PxsConfig.fixBlockLookups() || !vanilla.isAir()) return vanilla;
        // The ship is chosen by the block's centre point.
        return fromShip(vanilla, Ships.frameAt(level, Vec3.atCenterOf(pos)), pos);
    }

    private static BlockState fromShip(BlockState vanilla, ShipFrame frame, BlockPos pos) {
        if (frame == null) return vanilla;

        // The ship block sampled is the one under the world block's centre.
        BlockState shipState = ShipGeometry.blockStateAtGlobal(frame, Vec3.atCenterOf(pos));
        return shipState == null ? vanilla : orientToWorld(frame, shipState);
    }

    /**
     * Put a ship-read state into world-facing orientation.
     *
     * <p>Measure which way the ship's local +Z points in the world and rotate the state by the
     * matching rotation. {@code Rotation.NONE} returns the state unchanged.
     */
    private static BlockState orientToWorld(ShipFrame frame, BlockState shipState) {
        Vec3 south = ShipFrame.flattenToHorizontal(
            frame.dirToGlobal(new Vec3(0.0, 0.0, 1.0)));
        // Without a usable horizontal heading, the state stays in ship orientation.
        if (south == null) return shipState;

        // The heading snaps to the nearest of the four sides; ties go to east or west.
        Direction worldSouth = nearestHorizontal(south);
        // Find the rotation that takes SOUTH to the ship's +Z heading. Example: +Z pointing west
        // matches CLOCKWISE_90.
        for (Rotation rotation : Rotation.values()) {
            if (rotation.rotate(Direction.SOUTH) == worldSouth) {
                return rotation == Rotation.NONE ? shipState : shipState.rotate(rotation);
            }
        }
        return shipState;
    }

    private static Direction nearestHorizontal(Vec3 horizontal) {
        if (Math.abs(horizontal.x()) >= Math.abs(horizontal.z())) {
            return horizontal.x() > 0 ? Direction.EAST : Direction.WEST;
        }
        return horizontal.z() > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
