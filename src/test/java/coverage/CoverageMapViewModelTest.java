package coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.coveragemap.CoverageMapEvent;
import app.coveragemap.CoverageMapUiStateUpdate;
import app.coveragemap.CoverageMapViewModel;
import app.coveragemap.LocationPermissionState;
import coverageserver.CoverageTileServer;
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork;

/**
 * The coverage tab's view model from the app's Koin graph: cities for the search, the operators of the region in
 * the network filter, and locate-me asking for the permission when it is missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoverageMapViewModelTest {

    @After
    public void stopGraph() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void citiesOperatorsAndPermissionRequest() {
        try (CoverageTileServer server = new CoverageTileServer()) {
            Application app = RuntimeEnvironment.getApplication();
            Koin koin = CoverageGraph.start(app, server);
            CoverageMapViewModel viewModel = CoverageGraph.get(koin, CoverageMapViewModel.class);
            List<Object> states = new ArrayList<>();
            List<Object> actions = new ArrayList<>();
            viewModel.getViewStates().observeForever(states::add);
            viewModel.getActionStates().observeForever(actions::add);

            viewModel.init(app);
            CoverageGraph.idleUntil(() -> states.stream().anyMatch(s -> s instanceof CoverageMapUiStateUpdate.UpdateCitiesList));

            CoverageMapUiStateUpdate.ShowState first = (CoverageMapUiStateUpdate.ShowState) states.get(0);
            assertEquals(LocationPermissionState.DefaultState.INSTANCE, first.getState().getLocationBannerState());
            CoverageMapUiStateUpdate.UpdateFilterSelected filter = (CoverageMapUiStateUpdate.UpdateFilterSelected) states.stream()
                    .filter(s -> s instanceof CoverageMapUiStateUpdate.UpdateFilterSelected).findFirst().get();
            assertEquals("All operators", filter.getFilterSettings().getSelectedNetworkName());
            assertEquals("2G/3G/4G", filter.getFilterSettings().getSelectedNetworkTypeDisplay());
            CoverageMapUiStateUpdate.UpdateCitiesList cities = (CoverageMapUiStateUpdate.UpdateCitiesList) states.get(states.size() - 1);
            assertEquals(5, cities.getCityList().size());

            viewModel.loadCoverageData(new NetworkQueryParams(52.0, 1.0, 51.0, -1.0, 11f,
                    Collections.emptyList(), Collections.emptyList()));
            CoverageGraph.idleUntil(() -> viewModel.getNetworks().size() > 1);
            viewModel.onFilterClicked();
            CoverageGraph.idleUntil(() -> !actions.isEmpty());
            CoverageMapEvent.ShowNetworkFilter shown = (CoverageMapEvent.ShowNetworkFilter) actions.get(0);
            List<String> names = new ArrayList<>();
            for (OperatorNetwork network : shown.getOperatorList()) {
                names.add(network.getName());
            }
            assertEquals(java.util.Arrays.asList("Alpha Mobile", "Beta Telecom"), names);

            viewModel.onLocationButtonClicked();
            CoverageGraph.idleUntil(() -> actions.size() > 1);
            assertTrue(actions.get(1) instanceof CoverageMapEvent.ShowPermissionRequired);
        }
    }
}
