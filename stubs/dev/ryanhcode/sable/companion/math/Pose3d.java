// Stand-in for the Sable companion's Pose3d (Sable is not served by any registry): maps a plot point p to
// position + orientation·(scale·(p − rotationPoint)), normals to orientation·(scale·n), and back.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class Pose3d implements Pose3dc {
    private final Vector3d position;
    private final Quaterniond orientation;
    private final Vector3d rotationPoint;
    private final Vector3d scale;

    public Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint, Vector3dc scale) {
        this.position = new Vector3d(position);
        this.orientation = new Quaterniond(orientation);
        this.rotationPoint = new Vector3d(rotationPoint);
        this.scale = new Vector3d(scale);
    }

    @Override
    public Vec3 transformPosition(Vec3 plot) {
        return vec(orientation.transform(joml(plot).sub(rotationPoint).mul(scale)).add(position));
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 world) {
        return vec(orientation.transformInverse(joml(world).sub(position)).div(scale).add(rotationPoint));
    }

    @Override
    public Vec3 transformNormal(Vec3 plot) {
        return vec(orientation.transform(joml(plot).mul(scale)));
    }

    @Override
    public Vec3 transformNormalInverse(Vec3 world) {
        return vec(orientation.transformInverse(joml(world)).div(scale));
    }

    @Override
    public Vector3dc scale() { return scale; }

    private static Vector3d joml(Vec3 v) { return new Vector3d(v.x, v.y, v.z); }

    private static Vec3 vec(Vector3d v) { return new Vec3(v.x, v.y, v.z); }
}
