/*
 * Caches an HttpTask's body in one file keyed by its request Uri and prefers that copy over the
 * network. execute calls loadCache first and runs the request only on a miss, then rewrites
 * whatever result it has through cacheResult. The file stores an int length with the Uri text,
 * followed by an int length with the body. Only one Uri is held at a time, so a different request
 * replaces it.
 */
package com.pelnonix.android.task;

import android.net.Uri;

import com.pelnonix.android.util.DataUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Return the cached result if there is one, otherwise run the HttpTask and cache its result; fall back to the cache
 * if that fails.
 */
public class CachedHttpTask extends Task {

    private File m_file;
    private HttpTask m_task;

    public CachedHttpTask(HttpTask task, File file) {
        m_task = task;
        m_file = file;
    }

    /**
     * Does nothing when no file is set. IO errors are printed and ignored, so the result already
     * in hand is still returned.
     */
    protected void cacheResult(Uri uri, byte[] result) {
        try {
            if (m_file == null) {
                return;
            }
            if (!m_file.exists()) {
                DataUtil.createFileRecursive(m_file);
            }
            if (m_file.isFile() && m_file.canWrite()) {
                final FileOutputStream fos = new FileOutputStream(m_file);
                final DataOutputStream dos = new DataOutputStream(fos);
                try {
                    final byte[] uriBuf = uri.toString().getBytes();
                    dos.writeInt(uriBuf.length);
                    dos.write(uriBuf);
                    dos.writeInt(result.length);
                    dos.write(result);
                }
                finally {
                    dos.close();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] execute() {
        final Uri uri = m_task.buildUri();
        byte[] result;
        try {
            // Prefer the cached result, only hit the network when there is none
            result = loadCache(uri);
            if (result == null) {
                result = m_task.execute();
            }
            // Runs for cache hits too, so the file is rewritten with the same bytes on every call
            // that finds an entry.
            cacheResult(uri, result);
        }
        catch (Exception e) {
            // Reached when the request throws; if the cache still has no matching entry, the
            // request's own exception is rethrown unchanged.
            result = loadCache(uri);
            if (result == null) {
                throw e;
            }
        }
        return result;
    }

    protected byte[] loadCache(Uri uri) {
        try {
            if (m_file == null) {
                return null;
            }
            if (m_file.exists() && m_file.isFile() && m_file.canRead()) {
                final FileInputStream fis = new FileInputStream(m_file);
                final DataInputStream dis = new DataInputStream(fis);
                int uriLen = dis.readInt();
                if (uriLen <= 0) {
                    dis.close();
                    return null;
                }
                final byte[] uriBuf = new byte[uriLen];
                dis.read(uriBuf);
                // Uri.compareTo compares the full string forms, so any change in path or query
                // parameters makes the entry a miss and triggers a request.
                if (uri.compareTo(Uri.parse(new String(uriBuf))) != 0) {
                    dis.close();
                    return null;
                }
                int resultLen = dis.readInt();
                if (resultLen <= 0) {
                    dis.close();
                    return null;
                }
                byte[] buf = new byte[resultLen];
                dis.read(buf);
                dis.close();
                return buf;
            }
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
