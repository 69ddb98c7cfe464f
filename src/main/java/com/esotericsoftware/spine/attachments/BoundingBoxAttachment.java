package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Slot;

import app.mission.PlaybackControl;

/** An attachment with vertices that make up a polygon used for calculating collisions and hit detection. */
public class BoundingBoxAttachment extends VertexAttachment implements PlaybackControl {
	public final Color color = new Color(0.38f, 0.94f, 0, 1);
	public Slot f;
	// Added to the vertical position computed by y().
	public int i;
	// When set, positions are taken from the center of the vertex bounds.
	public boolean g;
	// Value stored by setLooping(true) and restored by setLooping(false).
	public float h;

	public BoundingBoxAttachment (String name) {
		super(name);
	}
	public void A(int offset) {
		this.i = offset;
	}

	@Override
	public void restart() {
	}

	@Override
	public float getSpeed() {
		return s();
	}

	@Override
	public float getTime() {
		return z();
	}

	@Override
	public void setTime(float value) {
		if (f == null) {
			return;
		}
		f.getBone().setScale(value * h);
	}

	@Override
	public void setLooping(boolean value) {
		if (f != null) {
			if (value) {
				h = f.getBone().getScaleX();
			} else {
				f.getBone().setScale(h);
			}
		}
	}

	@Override
	public float getDuration() {
		return 0;
	}

	public Color getColor () {
		return color;
	}

	public Attachment copy () {
		BoundingBoxAttachment copy = new BoundingBoxAttachment(name);
		copyTo(copy);
		copy.color.set(color);
		return copy;
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	// Height of the vertex bounds, with both ends truncated to whole units.
	public float s() {
		float[] vertices = getVertices();
		float minY = Integer.MAX_VALUE;
		float maxY = Integer.MIN_VALUE;
		for (int i = 0, n = vertices.length; i < n; i += 2) {
			float y = vertices[i + 1];
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		float heightResult = (float) (int) maxY - (int) minY;
		return heightResult;
	}

	@Override
	public float getProgress() {
		if (f == null) {
			return Float.MAX_VALUE;
		} else {
			if (g) {
				return y();
			} else {
				return f.getBone().getWorldY();
			}
		}
	}

	@Override
	public boolean isPaused() {
		return true;
	}

	@Override
	public float getVolume() {
		if (f == null) {
			return Float.MAX_VALUE;
		} else {
			if (g) {
				return w();
			} else {
				return f.getBone().getWorldX();
			}
		}
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public void release() {
	}

	// Horizontal center of the vertex bounds, offset by the slot's position.
	public int w() {
		float[] vertices = getVertices();
		float minX = Integer.MAX_VALUE;
		float maxX = Integer.MIN_VALUE;
		for (int i = 0, n = vertices.length; i < n; i += 2) {
			float x = vertices[i];
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
		}
		float diff = (maxX - minX) / 2;
		int x = (int) (f.getBone().getWorldX() + minX + diff);
		return x;
	}

	// Vertical center of the vertex bounds subtracted from the slot's position, plus the offset.
	public int y() {
		float minY = 2147483647;
		float maxY = -2147483648;
		float[] vertices = getVertices();
		int n = vertices.length;
		for (int i = 0; i < n; i += 2) {
			float y = vertices[i + 1];
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		float diff = (int) maxY;
		float min = (int) minY;
		return i + ((int)(f.getBone().getWorldY() - ((min + ((diff - min) / 2)))));
	}

	// Width of the vertex bounds.
	public float z() {
		float[] vertices = getVertices();
		float minX = Integer.MAX_VALUE;
		float maxX = Integer.MIN_VALUE;
		for (int i = 0, n = vertices.length; i < n; i += 2) {
			float x = vertices[i];
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
		}
		float widthResult = maxX - minX;
		return widthResult;
	}
}
