package aoki.taka.slideshowEX;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 1.x drawing helpers. Runs on the GL thread only, so the buffers are shared.
 */
public class GraphicUtil {

	/**
	 * Direct buffers in native order, as glVertexPointer needs. 8 floats hold 4 vertices of 2
	 * values each.
	 */
	private static FloatBuffer mVertexBuffer = makeFloatBuffer(8);
	private static FloatBuffer mTexCoordBuffer = makeFloatBuffer(8);

	private static FloatBuffer makeFloatBuffer(int count) {
		ByteBuffer bb = ByteBuffer.allocateDirect(count * 4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}

	/**
	 * Draws a width x height quad centred at (x, y) in the current model-view coordinates, with
	 * the texture region (u, v)-(u + texW, v + texH). v is the top row of the bitmap, so the top
	 * edge of the quad (y + height / 2) shows row v. The colour (r, g, b, a) modulates the
	 * texture, so a gives the opacity under the renderer's SRC_ALPHA blending.
	 */
	public static void drawTexture(GL10 gl, float x, float y, float width, float height,
			int texture, float u, float v, float texW, float texH,
			float r, float g, float b, float a) {
		float left = x - width / 2.0f;
		float right = x + width / 2.0f;
		float top = y + height / 2.0f;
		float bottom = y - height / 2.0f;

		// bottom-left, bottom-right, top-left, top-right (TRIANGLE_STRIP)
		float[] vertices = {
				left, bottom,
				right, bottom,
				left, top,
				right, top,
		};
		// The bottom vertices take v + texH because bitmap rows grow downward while y grows
		// upward.
		float[] coords = {
				u, v + texH,
				u + texW, v + texH,
				u, v,
				u + texW, v,
		};

		// put advances the position, and GL reads from the position, so each buffer is rewound to
		// 0 after filling.
		mVertexBuffer.clear();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
		mTexCoordBuffer.clear();
		mTexCoordBuffer.put(coords);
		mTexCoordBuffer.position(0);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glColor4f(r, g, b, a);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);

		// Four strip vertices make the two triangles of the quad.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// Turned off so later drawing that does not set these arrays does not use these buffers.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// reset so the colour does not carry over to other drawing
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
}
