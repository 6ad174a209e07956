// Stand-in for Minecraft's Entity (the game is not served by any registry): a position, a size, a motion and
// a heading in a level, with the game's box sweep.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Entity {
    private final Level level;
    private final double width;
    private final double height;
    private final double eyeHeight;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;

    public Entity(Level level, double width, double height, double eyeHeight) {
        this.level = level;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public Level level() { return level; }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getBbWidth() { return (float) width; }
    public float getBbHeight() { return (float) height; }
    public float getEyeHeight() { return (float) eyeHeight; }

    public AABB getBoundingBox() {
        double half = width / 2;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + height, position.z + half);
    }

    /** Where the entity looks, level, from its yaw in degrees; yaw 0 looks south (+Z). */
    public Vec3 getLookAngle() {
        // Pitch is ignored, so the look vector is always level; the game's getLookAngle also tilts
        // it by pitch.
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    /** How far {@code box} can move along {@code movement}, Y first, then X and Z, before it meets a block or a hit. */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> potentialHits) {
        List<AABB> solids = new ArrayList<>();
        for (VoxelShape shape : potentialHits) solids.addAll(shape.toAabbs());
        // Only the given hits and block shapes are gathered; the game's version also adds the
        // world border's shape near it.
        for (VoxelShape shape : level.getBlockCollisions(entity, box.expandTowards(movement.x, movement.y, movement.z))) {
            solids.addAll(shape.toAabbs());
        }
        double[] move = {movement.x, movement.y, movement.z};
        AABB moving = box;
        // X always goes before Z here, while the game moves along Z first when Z's movement is
        // larger.
        for (int axis : new int[] {1, 0, 2}) {
            for (AABB solid : solids) move[axis] = clip(axis, moving, solid, move[axis]);
            moving = moving.move(axis == 0 ? move[0] : 0, axis == 1 ? move[1] : 0, axis == 2 ? move[2] : 0);
        }
        return new Vec3(move[0], move[1], move[2]);
    }

    private static double clip(int axis, AABB box, AABB solid, double move) {
        boolean across = (axis == 0 || (box.minX < solid.maxX && box.maxX > solid.minX))
                && (axis == 1 || (box.minY < solid.maxY && box.maxY > solid.minY))
                && (axis == 2 || (box.minZ < solid.maxZ && box.maxZ > solid.minZ));
        if (!across) return move;
        double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
        double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
        double solidMin = axis == 0 ? solid.minX : axis == 1 ? solid.minY : solid.minZ;
        double solidMax = axis == 0 ? solid.maxX : axis == 1 ? solid.maxY : solid.maxZ;
        if (move > 0 && boxMax <= solidMin) return Math.min(move, solidMin - boxMax);
        if (move < 0 && boxMin >= solidMax) return Math.max(move, solidMax - boxMin);
        return move;
    }
}
