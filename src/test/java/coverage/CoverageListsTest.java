package coverage;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import coverage.data.CityRepository;
import coverage.data.NetworksRepository;
import coverageserver.CoverageTileServer;
import coveragemap.SearchAdapter;
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork;

/**
 * The coverage map's lists from the coverage server: the operators of a region and the city search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoverageListsTest {

    @After
    public void stopGraph() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void operatorsOfARegionComeFromTheServer() {
        try (CoverageTileServer server = new CoverageTileServer()) {
            Koin koin = CoverageGraph.start(RuntimeEnvironment.getApplication(), server);
            NetworksRepository networks = CoverageGraph.get(koin, NetworksRepository.class);
            NetworkIdListMapper codes = CoverageGraph.get(koin, NetworkIdListMapper.class);
            CoverageMapFilterSettings settings =
                    new CoverageMapFilterSettings(true, true, false, false, 0, "", "");

            List<OperatorNetwork> found = networks.fetchNetworks(new NetworkQueryParams(
                    52.0, 1.0, 51.0, -1.0, 11f, codes.convert(settings), Collections.emptyList()));

            assertEquals(Arrays.asList(new OperatorNetwork(1, "Alpha Mobile", "", "", "", ""),
                    new OperatorNetwork(2, "Beta Telecom", "", "", "", "")), found);
            assertEquals(Arrays.asList("2", "3", "4"), server.getNetworkRequests().get(0).get("netwkType[]"));
        }
    }

    @Test
    public void citySearchListsMatchesNearestFirst() {
        try (CoverageTileServer server = new CoverageTileServer()) {
            Koin koin = CoverageGraph.start(RuntimeEnvironment.getApplication(), server);
            ArrayList<City> shown = new ArrayList<>();
            SearchAdapter adapter = new SearchAdapter(RuntimeEnvironment.getApplication(), new CityList(shown));
            adapter.addAll(CoverageGraph.get(koin, CityRepository.class).getCities());
            adapter.setCoordinates(new LatLng(48.85, 2.35));

            adapter.getFilter().filter("R");
            CoverageGraph.idleUntil(() -> adapter.getCount() > 0);

            List<String> names = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                names.add(adapter.getItem(i).getName());
            }
            assertEquals(Arrays.asList("Paris", "Manchester", "Berlin"), names);
        }
    }
}
