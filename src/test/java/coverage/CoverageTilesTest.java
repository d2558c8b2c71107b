package coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.tiles.CoverageTileProvider;
import coverageserver.CoverageTileServer;

/**
 * Coverage tiles: the provider from the app's Koin graph builds each tile URL from the filter and fetches it from
 * the coverage server the Koin property names (here the loopback stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class CoverageTilesTest {

    @After
    public void stopGraph() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void tileFollowsTheNetworkFilter() throws Exception {
        try (CoverageTileServer server = new CoverageTileServer()) {
            Koin koin = CoverageGraph.start(RuntimeEnvironment.getApplication(), server);
            CoverageTileProvider provider = CoverageGraph.get(koin, CoverageTileProvider.class);
            CoverageMapFilterSettings settings =
                    new CoverageMapFilterSettings(false, true, false, false, 0, "All", "4G");
            provider.setFilterSettings(settings);

            Tile fourG = provider.getTile(3, 5, 4);
            Map<String, List<String>> asked = server.getRequests().get(0);
            assertEquals(Arrays.asList("4G"), asked.get("netwkType[]"));
            assertEquals(Arrays.asList("all"), asked.get("netwkID"));
            assertEquals(Arrays.asList("4"), asked.get("zoom"));
            assertEquals(Arrays.asList("android"), asked.get("client"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(fourG.data, 0, fourG.data.length);
            assertEquals(256, bitmap.getWidth());
            // The tile is drawn at alpha 120 of 255 so the map shows through.
            assertEquals(120, android.graphics.Color.alpha(bitmap.getPixel(10, 10)));

            settings.set4gSelected(false);
            settings.set5gSelected(true);
            settings.setSelectedNetworkId(7);
            settings.setColorBlindMap(true);
            Tile fiveG = provider.getTile(3, 5, 4);
            asked = server.getRequests().get(1);
            assertEquals(Arrays.asList("5G"), asked.get("netwkType[]"));
            assertEquals(Arrays.asList("7"), asked.get("netwkID"));
            assertEquals(Arrays.asList("linear(b35806 22.5%,542788 45%)"), asked.get("cmap"));
            assertNotNull(fiveG);
            assertNotEquals(Arrays.hashCode(fourG.data), Arrays.hashCode(fiveG.data));

            // No network type asked: the server has no tile, the map gets NO_TILE.
            settings.set5gSelected(false);
            assertSame(TileProvider.NO_TILE, provider.getTile(3, 5, 4));
        }
    }
}
