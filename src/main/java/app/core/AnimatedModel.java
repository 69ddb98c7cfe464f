/*
 * Loads a binary (UBJSON) G3D model from an internal asset path, wraps it in a ModelInstance with
 * an AnimationController, and listens for that controller's animation events. Loading has to
 * happen on the GL thread. When the constructor runs on another thread, it posts the load to the
 * GL thread and polls modelLoaded every 5 ms until the posted task has finished. The instance and
 * controller are built only after that point, from whatever model the load produced.
 */
package app.core;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.UBJsonReader;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.platform.GameGDX;

public class AnimatedModel implements AnimationController.AnimationListener
{
    public Model model;
    public ModelInstance modelInstance;
    public AnimationController animController;
    public AnimatedGameObject owner;
    public boolean animationDone=false;
    /**
     * volatile so the constructor's polling thread sees the write made on the GL thread.
     */
    public volatile boolean modelLoaded=false;
    public boolean paused;
    public ObjectMap properties;

    public AnimatedModel(String path,AnimatedGameObject owner)
    {
        // Internal file paths are relative, so a leading slash is dropped: "/models/a.g3db"
        // becomes "models/a.g3db".
        if (path.startsWith("/"))
        {
            path = path.substring(1);
        }
        paused=false;
        this.owner=owner;
        this.properties=new ObjectMap();

        final UBJsonReader json = new UBJsonReader();
        final G3dModelLoader loader = new G3dModelLoader(json);
        // Models must be loaded on the GL thread; other threads hand the load over and wait
        if(Thread.currentThread().getId()!= GameGDX.glThreadId)
        {
            modelLoaded=false;
            // The anonymous Runnable can only capture an effectively final variable, and path was
            // reassigned above.
            final String fullPath = path;
            Gdx.app.postRunnable(new Runnable()
            {

                @Override
                public void run()
                {
                    try {
                        model = loader.loadModel(Gdx.files.getFileHandle(fullPath,Files.FileType.Internal));
                    } finally {
                        // Set after model is assigned (or the load fails), so the waiting thread
                        // never waits forever and sees a loaded model once the flag is true.
                        AnimatedModel.this.modelLoaded=true;
                    }
                }
            });
            while (!modelLoaded)
            {
                PlatformService.sleepThread(5);
            }
        }
        else{
            model = loader.loadModel(Gdx.files.getFileHandle(path,Files.FileType.Internal));
        }
        modelInstance = new ModelInstance(model);
        animController = new AnimationController(modelInstance);
    }

    public void update() {
        if (animationDone) {
            return;
        }
        this.animationDone=false;
    }

    @Override
    public void onEnd(AnimationController.AnimationDesc animation) {
    }

    @Override
    public void onLoop(AnimationController.AnimationDesc animation) {
    }

    /**
     * Shared scratch vector that is null after clearTempVector until something assigns it again.
     */
    public static Vector3 tempVector = new Vector3();
    public static void clearTempVector(){
        tempVector=null;
    }

}
