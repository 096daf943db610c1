package diagnostics;

public interface DiagnosticsListener {
   void bindTextureView();

   void helploadedNative(int code, Object data);
}
