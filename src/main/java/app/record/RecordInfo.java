package app.record;

/**
 * Extra information a {@link app.model.ResultRecord} carries.
 */
public interface RecordInfo {
}
