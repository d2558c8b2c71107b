package converters

interface Converter<I, O> {

    fun convert(input: I): O
}
