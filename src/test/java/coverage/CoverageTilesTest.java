package coverage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Map;
import java.util.List;

import app.tiles.CoverageTileProvider;
import coverageserver.CoverageTileServer;
import download.TileDataDownloader;

/**
 * Coverage tiles: the provider builds each tile URL from the filter and fetches it from the loopback tile server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class CoverageTilesTest {

    @Test
    public void tileFollowsTheNetworkFilter() throws Exception {
        try (CoverageTileServer server = new CoverageTileServer()) {
            TileDataDownloader downloader = new TileDataDownloader();
            CoverageTileProvider provider = new CoverageTileProvider(
                    new TileUrlBuilder(new DeviceInfo("84", "device-1", "phone", 35), "http", server.getAuthority()),
                    downloader, new TileBitmapProcessor(downloader));
            CoverageMapFilterSettings settings =
                    new CoverageMapFilterSettings(false, true, false, false, 0, "All", "4G");
            provider.setFilterSettings(settings);

            Tile fourG = provider.getTile(3, 5, 4);
            Map<String, List<String>> asked = server.getRequests().get(0);
            assertEquals(Arrays.asList("4G"), asked.get("netwkType[]"));
            assertEquals(Arrays.asList("all"), asked.get("netwkID"));
            assertEquals(Arrays.asList("4"), asked.get("zoom"));
            assertEquals(Arrays.asList("device-1"), asked.get("device_id"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(fourG.data, 0, fourG.data.length);
            assertEquals(256, bitmap.getWidth());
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

            settings.set5gSelected(false);
            assertSame(TileProvider.NO_TILE, provider.getTile(3, 5, 4));
        }
    }
}
