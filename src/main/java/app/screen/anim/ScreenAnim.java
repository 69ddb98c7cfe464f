/*
 * Base for a screen animation driven by an integer state, whose subclasses supply load, unload,
 * tick, draw and onStateChanged. init calls load; close calls unload and sets closed, after which
 * update and render do nothing until load clears the flag again, as the subclasses' load does.
 * setState stores the value before calling onStateChanged.
 */
package app.screen.anim;

public abstract class ScreenAnim {

    public int state ;
    public boolean closed;

    public void dispose()
    {
        if(disposed)return;
        disposed = false;
    }
    public boolean disposed = false;

    public abstract void unload();
    public abstract void load();

    public abstract void onStateChanged(int state);

    public abstract void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch spriteBatch);

    public abstract void tick();

    public void close(){
        unload();
        closed = true;
    }
    public void init(){
        load();
    }

    public int getState(){
        return state;
    }

    public void update(){
        if(closed) return;
        tick();
    }

    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch spriteBatch){
        if(closed) return;
        draw(spriteBatch);
    }

    public void setState(int state) {
        this.state = state;
        onStateChanged(state);
    }
}
