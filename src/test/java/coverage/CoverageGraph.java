package coverage;

import android.content.Context;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsModule;
import coverageserver.CoverageTileServer;
import kotlin.jvm.JvmClassMappingKt;
import search.SearchModule;

/** Starts the app's search/coverage Koin module pointed at a loopback coverage server. */
final class CoverageGraph {

    private CoverageGraph() {
    }

    static Koin start(Context context, CoverageTileServer server) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(SearchModule.TILES_AUTHORITY, server.getAuthority());
        properties.put(SearchModule.TILES_SCHEME, "http");
        if (GlobalContext.INSTANCE.getOrNull() != null) {
            GlobalContext.INSTANCE.stopKoin();
        }
        KoinApplication app = GlobalContext.INSTANCE.startKoin(koin -> {
            KoinExtKt.androidContext(koin, context);
            koin.properties(properties);
            koin.modules(Arrays.asList(SearchModule.create(), AnalyticsModule.create()));
            return kotlin.Unit.INSTANCE;
        });
        return app.getKoin();
    }

    static <T> T get(Koin koin, Class<T> type) {
        return koin.get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }

    /** Runs the main looper until [done] holds (work on background threads posts back to it). */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
