/*
 * Stand-in for the phone's M3G Transform, which no registry serves: the game only creates one.
 */
package javax.microedition.m3g;

public class Transform {
    public Transform() {
    }
}
