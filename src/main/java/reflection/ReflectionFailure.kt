package reflection

/** Why a reflection run gave no dump. */
class ReflectionFailure {
    /**
     * The only reason a run can give.
     */
    enum class Reason { CONFIGURATION_NOT_PROVIDED }
}
