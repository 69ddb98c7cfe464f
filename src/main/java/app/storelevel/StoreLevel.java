package app.storelevel;

import app.entities.ContainerEntity;
import app.hud.StoreItemEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.MapObjectData;

/**
 * The "scrollObjectParent" of the store: holds the item entities of the scrolling bar as children
 * and moves them by moving itself along x (children follow their parent's movement).
 */
public class StoreLevel extends ContainerEntity {

    /** True while one item is shown alone (focus mode); the strip does not scroll then. */
    public boolean interactive;
    /** True while the strip must not scroll. */
    public boolean locked;
    /** Current x of the strip. */
    public float scrollX;
    public int selectedType;
    public int selectedIndex;
    public float targetX;
    public boolean scrolling;

    public StoreLevel(MapObjectData info) {
        super(info);
        // All three start at the map position, so the first update moves nothing.
        scrollX = targetX = position.x;
    }

    public boolean canScroll() {
        return !locked && !interactive;
    }

    /**
     * Moves the strip by offset along x: at once, or eased over the next updates when animate is
     * set.
     */
    public void scrollTo(float offset, boolean animate) {
        // Relative to where the strip stands now, even mid-scroll, not to the old targetX.
        targetX = position.x + offset;
        scrolling = animate;
        if (!animate) {
            position.x = targetX;
        }
        // While animating this is still the old x; update moves it along.
        scrollX = position.x;
    }

    /** Stops a running scroll where the strip stands, before its items are laid out again. */
    public void refreshLayout() {
        scrolling = false;
        targetX = scrollX = position.x;
    }

    /** An item finished its select animation: items in that state go back to their action loop. */
    public void onChildAnimationComplete(int animState) {
        if (childrenList == null) {
            return;
        }
        for (int i = 0; i < childrenList.size(); i++) {
            if (childrenList.get(i) instanceof StoreItemEntity) {
                StoreItemEntity item = (StoreItemEntity) childrenList.get(i);
                if (item.animator != null && item.animator.animation != null && item.animator.animation.currentAnimation == animState) {
                    item.playAnimation(item.actionState, -1);
                }
            }
        }
    }

    @Override
    public void update() {
        super.update();
        if (scrolling) {
            // Each update closes a fifth of the gap: 100 px away becomes 80, then 64.
            position.x = GeometryUtils.lerp(position.x, targetX, 0.2f);
            // Snap within half a pixel, since easing alone never quite reaches targetX.
            if (Math.abs(position.x - targetX) < 0.5f) {
                position.x = targetX;
                scrolling = false;
            }
        }
        scrollX = position.x;
    }
}
