/*
 * Stand-in for the phone's 3D renderer (micro3D v3), which no registry serves: reads its model
 * resource and keeps the texture and pattern it is given.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    public final byte[] data;
    public Texture texture;
    public int pattern;

    public Figure(String name) throws IOException {
        data = Texture.readResource(name);
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }
}
