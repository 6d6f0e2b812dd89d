/*
 * Stand-in for the phone's 3D renderer (micro3D v3), which no registry serves: only the members
 * the game calls. The math is real: 4096 is 1.0 in m00..m22 and 4096 angle units make a full turn.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public void setIdentity() {
        m00 = m11 = m22 = 4096;
        m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = 0;
    }

    /** this = this x a */
    public void mul(AffineTrans a) {
        int r00 = dot(m00, m01, m02, a.m00, a.m10, a.m20);
        int r01 = dot(m00, m01, m02, a.m01, a.m11, a.m21);
        int r02 = dot(m00, m01, m02, a.m02, a.m12, a.m22);
        int r03 = dot(m00, m01, m02, a.m03, a.m13, a.m23) + m03;
        int r10 = dot(m10, m11, m12, a.m00, a.m10, a.m20);
        int r11 = dot(m10, m11, m12, a.m01, a.m11, a.m21);
        int r12 = dot(m10, m11, m12, a.m02, a.m12, a.m22);
        int r13 = dot(m10, m11, m12, a.m03, a.m13, a.m23) + m13;
        int r20 = dot(m20, m21, m22, a.m00, a.m10, a.m20);
        int r21 = dot(m20, m21, m22, a.m01, a.m11, a.m21);
        int r22 = dot(m20, m21, m22, a.m02, a.m12, a.m22);
        int r23 = dot(m20, m21, m22, a.m03, a.m13, a.m23) + m23;
        m00 = r00; m01 = r01; m02 = r02; m03 = r03;
        m10 = r10; m11 = r11; m12 = r12; m13 = r13;
        m20 = r20; m21 = r21; m22 = r22; m23 = r23;
    }

    /** Sets the 3x3 part to a counter-clockwise turn about x. */
    public void rotationX(int angle) {
        int c = cos(angle), s = sin(angle);
        m00 = 4096; m01 = 0; m02 = 0;
        m10 = 0; m11 = c; m12 = -s;
        m20 = 0; m21 = s; m22 = c;
    }

    /** Sets the 3x3 part to a counter-clockwise turn about z. */
    public void rotationZ(int angle) {
        int c = cos(angle), s = sin(angle);
        m00 = c; m01 = -s; m02 = 0;
        m10 = s; m11 = c; m12 = 0;
        m20 = 0; m21 = 0; m22 = 4096;
    }

    /** Sets the 3x3 part to a counter-clockwise turn about an axis 4096 long. */
    public void rotationV(Vector3D axis, int angle) {
        long c = cos(angle), s = sin(angle), t = 4096 - c;
        long x = axis.x, y = axis.y, z = axis.z;
        m00 = (int) (t * x / 4096 * x / 4096 + c);
        m01 = (int) (t * x / 4096 * y / 4096 - s * z / 4096);
        m02 = (int) (t * x / 4096 * z / 4096 + s * y / 4096);
        m10 = (int) (t * x / 4096 * y / 4096 + s * z / 4096);
        m11 = (int) (t * y / 4096 * y / 4096 + c);
        m12 = (int) (t * y / 4096 * z / 4096 - s * x / 4096);
        m20 = (int) (t * x / 4096 * z / 4096 - s * y / 4096);
        m21 = (int) (t * y / 4096 * z / 4096 + s * x / 4096);
        m22 = (int) (t * z / 4096 * z / 4096 + c);
    }

    /** Returns R.v / 4096 + t. */
    public Vector3D transform(Vector3D v) {
        return new Vector3D(dot(m00, m01, m02, v.x, v.y, v.z) + m03,
                dot(m10, m11, m12, v.x, v.y, v.z) + m13,
                dot(m20, m21, m22, v.x, v.y, v.z) + m23);
    }

    private static int dot(int a0, int a1, int a2, int b0, int b1, int b2) {
        return (int) (((long) a0 * b0 + (long) a1 * b1 + (long) a2 * b2) / 4096);
    }

    private static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * 2 * Math.PI / 4096) * 4096);
    }

    private static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * 2 * Math.PI / 4096) * 4096);
    }
}
