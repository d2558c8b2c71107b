package app.convert2;

/**
 * Two-way mapper: map goes In to Out, and reverse goes Out to In.
 */
public interface DataMapper<In, Out> extends ResultMapper<In, Out>, BackConverter<In, Out> {

    @Override
    In reverse(Out value);
}
