// Stand-in for Sable's Pose3d: places local (plot) points in the world as
// position + orientation * ((local - rotationPoint) * scale).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint, Vector3d scale) {
    public Vec3 transformPosition(Vec3 p) {
        Vector3d v = orientation.transform(new Vector3d(p.x, p.y, p.z).sub(rotationPoint).mul(scale)).add(position);
        return new Vec3(v.x, v.y, v.z);
    }

    public Vec3 transformPositionInverse(Vec3 p) {
        Vector3d v = orientation.transformInverse(new Vector3d(p.x, p.y, p.z).sub(position)).div(scale).add(rotationPoint);
        return new Vec3(v.x, v.y, v.z);
    }
}
