/*
 * Holds, in one public static field, the city name shared across the app; it stays null until
 * something assigns it.
 */
package app.defaults;

/**
 * The city that the spinner preselects; MeteoApp sets it at start and a city selection replaces it.
 */
public class CityDefaults {
    public static String selectedCity;
}
