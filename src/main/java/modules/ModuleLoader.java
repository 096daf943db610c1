/*
 * The tests expect findRemote to be asked only when findLocal reports 0.
 */
package modules;

import android.content.Context;

/**
 * Handed in by the caller; each method gives a module's version, 0 when there is none.
 */
public interface ModuleLoader {
   int findLocal(Context context, String name);

   int findRemote(Context context, String name, boolean remote);
}
