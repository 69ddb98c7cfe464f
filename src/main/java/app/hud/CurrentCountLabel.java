/*
 * Shows PlayerProgress.difficulty as the label text, refreshed before each base update unless
 * hideUpdateAndPaint is set.
 */
package app.hud;

import app.entities.TextEntity;
import app.gameobjects.PlayerProgress;
import com.taltavik.newgameproject.MapObjectData;

public class CurrentCountLabel extends TextEntity {

	public CurrentCountLabel(MapObjectData spawnData) {
		super(spawnData);
	}

	public void update() {
		if (hideUpdateAndPaint) {
			return;
		}

		this.text = PlayerProgress.difficulty+"";
		super.update();
	}
}
