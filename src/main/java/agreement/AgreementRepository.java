package agreement;

import java.util.concurrent.Executor;

import datacollection.DataCollectionService;
import ui.MonsterPrefs;

/**
 * Where the agreement is kept: the preferences, the data-collection engine it switches, and the
 * executor the save runs on.
 */
public final class AgreementRepository {
    public final MonsterPrefs context;
    public final DataCollectionService service;
    public final Executor executor;

    /**
     * Only keeps the three values as given; nothing is started or checked here.
     */
    public AgreementRepository(MonsterPrefs prefs, DataCollectionService service, Executor executor) {
        this.context = prefs;
        this.service = service;
        this.executor = executor;
    }
}
