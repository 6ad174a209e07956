// Stand-in for ParCool 3's WorldUtil (ParCool is not served by any registry): the nine probes the mod patches,
// answered from the level's own blocks along the world's axes, with no ship in view.
package com.alrex.parcool.utilities;

import com.alrex.parcool.common.action.impl.HangDown;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WorldUtil {
    private static final Vec3[] SIDES = {new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1)};

    private WorldUtil() {}

    public static Vec3 getWall(LivingEntity entity, double range) {
        AABB body = entity.getBoundingBox();
        double middle = body.minY + body.getYsize() / 2;
        return both(entity, slice(entity, 0.98, body.minY, middle), slice(entity, 0.98, middle, body.maxY), range);
    }

    public static Vec3 getRunnableWall(LivingEntity entity, double range) {
        AABB body = entity.getBoundingBox();
        double height = body.getYsize();
        return both(entity, slice(entity, 0.8, body.minY, body.minY + height * 0.3),
                slice(entity, 0.8, body.maxY - height * 0.15, body.maxY), range);
    }

    public static Vec3 getVaultableStep(LivingEntity entity) {
        AABB body = entity.getBoundingBox();
        double line = Math.min(body.getYsize() * 0.86, getWallHeight(entity));
        double half = entity.getBbWidth() / 2;
        AABB lower = slice(entity, 1, body.minY, body.minY + line);
        AABB above = slice(entity, 1, body.minY + line, body.minY + line + body.getYsize());
        for (Vec3 side : SIDES) {
            if (blocked(entity, lower, side, half) && !blocked(entity, above, side, half + 1.8)) return side;
        }
        return null;
    }

    public static Vec3 getGrabbableWall(LivingEntity entity) {
        AABB body = entity.getBoundingBox();
        double height = body.getYsize();
        double below = (height - entity.getEyeHeight()) / 2;
        for (double line : new double[] {body.maxY - below, body.maxY + below}) {
            Vec3 side = both(entity, slice(entity, 1, line - height / 6, line), null, entity.getBbWidth() / 2);
            if (side != null && !blocked(entity, slice(entity, 1, line, line + height / 6), side, entity.getBbWidth() / 2)) {
                return side;
            }
        }
        return null;
    }

    public static HangDown.BarAxis getHangableBars(LivingEntity entity) {
        AABB body = entity.getBoundingBox();
        AABB overHead = slice(entity, 0.5, body.maxY, body.maxY + 0.35);
        if (entity.level().noCollision(entity, overHead)) return null;
        Vec3 c = overHead.getCenter();
        BlockPos pos = new BlockPos(Mth.floor(c.x), Mth.floor(c.y), Mth.floor(c.z));
        for (AABB piece : entity.level().getBlockState(pos).getCollisionShape(entity.level(), pos).toAabbs()) {
            if (piece.getYsize() > 0.5) return null;
            if (piece.getXsize() > 0.99 && piece.getZsize() <= 0.5) return HangDown.BarAxis.X;
            if (piece.getZsize() > 0.99 && piece.getXsize() <= 0.5) return HangDown.BarAxis.Z;
        }
        return null;
    }

    public static double getWallHeight(LivingEntity entity) {
        Vec3 wall = getWall(entity, entity.getBbWidth() / 2);
        double height = entity.getBbHeight();
        return wall == null ? 0 : getWallHeight(entity, wall, height, height / 18);
    }

    /**
     * Scans up in steps of {@code accuracy}: the height of the first free step above a blocked one,
     * {@code maxHeight} when none frees, and 0 when none is blocked (no wall).
     */
    public static double getWallHeight(LivingEntity entity, Vec3 direction, double maxHeight, double accuracy) {
        AABB body = entity.getBoundingBox();
        boolean seen = false;
        boolean blockedBelow = false;
        for (int i = 0; i * accuracy < maxHeight; i++) {
            double y = body.minY + i * accuracy;
            boolean blocked = blocked(entity, slice(entity, 1, y, y + accuracy), direction, entity.getBbWidth() / 2);
            if (blockedBelow && !blocked) return i * accuracy;
            blockedBelow = blocked;
            seen |= blocked;
        }
        return seen ? maxHeight : 0;
    }

    public static boolean existsSpaceBelow(LivingEntity entity) {
        AABB body = entity.getBoundingBox();
        Vec3 c = body.getCenter();
        double side = entity.getBbWidth() * 2;
        return entity.level().noCollision(entity,
                new AABB(c.x - side, body.minY - 9, c.z - side, c.x + side, body.minY + body.getYsize() * 1.5, c.z + side));
    }

    public static boolean existsDivableSpace(LivingEntity entity) {
        Vec3 look = entity.getLookAngle();
        Vec3 ahead = new Vec3(look.x, 0, look.z).normalize().scale(entity.getBbWidth() * 2);
        AABB body = entity.getBoundingBox();
        return entity.level().noCollision(entity, body.expandTowards(ahead.x, 0, ahead.z))
                && entity.level().noCollision(entity, body.move(ahead.x, 0, ahead.z).expandTowards(0, -body.getYsize() * 2, 0));
    }

    /** The first side where {@code lower} and, when given, {@code upper} are both blocked within {@code reach}. */
    private static Vec3 both(LivingEntity entity, AABB lower, AABB upper, double reach) {
        for (Vec3 side : SIDES) {
            if (blocked(entity, lower, side, reach) && (upper == null || blocked(entity, upper, side, reach))) {
                return side;
            }
        }
        return null;
    }

    private static boolean blocked(LivingEntity entity, AABB box, Vec3 side, double reach) {
        return !entity.level().noCollision(entity, box.expandTowards(side.x * reach, 0, side.z * reach));
    }

    private static AABB slice(LivingEntity entity, double widthFraction, double fromY, double toY) {
        Vec3 c = entity.getBoundingBox().getCenter();
        double half = entity.getBbWidth() * widthFraction / 2;
        return new AABB(c.x - half, fromY, c.z - half, c.x + half, toY, c.z + half);
    }
}
