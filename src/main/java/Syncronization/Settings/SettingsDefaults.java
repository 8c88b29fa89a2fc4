/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package Syncronization.Settings;

public final class SettingsDefaults {
}
