/*
 * Runs HttpTask and its two caching wrappers against a local BackendServer, which is started
 * before each test and stopped after it. Error statuses must reach the caller as
 * HttpTaskResponseException carrying status, URL and body. CachedHttpTask and CacheHttpTask share
 * one cache file in a temporary folder. The server's request log, counted per path, shows which
 * reads went to the network.
 */
package com.pelnonix.android.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.gas.exception.HttpTaskResponseException;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static HttpTask task(String path) {
        HttpTask task = new HttpTask(BackendServer.BASE_URL);
        task.setPath(path);
        return task;
    }

    /**
     * Counts the logged requests whose path matches exactly: a cached answer adds nothing and a
     * network read adds one.
     */
    private static long asked(String path) {
        return BackendServer.requests().stream().filter(r -> r.path().equals(path)).count();
    }

    @Test
    public void errorStatusThrowsWithStatusUrlAndBody() throws Exception {
        HttpTaskResponseException e = assertThrows(HttpTaskResponseException.class, task("v2/nowhere")::execute);
        assertEquals(404, e.getStatusCode());
        // The exception has no getters for what it keeps.
        Field url = HttpTaskResponseException.class.getDeclaredField("m_url");
        Field body = HttpTaskResponseException.class.getDeclaredField("m_error");
        url.setAccessible(true);
        body.setAccessible(true);
        assertEquals(BackendServer.BASE_URL + "v2/nowhere", url.get(e));
        assertTrue(((String) body.get(e)).contains("not found"));
    }

    @Test
    public void errorStatusWithoutBodyThrowsWithStatus() {
        HttpTask head = task("v2/nowhere");
        // A HEAD response has no body, so this checks that the status still reaches the exception
        // when there is no error text to read.
        head.setRequestMethod("HEAD");
        assertEquals(404, assertThrows(HttpTaskResponseException.class, head::execute).getStatusCode());
    }

    @Test
    public void cachedTaskReadsCacheFirstAndCacheTaskOnlyOnFailure() throws Exception {
        File file = new File(tmp.getRoot(), "cache/result");
        byte[] one = new CachedHttpTask(task("tapad/one"), file).execute();
        assertTrue(new String(one).contains("\"one\""));
        // A second CachedHttpTask for the same URI is answered from the file, so the server sees
        // the path only once.
        assertArrayEquals(one, new CachedHttpTask(task("tapad/one"), file).execute());
        assertEquals(1, asked("tapad/one"));
        // An entry for another URI is a miss: the network answers and replaces the entry.
        assertTrue(new String(new CachedHttpTask(task("tapad/two"), file).execute()).contains("\"two\""));
        assertEquals(1, asked("tapad/two"));

        // CacheHttpTask goes to the network while the server is up, so the count rises to 2. Its
        // answer puts the tapad/one entry back in the file, and the read after the stop depends on
        // that.
        assertArrayEquals(one, new CacheHttpTask(task("tapad/one"), file).execute());
        assertEquals(2, asked("tapad/one"));
        BackendServer.stop();
        assertArrayEquals(one, new CacheHttpTask(task("tapad/one"), file).execute());
        // With the server down and the file holding the tapad/one entry, the other URI has no
        // fallback, and the failure comes out as IOException.
        assertThrows(IOException.class, new CacheHttpTask(task("tapad/two"), file)::execute);
    }
}
