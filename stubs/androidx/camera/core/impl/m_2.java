// Stand-in for a camera capture state under a name that no package serves.
package androidx.camera.core.impl;

public enum m_2 {
   UNKNOWN
}
