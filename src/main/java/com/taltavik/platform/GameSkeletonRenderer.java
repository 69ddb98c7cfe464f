package com.taltavik.platform;

import app.bullet.CollisionGrid;
import app.core.BaseShaderRenderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;

/**
 * The game's skeleton renderer (GameGDX.skeletonRenderer): Spine's renderer, drawing at a camera
 * offset, painting the entities attached to slots, and drawing the textured meshes of bitmaps.
 */
public class GameSkeletonRenderer extends SkeletonRenderer {
    /**
     * A custom shader renderer that takes over bitmap draws while it is ready; none by default.
     */
    public static BaseShaderRenderer shaderRenderer;

    /**
     * Entities attached to a slot, painted by the renderer instead of by their own paintEntity.
     */
    static final ObjectMap<Slot, Array<GameEntity>> slotChildren = new ObjectMap<Slot, Array<GameEntity>>();

    /**
     * Scratch buffers reused by every call. Their contents are only valid until the next draw.
     */
    final FloatArray meshVertices = new FloatArray();
    final FloatArray worldPositions = new FloatArray();

    /**
     * The map is static and shared by every skeleton drawn. Adding the same entity twice paints it
     * twice.
     */
    public static void attachToSlot(Slot slot, GameEntity child) {
        Array<GameEntity> children = slotChildren.get(slot);
        if (children == null) {
            children = new Array<GameEntity>();
            slotChildren.put(slot, children);
        }
        children.add(child);
    }

