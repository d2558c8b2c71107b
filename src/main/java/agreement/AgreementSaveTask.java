package agreement;

import ui.MonsterPrefs;

/**
 * Stores the user's data-collection choice and starts the data-collection engine when it is given.
 */
public final class AgreementSaveTask implements Runnable {
    private final AgreementRepository repository;
    private final boolean agreed;

    public AgreementSaveTask(AgreementRepository repository, boolean agreed) {
        this.repository = repository;
        this.agreed = agreed;
    }

    @Override
    public void run() {
        // apply() writes asynchronously, so the service may start before the write reaches disk.
        // Refusing only stores false.
        MonsterPrefs.getPrefs().edit().putBoolean("pref_has_user_agreed_to_collect_data", agreed).apply();
        if (agreed) {
            repository.service.start();
        }
    }
}
