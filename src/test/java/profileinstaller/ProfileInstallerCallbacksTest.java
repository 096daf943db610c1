/*
 * Pins down ProfileInstallerCallbacks one interface at a time under Robolectric, which captures
 * android.util.Log in ShadowLog and supplies a real Application context. One shared kind-0
 * instance serves every test but the kind-8 branch of createMap. Each expectation is the exact
 * object, class or text that the call returns.
 */
package profileinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import androidx.camera.core.impl.h0_2;
import androidx.camera.core.impl.k;
import androidx.camera.core.impl.l_2;
import androidx.camera.core.impl.m_2;
import androidx.preference.EditTextPreference;

import channel.MethodCall;
import com.google.firebase.components.ComponentRegistrar;
import components.Component;
import factories.WrappedFactory;
import modules.ModuleLoader;
import plugin.ChannelReply;
import selection.ModuleAvailability;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProfileInstallerCallbacksTest {
   /**
    * Kind 0 takes the ConcurrentSkipListMap branch of createMap.
    */
   private final ProfileInstallerCallbacks callbacks = new ProfileInstallerCallbacks(0);

   @Test
   public void logsResultNamesAtDebugAndFailuresAtErrorWithTheirThrowable() {
      IOException failure = new IOException("disk full");
      // Entries are compared in call order: codes 10 and 9 at debug, code 7 at error carrying the
      // same IOException, then the diagnostic at debug.
      callbacks.onResultReceived(10, null);
      callbacks.onResultReceived(9, null);
      callbacks.onResultReceived(7, failure);
      callbacks.onDiagnosticReceived();
      List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
      assertEquals(Arrays.asList(
            new ShadowLog.LogItem(Log.DEBUG, "ProfileInstaller", "RESULT_INSTALL_SKIP_FILE_SUCCESS", null),
            new ShadowLog.LogItem(Log.DEBUG, "ProfileInstaller", "", null),
            new ShadowLog.LogItem(Log.ERROR, "ProfileInstaller", "RESULT_IO_EXCEPTION", failure),
            new ShadowLog.LogItem(Log.DEBUG, "ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED", null)), logs);
   }

   @Test
   public void createMapIsInsertionOrderedForKind8AndSortedOtherwise() {
      // Kind 8 keeps insertion order; kind 0 gets a sorted, concurrent map.
      assertTrue(new ProfileInstallerCallbacks(8).createMap() instanceof LinkedHashMap);
      assertTrue(callbacks.createMap() instanceof ConcurrentSkipListMap);
   }

   @Test
   public void captureResultIsUnknown() {
      assertSame(h0_2.b, callbacks.a());
      assertSame(m_2.UNKNOWN, callbacks.o());
      assertSame(k.UNKNOWN, callbacks.l());
      assertSame(l_2.UNKNOWN, callbacks.u());
      // b answers -1L.
      assertEquals(-1L, callbacks.b());
   }

   @Test
   public void loadGivesTheAppsNotSetText() {
      // EditTextPreference needs a Context, which Robolectric's Application supplies.
      assertEquals("Not set", callbacks.load(new EditTextPreference(RuntimeEnvironment.getApplication())));
   }

   @Test
   public void onMethodCallRepliesNull() {
      // The slot starts non-null, so assertNull proves that send was called with null and not
      // skipped.
      Object[] reply = {"no reply"};
      // The cast gives the lambda ChannelReply's single method, since MethodResult declares none.
      callbacks.onMethodCall(new MethodCall(), (ChannelReply)value -> reply[0] = value);
      assertNull(reply[0]);
   }

   @Test
   public void wrapComponentsWrapsTheFactoryOfNamedComponentsOnly() {
      // Every field holds a non-default value, so the wrapped copy can be checked field by field.
      Component named = new Component("storage", Collections.singleton(String.class), Collections.emptySet(), 1, 2,
            container -> "storage of " + container, Collections.singleton(Integer.class));
      // A null name marks the case that must stay unwrapped.
      Component unnamed = new Component(null, Collections.emptySet(), Collections.emptySet(), 0, 0, container -> "x", Collections.emptySet());
      // The raw List cast lets a list of components.Component pass as the registrar's
      // Firebase-typed list.
      ComponentRegistrar registrar = () -> (List) Arrays.asList(named, unnamed);

      List wrapped = callbacks.wrapComponents(registrar);

      assertEquals(2, wrapped.size());
      Component first = (Component)wrapped.get(0);
      assertTrue(first.factory instanceof WrappedFactory);
      // The wrapper still delegates to the original lambda, so the text is unchanged.
      assertEquals("storage of app", first.factory.apply("app"));
      assertEquals(named.name, first.name);
      // assertSame shows that the wrapped copy shares these sets with the original instead of
      // copying them.
      assertSame(named.providedInterfaces, first.providedInterfaces);
      assertSame(named.dependencies, first.dependencies);
      assertEquals(named.instantiation, first.instantiation);
      assertEquals(named.type, first.type);
      assertSame(named.publishedEvents, first.publishedEvents);
      // The unnamed component is passed through as the same object.
      assertSame(unnamed, wrapped.get(1));
   }

   @Test
   public void checkModuleAvailablePrefersALocalVersion() {
      // A local 3 wins, so remote stays 0 and status is -1. With no local version, remote 5 gives
      // status 1. With neither, all three values are 0.
      assertEquals("3 0 -1", availability(3, 5));
      assertEquals("0 5 1", availability(0, 5));
      assertEquals("0 0 0", availability(0, 0));
   }

   @Test
   public void applyGivesBackItsInputAndNothingIsValid() {
      Object value = new Object();
      assertSame(value, callbacks.apply(value));
      assertFalse(callbacks.isValid("text"));
   }

   // Local version, remote version and status; the remote version is asked for only when there is no local one.
   private String availability(int local, int remote) {
      ModuleAvailability availability = callbacks.checkModuleAvailable(RuntimeEnvironment.getApplication(), "module", new ModuleLoader() {
         @Override
         public int findLocal(Context context, String name) {
            return local;
         }

         @Override
         public int findRemote(Context context, String name, boolean remoteAllowed) {
            // Fails the test if the remote version is asked for while a local one exists.
            assertEquals(0, local);
            return remote;
         }
      });
      // Joining the three values lets each case be checked with one assertEquals.
      return availability.localVersion + " " + availability.remoteVersion + " " + availability.status;
   }
}
