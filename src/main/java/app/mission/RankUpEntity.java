/*
 * Runs the rank-up sequence as a screen: it owns a RankUpScreen that does the animation and reward
 * logic, and an Actor that handles focus and key input over that screen's hit grid. Entering loads
 * the pending levels and disables the owner's world. The next update saves the previously focused
 * control and focuses the "boundingbox" region, and resuming gives focus back to the saved
 * control. Presses, including key 118 through the focused control, go to the screen's bounding-box
 * hit test.
 */
package app.mission;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.ui.ScreenBase;

public class RankUpEntity extends ScreenBase {
	public boolean needsBoundingBox;
	public PlaybackControl boundingBoxHandle;
	public boolean releasing = false;
	public RankUpScreen rankUpScreen;
	public Actor skeletonController;
	
	public RankUpEntity(int xPos,String[] params,GameScreen o) {
		super(xPos,params,o);
		rankUpScreen=new RankUpScreen(o);
		skeletonController=new Actor();

	}
	@Override
	public void dispose() {
		if (releasing) {
			return;
		}
		this.releasing = true;
		if (this.rankUpScreen != null) {
			this.rankUpScreen._deallocateClass();
		}
		this.rankUpScreen = null;
		if (this.skeletonController != null) {
			this.skeletonController.dispose();
		}
		this.skeletonController = null;
		super.dispose();
		this.releasing = false;
	}
	@Override
	public void animationEvent(int trackIndex, float loopCount, String data) {
	}
	@Override
	public void onExit() {
		rankUpScreen.deallocate();
		super.onExit();
	}
	@Override
	public void animationStateComplete(int state) {
	}
	@Override
	public void onEnter() {
		super.onEnter();
		rankUpScreen.owner=owner;
		rankUpScreen.loadPendingLevels();
		if (skeletonController != null) {
			owner.world.disable();
			skeletonController.setGroup(rankUpScreen.hitTester, true);
			// Focus is not switched here; update does it on its next call, after the Actor has run
			// once with the new group.
			needsBoundingBox=true;
			
		}
	}
	@Override
	public void onResume() {
		if (owner.world != null) {
			owner.world.enable();
			owner.world.setFocus(boundingBoxHandle);
		}
	}
	@Override
	public void keyPressed(int keyCode) {
		if (this.skeletonController != null) {
			this.skeletonController.keyDown(keyCode);
			if(keyCode==118 ) {
				if (skeletonController.getFocused() != null) {
					// The focused control's volume and progress, cast to int, are passed as the
					// press x and y, so this key goes through the same hit test as a touch.
					onPress(0,(int)skeletonController.getFocused().getVolume(),(int)skeletonController.getFocused().getProgress());
				}
			}
		}
	}
	@Override
	public void keyReleased(int keyCode) {
		if (this.skeletonController != null) {
			this.skeletonController.keyUp(keyCode);
			if(keyCode==118 ){
				if (skeletonController.getFocused() != null) {
					onRelease(0,(int)skeletonController.getFocused().getVolume(),(int)skeletonController.getFocused().getProgress());
				}
			}
		}
	}
	@Override
	public void onDrag(int touchID, int x, int y) {
	}
	@Override
	public void onMouseMoved(int x, int y) {
		if (this.skeletonController != null) {
			this.skeletonController.onMouseMoved(x, y);
		}
	}
	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		super.paintGUI(g);
		rankUpScreen.paintOnGUI(g);
		// The Actor is drawn only while the claim button idles or is pressed, read from the static
		// panel skeleton.
		if(this.skeletonController != null && ( RankUpScreen.panelAnim.animationId==RankUpScreen.CLAIM_IDLE || RankUpScreen.panelAnim.animationId==RankUpScreen.CLAIM_PRESS )  ) {
		this.skeletonController.paint(g);
		}
	}
	@Override
	public void onPress(int touchID, int x, int y) {
		rankUpScreen.onBoundingBoxHit(x, y);
	}
	@Override
	public boolean onRelease(int touchID, int x, int y) {
		rankUpScreen.onTouchDown(x, y);
		return false;
	}
	@Override
	public void update() {
		if (this.skeletonController != null) {
        this.skeletonController.update();
		}
		super.update();
		if(needsBoundingBox) {
			// Runs once after onEnter: it keeps the control that had focus, so onResume can return
			// focus to it, then focuses the bounding box.
			boundingBoxHandle= skeletonController.getFocused();
			skeletonController.focusButton("boundingbox");
			needsBoundingBox=false;
		}
		rankUpScreen.update();
	}
	
	
}
