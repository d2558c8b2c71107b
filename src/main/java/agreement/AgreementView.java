package agreement;

/**
 * The data-collection agreement screen as its presenter sees it.
 */
public interface AgreementView {
}
