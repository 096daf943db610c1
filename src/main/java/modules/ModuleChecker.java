/*
 * Decides a module's availability from the versions a ModuleLoader reports for it.
 */
package modules;

import android.content.Context;

import selection.ModuleAvailability;

public interface ModuleChecker {
   ModuleAvailability checkModuleAvailable(Context context, String name, ModuleLoader loader);
}
