/*
 * Stand-in for the phone's 3D renderer (micro3D v3), which no registry serves: keeps its values.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
    public final Vector3D direction;
    public final int directionIntensity;
    public final int ambientIntensity;

    public Light(Vector3D direction, int directionIntensity, int ambientIntensity) {
        this.direction = direction;
        this.directionIntensity = directionIntensity;
        this.ambientIntensity = ambientIntensity;
    }
}
