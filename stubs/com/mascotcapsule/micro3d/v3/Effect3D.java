/*
 * Stand-in for the phone's 3D renderer (micro3D v3), which no registry serves: keeps its values.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Light light;
    public int shadingType;
    public boolean semiTransparent;
    public boolean transparency;

    public void setLight(Light light) {
        this.light = light;
    }

    public void setShadingType(int shadingType) {
        this.shadingType = shadingType;
    }

    public void setSemiTransparentEnabled(boolean enabled) {
        semiTransparent = enabled;
    }

    public void setTransparency(boolean enabled) {
        transparency = enabled;
    }
}
