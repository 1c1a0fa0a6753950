// Stand-in for Minecraft's LevelReader: blocks plus light, sky and block collisions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);

    boolean canSeeSky(BlockPos pos);

    boolean isClientSide();

    /**
     * Always true here; Minecraft reports whether the position's chunk is loaded.
     */
    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /** The block collision shapes (moved into the world) that meet the box. */
    default Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        List<VoxelShape> out = new ArrayList<>();
        AABB b = box.inflate(1.0E-7);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(b.minX, b.minY, b.minZ), BlockPos.containing(b.maxX, b.maxY, b.maxZ))) {
            VoxelShape s = getBlockState(p).getCollisionShape(this, p, ctx).move(p.getX(), p.getY(), p.getZ());
            if (s.toAabbs().stream().anyMatch(a -> a.intersects(box))) out.add(s);
        }
        return out;
    }

    /**
     * Checks blocks only; Minecraft also tests entity hitboxes and, for an entity, the world
     * border.
     */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }
}
