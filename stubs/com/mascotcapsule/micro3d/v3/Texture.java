/*
 * Stand-in for the phone's 3D renderer (micro3D v3), which no registry serves: reads its bitmap
 * resource and keeps it.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Texture {
    public final byte[] data;
    public final boolean forModel;

    public Texture(String name, boolean forModel) throws IOException {
        data = readResource(name);
        this.forModel = forModel;
    }

    static byte[] readResource(String name) throws IOException {
        InputStream in = Texture.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
