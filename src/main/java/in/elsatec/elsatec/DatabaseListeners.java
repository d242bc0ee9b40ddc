/*
 * Pairs each database reference with the value listener added to it, in two lists kept at the same
 * index, so a screen can detach every listener it added with one call.
 */
package in.elsatec.elsatec;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The value listeners that a screen has added, so that it can remove them all when their data is
 * read again or the screen goes away.
 */
class DatabaseListeners {
    private final List<DatabaseReference> references = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();

    void add(DatabaseReference reference, ValueEventListener listener) {
        references.add(reference);
        listeners.add(reference.addValueEventListener(listener));
    }

    void removeAll() {
        for (int i = 0; i < listeners.size(); i++) {
            references.get(i).removeEventListener(listeners.get(i));
        }
        // Both lists are emptied after removal, so a second removeAll does nothing.
        references.clear();
        listeners.clear();
    }
}
