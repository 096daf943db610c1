/*
 * Holds one callback object that several unrelated interfaces share. It logs profile-install
 * diagnostics and result codes under the "ProfileInstaller" tag, and it answers the metadata
 * getters with fixed UNKNOWN values. It also supplies maps, replies to channel calls, rewraps
 * registrar components, checks module availability and maps values to themselves. Only createMap
 * reads kind; every other method behaves the same for any instance.
 */
package profileinstaller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.camera.core.impl.h0_2;
import androidx.camera.core.impl.k;
import androidx.camera.core.impl.l_2;
import androidx.camera.core.impl.m_2;
import androidx.camera.core.impl.n_2;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import channel.MethodCall;
import channel.MethodCallHandler;
import channel.MethodResult;
import com.google.firebase.components.ComponentRegistrar;
import components.Component;
import components.ComponentWrapper;
import construction.ObjectFactory;
import diagnostics.DiagnosticsListener;
import factories.WrappedFactory;
import functions.Mapper;
import modules.ModuleChecker;
import modules.ModuleLoader;
import plugin.ChannelReply;
import selection.ModuleAvailability;
import summaries.SummarySource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

public class ProfileInstallerCallbacks implements DiagnosticsListener, ObjectFactory, Mapper, MethodCallHandler, ComponentWrapper, SummarySource, n_2, ModuleChecker {
   public static ProfileInstallerCallbacks sharedDefault;
   public static ProfileInstallerCallbacks sharedMapSupplier;
   /**
    * Chooses the map type in createMap and affects nothing else.
    */
   public final int kind;

   public ProfileInstallerCallbacks(int kind) {
      this.kind = kind;
   }

   @Override
   public h0_2 a() {
      return h0_2.b;
   }

   @Override
   public void onDiagnosticReceived() {
      Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
   }

   // Kind 8 yields an insertion-ordered map, every other kind a sorted concurrent one.
   @Override
   public Object createMap() {
      // Example: kind 8 gives a LinkedHashMap, while kind 0 gives a ConcurrentSkipListMap. That
      // map has no comparator, so its keys must be Comparable, and it rejects null keys and
      // values.
      switch (this.kind) {
         case 8:
            return new LinkedHashMap();
         default:
            return new ConcurrentSkipListMap();
      }
   }

   /**
    * These getters, together with b, return the same constants on every call and touch no state.
    */
   @Override
   public m_2 o() {
      return m_2.UNKNOWN;
   }

   @Override
   public k l() {
      return k.UNKNOWN;
   }

   @Override
   public long b() {
      return -1L;
   }

   @Override
   public l_2 u() {
      return l_2.UNKNOWN;
   }

   // Failure results (6, 7, 8) are logged as errors together with their throwable.
   @Override
   public void onResultReceived(int code, Object data) {
      String message;
      // Code 9 falls into the default branch with any other unknown code, so all of them log an
      // empty message. Example: code 3 logs "RESULT_UNSUPPORTED_ART_VERSION" at debug level.
      switch (code) {
         case 1:
            message = "RESULT_INSTALL_SUCCESS";
            break;
         case 2:
            message = "RESULT_ALREADY_INSTALLED";
            break;
         case 3:
            message = "RESULT_UNSUPPORTED_ART_VERSION";
            break;
         case 4:
            message = "RESULT_NOT_WRITABLE";
            break;
         case 5:
            message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            break;
         case 6:
            message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
            break;
         case 7:
            message = "RESULT_IO_EXCEPTION";
            break;
         case 8:
            message = "RESULT_PARSE_EXCEPTION";
            break;
         case 9:
         default:
            message = "";
            break;
         case 10:
            message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            break;
         case 11:
            message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
      }

      // The data is cast only on the error path, so callers must pass a Throwable or null with
      // codes 6, 7 and 8. Any other type throws ClassCastException. Example: code 7 with an
      // IOException logs "RESULT_IO_EXCEPTION" with its stack trace.
      if (code != 6 && code != 7 && code != 8) {
         Log.d("ProfileInstaller", message);
         return;
      } else {
         Log.e("ProfileInstaller", message, (Throwable)data);
      }
   }

   /**
    * Rejects every input, empty or not.
    */
   public boolean isValid(CharSequence sequence) {
      return false;
   }

   @Override
   public CharSequence load(Preference preference) {
      // Throws ClassCastException if the preference is not an EditTextPreference.
      EditTextPreference editTextPreference = (EditTextPreference)preference;
      if (TextUtils.isEmpty(null)) {
         // The string is resolved through the preference's own context.
         return editTextPreference.getContext().getString(2131689544);
      }
      return null;
   }

   /**
    * Every call gets a null reply whatever its method or arguments; the result must be a
    * ChannelReply.
    */
   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      ((ChannelReply)result).send(null);
   }

   // Named components get their factory wrapped; unnamed ones are passed through unchanged.
   @Override
   public List wrapComponents(ComponentRegistrar registrar) {
      ArrayList wrapped = new ArrayList();
      List components = registrar.getComponents();

      Component component;
      // The add runs in the loop's update clause, after the body, so it stores the rewrapped copy
      // when one was made. The output keeps input order and size.
      for(Iterator iterator = components.iterator(); iterator.hasNext(); wrapped.add(component)) {
         component = (Component)iterator.next();
         String name = component.name;
         if (name != null) {
            WrappedFactory factory = new WrappedFactory(13, name, component);
            // The copy keeps every other field of the original; only the factory is replaced.
            component = new Component(name, component.providedInterfaces, component.dependencies, component.instantiation, component.type, factory, component.publishedEvents);
         }
      }

      return wrapped;
   }

   // A local version wins (status -1); otherwise a remote version gives status 1.
   @Override
   public ModuleAvailability checkModuleAvailable(Context context, String name, ModuleLoader loader) {
      ModuleAvailability availability = new ModuleAvailability();
      // The local lookup runs first, and the remote lookup runs only when it reports 0. Example:
      // local 3 gives status -1 and never queries remote. Local 0 with remote 5 gives status 1 and
      // remoteVersion 5.
      int localVersion = loader.findLocal(context, name);
      availability.localVersion = localVersion;
      if (localVersion != 0) {
         availability.status = -1;
      } else {
         availability.remoteVersion = loader.findRemote(context, name, true);
         if (availability.remoteVersion != 0) {
            availability.status = 1;
         }
      }

      return availability;
   }

   @Override
   public Object apply(Object value) {
      // Identity mapping: the same reference comes back, with null passed through as null.
      return value;
   }
}
