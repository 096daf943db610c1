/*
 * Told of a diagnostic, and of a result code with optional data such as an exception.
 */
package diagnostics;

public interface DiagnosticsListener {
   void onDiagnosticReceived();

   void onResultReceived(int code, Object data);
}
