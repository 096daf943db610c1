/*
 * A mutable result: the local version, the remote version and a status code.
 */
package selection;

public class ModuleAvailability {
   public int localVersion;
   public int remoteVersion;
   public int status;
}
