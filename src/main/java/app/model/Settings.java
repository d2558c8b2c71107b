/*
 * Empty settings type; the int constructor ignores its argument.
 */
package app.model;

public final class Settings {
    public Settings() {}

    public Settings(int key) {}
}
