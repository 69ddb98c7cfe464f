package app.mission;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import screen.ScreenBase;

/**
 * Screen wrapper that hosts RankUpScreen and sends touch, drag and key input to it through a focus
 * controller.
 */
public class RankUpEntity extends ScreenBase {
	public boolean needsBoundingBox;
	public PlaybackControl boundingBoxHandle;
	public boolean releasing = false;
	public RankUpScreen rankUpScreen;
	public NativeBridge skeletonController;
	
	public RankUpEntity(int xPos,String[] params,GameObject o) {
		super(xPos,params,o);
		rankUpScreen=new RankUpScreen(o);
		skeletonController=new NativeBridge();

	}
	@Override
	public void releaseResources() {
		if (releasing) {
			return;
		}
		// The releasing flag blocks re-entry during teardown. It is cleared afterwards so the
		// screen can be released again.
		this.releasing = true;
		if (this.rankUpScreen != null) {
			this.rankUpScreen._deallocateClass();
		}
		this.rankUpScreen = null;
		if (this.skeletonController != null) {
			this.skeletonController.dispose();
		}
		this.skeletonController = null;
		super.releaseResources();
		this.releasing = false;
	}
	@Override
	public void onAnimationEvent(int trackIndex, float loopCount, String data) {
	}
	@Override
	public void onExit(boolean loadingState) {
		rankUpScreen.deallocate();
		super.onExit(loadingState);
	}
	@Override
	public void onStateChanged(int state) {
	}
	@Override
	public void onEnter() {
		super.onEnter();
		rankUpScreen.owner=owner;
		rankUpScreen.loadPendingLevels();
		if (skeletonController != null) {
			// The owner's own focus controller is disabled while this screen holds input. onResume
			// turns it back on.
			owner.nativeBridge.disable();
			skeletonController.bind(rankUpScreen.hitTester, true);
			needsBoundingBox=true;
			
		}
	}
	@Override
	public void onResume() {
		if (owner.nativeBridge != null) {
			owner.nativeBridge.enable();
			owner.nativeBridge.setFocused(boundingBoxHandle);
		}
	}
	@Override
	public void onKeyDown(int keyCode) {
		if (this.skeletonController != null) {
			this.skeletonController.keyPressed(keyCode);
			// Key 118 acts as a tap at the focused element's position: key down calls onTouchUp,
			// and key up calls onTouchCancelled.
			if(keyCode==118 ) {
				if (skeletonController.getFocused() != null) {
					onTouchUp(0,(int)skeletonController.getFocused().getX(),(int)skeletonController.getFocused().getY());
				}
			}
		}
	}
	@Override
	public void onKeyUp(int keyCode) {
		if (this.skeletonController != null) {
			this.skeletonController.keyReleased(keyCode);
			if(keyCode==118 ){
				if (skeletonController.getFocused() != null) {
					onTouchCancelled(0,(int)skeletonController.getFocused().getX(),(int)skeletonController.getFocused().getY());
				}
			}
		}
	}
	@Override
	public void onTouchDown(int touchID, int x, int y) {
	}
	@Override
	public void onDrag(int x, int y) {
		if (this.skeletonController != null) {
			this.skeletonController.pointerMoved(x, y);
		}
	}
	@Override
	public void paintAll(PolygonSpriteBatch g) {
		super.paintAll(g);
		rankUpScreen.paintOnGUI(g);
		// The focus overlay is drawn only while the claim button is idle or pressed.
		if(this.skeletonController != null && ( RankUpScreen.panelAnim.animationId==RankUpScreen.CLAIM_IDLE || RankUpScreen.panelAnim.animationId==RankUpScreen.CLAIM_PRESS )  ) {
		this.skeletonController.paint(g);
		}
	}
	@Override
	public void onTouchUp(int touchID, int x, int y) {
		rankUpScreen.onBoundingBoxHit(x, y);
	}
	@Override
	public boolean onTouchCancelled(int touchID, int x, int y) {
		rankUpScreen.onTouchDown(x, y);
		return false;
	}
	@Override
	public void updateScreen() {
		if (this.skeletonController != null) {
        this.skeletonController.update();
		}
		super.updateScreen();
		// Focus moves to the bounding box on the first update after onEnter. The previously
		// focused handle is saved so onResume can restore it.
		if(needsBoundingBox) {
			boundingBoxHandle= skeletonController.getFocused();
			skeletonController.focus("boundingbox");
			needsBoundingBox=false;
		}
		rankUpScreen.update();
	}
	
	
}
