/*
 * Turns the text of stored lists into the entries list, one ListEntry per line. Each line is split
 * on "/", with the id in the third field and the name in the fourth. Leading tabs give the nesting
 * depth, and a negative id marks a line whose deeper-indented lines below it are its contents.
 * Every load clears entries and seenIds first, fills them, and clears seenIds again. The ids that
 * exist only within one load are dropped, while currentId, currentKeyword and filtered persist.
 * refresh uses those three to repeat the last load in the same mode.
 */
package app.playlist;

import com.lorlaro.cradio.PlayerActivity;
import com.lorlaro.cradio.R;

import storage.PlaylistStore;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Builds the list entries from the stored lists, either by a keyword search
 * (loadFiltered) or by browsing one list or folder (loadBrowse).
 */
public final class PlaylistLoader {

    public final PlayerCallback listener;
    public final ArrayList<ListEntry> entries = new ArrayList<>();
    /**
     * Holds the positive ids already added during the running load, so a line met twice, or in two
     * lists, appears only once.
     */
    public final HashSet<Integer> seenIds = new HashSet<>();

    /** Current list id. */
    public int currentId = 0;
    /** Set by MainActivity from the first folder below the root. */
    public int filterMode = 0;
    /**
     * Replayed by refresh. After a browse with id -1 it holds the "-1/" prefixed key rather than
     * the bare keyword.
     */
    public String currentKeyword = "";

    /** true when the last load was a search, false when it was a browse. */
    public boolean filtered;

    public PlaylistLoader(PlayerCallback listener) {
        this.listener = listener;
    }

    // tab-depth of a line.
    public static int indentLevel(String s) {
        // Counts only leading tab characters, so "\t\tName" gives 2 and spaces never add depth.
        int n = 0;
        for (int i = 0; i < s.length() && s.charAt(i) == '\t'; i++) {
            n++;
        }
        return n;
    }

    // parses one store line; only positive ids are added, each once.
    // returns the parsed id, or 0 for a line with too few fields.
    public int addEntry(String s) {
        // For a line "a/b/7/Song", fields[2] is "7" and fields[3] is "Song". A third field that is
        // not a number makes Integer.parseInt throw NumberFormatException to the caller.
        String[] fields = s.split("/");
        if (fields.length < 4) {
            return 0;
        }
        int id = Integer.parseInt(fields[2]);
        // Only positive ids are kept, and HashSet.add returns false for a repeat, so the second
        // copy is skipped. Zero and negative ids are still returned so callers can tell folder
        // lines apart.
        if (id > 0 && seenIds.add(id)) {
            entries.add(new ListEntry(fields[3], id));
        }
        return id;
    }

    // like addEntry, but non-positive ids are always added.
    public void appendEntry(String s) {
        String[] fields = s.split("/");
        if (fields.length < 4) {
            return;
        }
        int id = Integer.parseInt(fields[2]);
        // Non-positive ids are never put in seenIds, so each folder line is listed as often as it
        // occurs.
        if (id <= 0) {
            entries.add(new ListEntry(fields[3], id));
        } else {
            if (!seenIds.add(id)) {
                return;
            }
            entries.add(new ListEntry(fields[3], id));
        }
    }

    /**
     * Search mode: id 0 searches lists 15, 13 and 12 for the keyword; a negative id
     * loads all of list -id; a positive id looks up "-1/" + keyword in list id.
     */
    public void loadFiltered(String keyword, int id) {
        filtered = true;
        currentId = id;
        currentKeyword = keyword;
        // Without this reset, ids from the previous load would hide entries in this one.
        seenIds.clear();
        entries.clear();
        if (id == 0) {
            // The three lists are searched in this order, and seenIds is shared across them. An
            // entry present in both 15 and 12 is therefore taken from 15 only.
            collectLines(keyword, new int[] {15, 13, 12});
        } else if (id < 0) {
            // An empty keyword makes collectLines add every line of list -id, and addEntry drops
            // the non-positive ones.
            collectLines("", new int[] {-id});
        } else {
            // The "-1/" prefix restricts hits to lines where that exact text directly precedes the
            // keyword.
            collectLines("-1/" + keyword, new int[] {id});
        }
        seenIds.clear();
    }