    /**
     * Caches the skeleton's region meshes for a bullet animation (CustomBullet.drawMesh reads them
     * from CollisionGrid by animation id and slot index): vertices x, y, colour, u, v relative to
     * the entity's position, the triangles and the texture. The cached bullet itself is drawn by
     * drawMesh like the others.
     */
    public void draw(PolygonSpriteBatch batch, Skeleton skeleton, GameEntity entity) {
        CollisionGrid grid = CollisionGrid.getInstance();
        int animation = entity.animation.currentAnimation;
        app.core.ObjectMap vertices = new app.core.ObjectMap(), triangles = new app.core.ObjectMap(), textures = new app.core.ObjectMap();
        Array<Slot> slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            if (!(slots.get(i).getAttachment() instanceof RegionAttachment)) continue;
            RegionAttachment region = (RegionAttachment) slots.get(i).getAttachment();
            // 4 corners × 5 floats (x, y, colour, u, v). computeWorldVertices writes x and y at a
            // stride of 5.
            float[] mesh = new float[20];
            region.computeWorldVertices(slots.get(i).getBone(), mesh, 0, 5);
            float[] uvs = region.getUVs();
            for (int v = 0; v < 4; v++) {
                // Positions are made relative to the entity, so the mesh can be drawn at any later
                // position. For example, a corner at (130, 40) with the entity at (100, 20) is
                // stored as (30, 20).
                mesh[v * 5] -= entity.position.x;
                mesh[v * 5 + 1] -= entity.position.y;
                // getUVs holds two floats per corner, in the same corner order.
                mesh[v * 5 + 3] = uvs[v * 2];
                mesh[v * 5 + 4] = uvs[v * 2 + 1];
            }
            // The key is the slot index. Slots without a region attachment leave gaps in the keys.
            vertices.put(i, mesh);
            // Two triangles cover the quad: corners 0-1-2 and 2-3-0.
            triangles.put(i, new short[]{0, 1, 2, 2, 3, 0});
            textures.put(i, region.getRegion().getTexture());
        }
        grid.tempEntities.put(animation, vertices);
        grid.removedEntities.put(animation, triangles);
        grid.pendingEntities.put(animation, textures);
    }

    /**
     * Draws the skeleton moved back by the offset (the camera position), then the entities
     * attached to its slots, in draw order. The flag is accepted but not used.
     */
    public void draw(PolygonSpriteBatch batch, Skeleton skeleton, Vector22 offset, boolean flag) {
        // With a zero offset the bones are drawn as they are, with no save and restore.
        if (offset.x != 0 || offset.y != 0) {
            // The bones' world positions are moved for the draw and then put back as they were.
            Array<Bone> bones = skeleton.getBones();
            float[] saved = worldPositions.setSize(bones.size * 2);
            for (int i = 0; i < bones.size; i++) {
                Bone bone = bones.get(i);
                saved[i * 2] = bone.getWorldX();
                saved[i * 2 + 1] = bone.getWorldY();
                // For example, a bone at (500, 200) with the camera at (300, 0) is drawn at (200,
                // 200).
                bone.setWorldX(saved[i * 2] - offset.x);
                bone.setWorldY(saved[i * 2 + 1] - offset.y);
            }
            draw(batch, skeleton);
            // The world positions are restored, so game logic reading the bones afterwards sees
            // the unshifted values.
            for (int i = 0; i < bones.size; i++) {
                bones.get(i).setWorldX(saved[i * 2]);
                bones.get(i).setWorldY(saved[i * 2 + 1]);
            }
        } else {
            draw(batch, skeleton);
        }
        if (slotChildren.size == 0) return;
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0; i < drawOrder.size; i++) {
            Array<GameEntity> children = slotChildren.get(drawOrder.get(i));
            if (children == null) continue;
            // Walks backwards, so removeIndex does not skip the child that follows.
            for (int j = children.size - 1; j >= 0; j--) {
                if (children.get(j).shouldRemove()) children.removeIndex(j);
            }
            if (children.size == 0) {
                // A slot left without children is dropped from the map, so it is no longer looked
                // up.
                slotChildren.remove(drawOrder.get(i));
                continue;
            }
            for (int j = 0; j < children.size; j++) {
                // Children are painted after the whole skeleton, so they cover every slot, not
                // only those drawn before theirs.
                children.get(j).paintFromSlot(batch, offset);
            }
        }
    }

    public void drawSpriteMesh(PolygonSpriteBatch batch, float[] vertices, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int r, int g, int b, int a) {
        drawSpriteMeshScaled(batch, vertices, x, y, z, rotation, scaleX, scaleY, triangles, bitmap, r, g, b, a, 0, 0);
    }

    /**
     * Draws a mesh of (x, y, color, u, v) vertices around x, y: scaled, turned by the game's
     * rotation like Bitmap.renderBitmap, tinted, with u and v taken within the bitmap's region.
     * A null mesh draws nothing. Depth, blend and fade are accepted but not used.
     */
    public void drawSpriteMeshScaled(PolygonSpriteBatch batch, float[] vertices, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int r, int g, int b, int a, float blend, float fade) {
        if (vertices == null || triangles == null) return;
        Sprite sprite = bitmap.sprite;
        // A flipped sprite swaps the ends of its u or v range, so the mesh's texture is mirrored
        // too.
        float u = sprite.isFlipX() ? sprite.getU2() : sprite.getU();
        float u2 = sprite.isFlipX() ? sprite.getU() : sprite.getU2();
        float v = sprite.isFlipY() ? sprite.getV2() : sprite.getV();
        float v2 = sprite.isFlipY() ? sprite.getV() : sprite.getV2();
        float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
        float color = Color.toFloatBits(r, g, b, a);
        float[] out = meshVertices.setSize(vertices.length);
        // Reads whole 5-float vertices only.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            float vx = vertices[i] * scaleX, vy = vertices[i + 1] * scaleY;
            // At rotation 90, the vertex (10, 0) lands at (x, y - 10).
            out[i] = x + vx * cos + vy * sin;
            out[i + 1] = y - vx * sin + vy * cos;
            out[i + 2] = color;
            // u and v of 0..1 span the sprite's region. For example, with u 0.25 to 0.5, a vertex
            // u of 0.5 gives 0.375.
            out[i + 3] = u + vertices[i + 3] * (u2 - u);
            out[i + 4] = v + vertices[i + 4] * (v2 - v);
        }
        batch.draw(sprite.getTexture(), out, 0, vertices.length, triangles, 0, triangles.length);
    }
}
