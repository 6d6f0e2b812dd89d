/*
 * Stand-in for the phone's 3D renderer (micro3D v3), which no registry serves: keeps the values
 * Graphics3D's stand-in projects with.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    public AffineTrans affineTrans;
    public int scaleX, scaleY, centerX, centerY;
    public int near, far, angle;

    public FigureLayout() {
    }

    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY) {
        affineTrans = trans;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setAffineTrans(AffineTrans trans) {
        affineTrans = trans;
    }

    /** angle is the field of view in 4096ths of a turn */
    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }
}