    // finds lines containing keyword (case-insensitive); for folder lines (negative id)
    // the deeper-indented lines below are added too. An empty keyword adds every line.
    public void collectLines(String keyword, int[] lists) {
        String lk;
        // The keyword is lowercased here and the list text below, so matching ignores case. The
        // line itself is cut from st so names keep their original case.
        boolean plain = keyword.equals("");
        if (!plain) {
            lk = keyword.toLowerCase();
        } else {
            lk = keyword;
        }
        for (int i : lists) {
            String st = PlaylistStore.readList(i);
            if (st.length() > 0) {
                if (plain) {
                    String[] lines = st.split("\n");
                    for (String line : lines) {
                        addEntry(line);
                    }
                } else {
                    String lst = st.toLowerCase();
                    int pos = 0;
                    do {
                        pos = lst.indexOf(lk, pos);
                        if (pos < 0) {
                            break;
                        }
                        // The line starts just after the previous newline, or at 0 when the hit is
                        // on the first line.
                        int j = lst.lastIndexOf('\n', pos);
                        if (j < 0) {
                            j = 0;
                        } else {
                            j++;
                        }
                        // pos now sits on the line's newline, so the next indexOf cannot find a
                        // second hit in the same line.
                        pos = lst.indexOf('\n', pos);
                        if (pos < 0) {
                            pos = lst.length();
                        }
                        String line = st.substring(j, pos);
                        int id = addEntry(line);
                        // For a folder hit, every following line indented deeper than the folder
                        // is added. Nested folder lines among them are skipped by addEntry, but
                        // their positive-id children are kept. For a folder at depth 1, lines at
                        // depths 2 and 3 are added until a line at depth 1 or 0.
                        if (id < 0) {
                            int level = indentLevel(line);
                            while (true) {
                                j = pos + 1;
                                // Reaching the end of the text ends the walk, and the outer loop
                                // then ends too, because pos is at the end.
                                if (j >= lst.length()) {
                                    break;
                                }
                                pos = lst.indexOf('\n', j);
                                if (pos < 0) {
                                    pos = lst.length();
                                }
                                line = st.substring(j, pos);
                                if (indentLevel(line) <= level) {
                                    // the next search starts at this line, which may match too.
                                    pos = j;
                                    break;
                                }
                                addEntry(line);
                            }
                        }
                    } while (pos < lst.length());
                }
            }
        }
    }

    /** Browse mode: only the active folder's direct children. */
    public void loadBrowse(String keyword, int id) {
        // Browse mode only reads currentKeyword and currentId. id -1 searches the current list for
        // the keyword, and any other negative id browses list -id without a keyword. Id 0 clears
        // the keyword, and a positive id keeps the keyword already stored.
        filtered = false;
        seenIds.clear();
        entries.clear();
        if (id == -1) {
            this.currentKeyword = "-1/" + keyword;
        } else if (id < 0) {
            this.currentKeyword = "";
            this.currentId = -id;
        } else {
            if (id == 0) {
                this.currentKeyword = "";
            }
            this.currentId = id;
        }
        int listId = this.currentId;
        String key = this.currentKeyword;
        // With no key, list 0 shows all of its lines and other lists show only depth-1 lines.
        boolean byIndent = key.equals("");
        String st = PlaylistStore.readList(listId);
        if (st.length() > 0) {
            if (byIndent) {
                String[] lines = st.split("\n");
                if (lines.length > 0) {
                    for (String line : lines) {
                        if (listId == 0 || indentLevel(line) == 1) {
                            // appendEntry is used so that folder lines, which have non-positive
                            // ids, are shown as entries.
                            appendEntry(line);
                        }
                    }
                }
            } else {
                int pos = 0;
                do {
                    // Unlike collectLines, this search is case-sensitive.
                    int match = st.indexOf(key, pos);
                    if (match < 0) {
                        break;
                    }
                    int j = st.lastIndexOf('\n', match);
                    if (j < 0) {
                        j = 0;
                    } else {
                        j++;
                    }
                    pos = st.indexOf('\n', match);
                    if (pos < 0) {
                        pos = st.length();
                    }
                    String line = st.substring(j, pos);
                    int lineId = addEntry(line);
                    if (lineId < 0) {
                        // folder match: keep only its next-level children.
                        int level = indentLevel(line) + 1;
                        // This steps past the newline so the walk begins on the line after the
                        // folder.
                        pos++;
                        int end;
                        for (; pos < st.length(); pos = end + 1) {
                            end = st.indexOf('\n', pos);
                            if (end < 0) {
                                end = st.length();
                            }
                            line = st.substring(pos, end);
                            int cur = indentLevel(line);
                            if (cur <= level - 1) {
                                break;
                            }
                            if (cur == level) {
                                appendEntry(line);
                            }
                        }
                    } else {
                        // Moving past the newline starts the next search on the following line.
                        pos++;
                    }
                } while (pos < st.length());
            }
        }
        seenIds.clear();
        PlayerCallback playerCallback = this.listener;
        if (playerCallback != null) {
            // The listener must be a PlayerActivity, or this cast throws ClassCastException.
            PlayerActivity act = (PlayerActivity) playerCallback;
            // extra last entry with the fixed id -990
            entries.add(new ListEntry(act.getString(R.string.enter_list), -990));
        }
    }

    /** Rebuilds the entries from the current list id and keyword. */
    public void refresh() {
        if (filtered) {
            // currentKeyword and currentId are passed back in. In browse mode a positive id leaves
            // the keyword unchanged, while id 0 clears it.
            loadFiltered(currentKeyword, currentId);
        } else {
            loadBrowse(currentKeyword, currentId);
        }
        PlayerCallback playerCallback = this.listener;
        if (playerCallback != null) {
            PlayerActivity act = (PlayerActivity) playerCallback;
            if (this.currentId == 99) {
                // list 99 is parsed on first use; if it has no entries the radio list is reloaded.
                if (PlaylistStore.favoriteIds == null) {
                    PlaylistStore.loadFavorites(PlaylistStore.readList(99));
                }
                // Both calls are made only when list 99 parses to no favorite ids.
                if (PlaylistStore.favoriteIds.size() <= 0) {
                    act.loadRadioList(false);
                    act.updateFavoriteButton();
                }
            }
        }
    }
}
