/*
 * Defines a single action with no arguments or result, performed through run().
 */
package app.tasks;

public interface
    Command
{
    void run();
}
