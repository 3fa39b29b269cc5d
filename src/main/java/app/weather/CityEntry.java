/*
 * Pairs a station's display name with its data file name; both are fixed at construction.
 */
package app.weather;

/**
 * One station of the station list: its display name and the data file that getCityUrl appends.
 */
public class CityEntry {
    public final String name;
    public final String jsonFile;

    public CityEntry(String name, String jsonFile) {
        this.name = name;
        this.jsonFile = jsonFile;
    }
}
