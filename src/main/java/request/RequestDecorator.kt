package request

/**
 * Adds a platform's own headers to a resource request; this plain one adds none.
 */
open class RequestDecorator {
    /**
     * Returns the given map itself; subclasses override this to add headers.
     */
    open fun decorate(headers: Map<String, String>): Map<String, String> = headers
}
