// Stand-in for a camera tag bundle under a name that no package serves; b is its shared empty instance.
package androidx.camera.core.impl;

public class h0_2 {
   public static final h0_2 b = new h0_2();
}
