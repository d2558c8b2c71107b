/*
 * Throwable subclass that carries only a message, passed to Throwable.
 */
package app.error

class SimpleException : Throwable {

    constructor(s: String): super(s)
}
