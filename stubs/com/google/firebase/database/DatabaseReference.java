/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseReference (see FirebaseDatabase): a path in the
 * in-memory tree that can be written, pushed to and changed by a transaction.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(db, childPath);
    }

    /**
     * Keys are "-" plus a microsecond count, not the SDK's 20-character push ids.
     */
    public DatabaseReference push() {
        return child(db.nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Nothing to keep: the tree lives in this process. */
    public void keepSynced(boolean keepSynced) {
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            db.write(child(entry.getKey()).path, entry.getValue());
        }
        db.changed(path);
        if (listener != null) {
            db.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    /**
     * doTransaction runs exactly once here, and onComplete always reports committed; the SDK may
     * rerun it, first with a cached or null value.
     */
    public void runTransaction(final Transaction.Handler handler) {
        final DataSnapshot result;
        synchronized (db) {
            MutableData data = new MutableData(db.read(path));
            db.write(path, handler.doTransaction(data).data.getValue());
            result = snapshot();
        }
        db.changed(path);
        db.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, true, result);
            }
        });
    }
}
