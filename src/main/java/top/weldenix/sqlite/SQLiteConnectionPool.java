/*
 * Hands out and takes back SQLiteConnection objects for one config, with getConnection, recycle,
 * discard and shutdown synchronized. A file database gets a cached connection removed from the
 * queue or a newly opened one, and up to four are kept idle. An in-memory database shares one
 * connection that stays cached until shutdown. activeConnection counts connections opened minus
 * released, and discard drops a connection whose setup failed.
 */
package top.weldenix.sqlite;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.weldenix.LogName;

/**
 * 自定义的连接池
 */
class SQLiteConnectionPool {

    private static final Logger LOG = LoggerFactory.getLogger(LogName.SQLITE);
    /**
     * Static, so connection ids are unique across all pools in the process, starting at 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    private final SQLiteConfig config;
    private final int coreSize;
    private int activeConnection;

    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final Queue<SQLiteConnection> cache = new LinkedList<>();

    SQLiteConnectionPool(SQLiteConfig config) {
        this.config = config;
        // An in-memory database lives only as long as its connection, so one is kept; file
        // databases keep up to four idle connections.
        this.coreSize = config.isMemoryDb() ? 1 : 4;
    }

    int nextConnectionId() {
        return nextId.incrementAndGet();
    }

    SQLiteConfig config() {
        return config;
    }

    private synchronized boolean cacheIsFull() {
        return coreSize <= cache.size();
    }

    void updateActiveConnection(int diff) {
        this.activeConnection += diff;
        LOG.debug("pool.activeConnection={}", activeConnection);
    }

    synchronized SQLiteConnection getConnection() {
        SQLiteConnection conn;
        // peek leaves the singleton in the queue, so every caller shares one connection and sees
        // it as reused.
        if (config.isMemoryDb()) {
            conn = cache.peek();    // 单例
        } else {
            conn = cache.poll();
        }
        if (conn != null) {
            LOG.debug("get pooled {}", conn.reuse());
            return conn;
        }
        // There is no upper bound: an empty cache always opens a new connection. If open() fails,
        // it throws before the counter changes.
        conn = SQLiteConnection.open(this);
        updateActiveConnection(1);
        if (config.isMemoryDb()) {
            cache.offer(conn);// 单例
        }
        LOG.debug("get new {}", conn);
        return conn;
    }

    synchronized void recycle(SQLiteConnection conn) {
        if (config.isMemoryDb()) {
            // the in-memory singleton stays open until the pool is closed
            if (!isClosed()) {
                return;
            }
        } else {
            // If six file connections are returned while the pool is open, the first four are
            // cached and the fifth and sixth are released.
            if (!isClosed() && !cacheIsFull()) {
                cache.offer(conn);
                LOG.debug("{} recycled, cache.size={}", conn, cache.size());
                return;
            }
        }
        conn.release();
        updateActiveConnection(-1);
    }

    /**
     * Releases a connection whose setup failed and drops it from the cache, so the next
     * getConnection opens a fresh one.
     */
    synchronized void discard(SQLiteConnection conn) {
        // Removal matters for the in-memory singleton, which stays queued after getConnection; a
        // file connection handed out is normally absent, so remove does nothing.
        cache.remove(conn);
        conn.release();
        updateActiveConnection(-1);
    }

    private boolean isClosed() {
        return closed.get();
    }

    synchronized void shutdown() {
        closed.set(true);
        SQLiteConnection conn;
        // close() calls back into recycle, which sees the pool as closed and releases the
        // connection. The nested synchronized call works because Java monitors are re-entrant.
        while ((conn = cache.poll()) != null) {
            conn.close();
        }
    }

}
