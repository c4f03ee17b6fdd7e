package top.weldenix.sqlite;

import java.io.Closeable;

/**
 * Base of the objects that hold a native resource: {@link #close()} hands the release to
 * {@link #onAllReferencesReleased()}.
 */
public abstract class SQLiteClosable implements Closeable {

    /**
     * Called by {@link #close()} to release what the object holds.
     */
    protected abstract void onAllReferencesReleased();

    /**
     * Releases the resource; subclasses make a second call do nothing.
     */
    @Override
    public void close() {
        // Nothing guards against a second call here, so a repeated close reaches the subclass each
        // time.
        onAllReferencesReleased();
    }
}
