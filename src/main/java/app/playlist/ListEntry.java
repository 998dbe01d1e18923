/*
 * Immutable pair of a display name and a numeric id, filled in by the loader's parsing methods.
 */
package app.playlist;

/** An entry of the loaded list: display name and id. */
public final class ListEntry {
    public final int id;
    public final String name;

    public ListEntry(String name, int id) {
        this.id = id;
        this.name = name;
    }
}
