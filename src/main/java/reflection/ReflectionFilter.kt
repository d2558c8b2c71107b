package reflection

/** Class, method and field names a reflection run leaves out. */
class ReflectionFilter(val classes: List<String?>, val methods: List<String?>, val fields: List<String?>)
