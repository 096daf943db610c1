// Stand-in for a camera capture result interface under a name that no package serves.
package androidx.camera.core.impl;

public interface n_2 {
   h0_2 a();

   m_2 o();

   k l();

   long b();

   l_2 u();
}
