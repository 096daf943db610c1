/*
 * Drives one ProfileInstallerCallbacks of kind 8 through each interface it implements, under
 * Robolectric, then builds a context chain and runs collectSuspend, printing each outcome rather
 * than asserting it. Log lines are read back from ShadowLog afterwards, so they are printed only
 * after the callbacks that write them.
 */
import android.util.Log
import app.flow.collectSuspend
import androidx.camera.core.impl.h0_2
import androidx.preference.EditTextPreference
import channel.MethodCall
import com.google.firebase.components.ComponentRegistrar
import components.Component
import coroutine.context.Element
import coroutine.context.Key
import factories.WrappedFactory
import functions.Mapper
import modules.ModuleLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import plugin.ChannelReply
import profileinstaller.ProfileInstallerCallbacks
import sink.Collector
import stream.Source
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Calls each library job once, as other code calls it, and prints the results:
 * mvn -B -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    /**
     * Each read of key gives a new Named(name). Named is a data class, so two Settings with the
     * same name share a key, and the later one replaces the earlier in a chain.
     */
    private data class Setting(val name: String, val value: Any) : Element {
        override val key: Key get() = Named(name)

        override fun toString() = "$name=$value"
    }

    private data class Named(val name: String) : Key

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val callbacks = ProfileInstallerCallbacks(8)

        callbacks.onResultReceived(1, null)
        // The tests expect code 7 with an exception to be logged at error level with that
        // exception attached.
        callbacks.onResultReceived(7, IOException("disk full"))
        callbacks.onDiagnosticReceived()
        for (log in ShadowLog.getLogsForTag("ProfileInstaller")) {
            // Error entries print as E and all others as D; a throwable is appended only when the
            // entry has one.
            println("log ${if (log.type == Log.ERROR) "E" else "D"}: ${log.msg} ${log.throwable ?: ""}")
        }
        // The tests expect a LinkedHashMap for kind 8 and a ConcurrentSkipListMap for kind 0.
        println("createMap: kind 8 -> ${callbacks.createMap().javaClass.simpleName}, kind 0 -> ${ProfileInstallerCallbacks(0).createMap().javaClass.simpleName}")
        // The tests expect a to give h0_2.b, each other getter its UNKNOWN constant, and b to give
        // -1.
        println("capture result: a is h0_2.b: ${callbacks.a() === h0_2.b}, o=${callbacks.o()}, l=${callbacks.l()}, b=${callbacks.b()}, u=${callbacks.u()}")
        println("load -> ${callbacks.load(EditTextPreference(context))}")
        // The lambda is the ChannelReply; the tests expect it to receive null.
        callbacks.onMethodCall(MethodCall(), ChannelReply { println("onMethodCall replied $it") })

        val database = Component("database", setOf<Any>(), setOf<Any>(), 0, 0, Mapper { "database for $it" }, setOf<Any>())
        // The tests expect this null-named component back as the very same object, with its
        // factory not wrapped.
        val unnamed = Component(null, setOf<Any>(), setOf<Any>(), 0, 0, Mapper { "unnamed" }, setOf<Any>())
        @Suppress("UNCHECKED_CAST")
        val registrar = ComponentRegistrar { listOf(database, unnamed) as List<com.google.firebase.components.Component<*>> }
        for (component in callbacks.wrapComponents(registrar)) {
            component as Component
            println("component ${component.name}: wrapped ${component.factory is WrappedFactory}, factory gives ${component.factory.apply("app")}, same object: ${component === unnamed}")
        }

        val loader = object : ModuleLoader {
            // Only "local" has a local version (2) and only "remote" a remote one (5); every other
            // name gets 0 from both.
            override fun findLocal(context: android.content.Context, name: String) = if (name == "local") 2 else 0

            override fun findRemote(context: android.content.Context, name: String, remote: Boolean) = if (name == "remote") 5 else 0
        }
        // The tests predict local 2 0 -1, remote 0 5 1 and missing 0 0 0; findRemote is never
        // asked for "local".
        for (name in listOf("local", "remote", "missing")) {
            val availability = callbacks.checkModuleAvailable(context, name, loader)
            println("module $name: local ${availability.localVersion}, remote ${availability.remoteVersion}, status ${availability.status}")
        }
        // The tests expect apply to return its argument unchanged and isValid to answer false.
        println("apply(42) -> ${callbacks.apply(42)}, isValid -> ${callbacks.isValid("text")}")

        val chain = Setting("dispatcher", "io") + Setting("name", "printer") + Setting("job", 1)
        // The chain prints as [dispatcher=io, name=printer, job=1]. Adding dispatcher=main drops
        // dispatcher=io and appends the new one, giving [name=printer, job=1, dispatcher=main].
        // Removing job leaves [dispatcher=io, name=printer].
        println("chain $chain; name -> ${chain[Named("name")]}; + dispatcher=main -> ${chain + Setting("dispatcher", "main")}; - job -> ${chain - Named("job")}")

        val source = object : Source {
            override suspend fun collect(collector: Collector) = listOf("first", "second").forEach { collector.emit(it) }
        }
        val sink = object : Collector {
            override suspend fun emit(value: Any?) = println("sink received $value")
        }
        // The sink should print IndexedValue(0, first), then IndexedValue(1, second); getOrThrow
        // makes a failed result throw.
        suspend { collectSuspend(source, sink) }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
    }
}
