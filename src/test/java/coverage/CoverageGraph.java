package coverage;

import android.content.Context;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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
        KoinApplication app = GlobalContext.INSTANCE.startKoin(koin -> {
            KoinExtKt.androidContext(koin, context);
            koin.properties(properties);
            koin.modules(Arrays.asList(SearchModule.create()));
            return kotlin.Unit.INSTANCE;
        });
        return app.getKoin();
    }

    static <T> T get(Koin koin, Class<T> type) {
        return koin.get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }
}
