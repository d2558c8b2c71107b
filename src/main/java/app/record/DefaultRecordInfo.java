package app.record;

/**
 * The {@link RecordInfo} a {@link app.model.ResultRecord} is built with.
 */
public class DefaultRecordInfo implements RecordInfo {
}
