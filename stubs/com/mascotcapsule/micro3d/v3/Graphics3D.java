/*
 * Plain stand-in for the phone's 3D renderer (micro3D v3), which no registry serves: each figure
 * is drawn as a small dot at the projected origin of its layout's transform; nothing else is drawn.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private Graphics graphics;

    public void bind(Graphics g) {
        graphics = g;
    }

    public void release(Graphics g) {
        graphics = null;
    }

    /**
     * Empty here; in micro3D queued rendering reaches the bound Graphics on flush.
     */
    public void flush() {
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        AffineTrans t = layout.affineTrans;
        if (graphics == null || t == null || t.m23 <= layout.near) {
            return;
        }
        double focal = layout.centerX / Math.tan(layout.angle * Math.PI / 4096);
        int screenX = layout.centerX + x + (int) (t.m03 * focal / t.m23);
        int screenY = layout.centerY + y + (int) (t.m13 * focal / t.m23);
        graphics.setColor(0xffffff);
        graphics.fillRect(screenX - 2, screenY - 2, 4, 4);
    }

    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int count, int[] points, int[] normals, int[] textureCoords, int[] colors) {
    }
}
