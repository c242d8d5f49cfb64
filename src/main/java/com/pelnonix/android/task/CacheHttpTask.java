/*
 * Runs an HttpTask and keeps its last successful body in a single file, serving that copy when a
 * later request fails. execute builds the request Uri, and on success cacheResult overwrites the
 * file. On any exception, loadCache returns the stored body only if its recorded Uri equals the
 * current one. The file holds an int length and the Uri text, then an int length and the body
 * bytes.
 */
package com.pelnonix.android.task;

import android.net.Uri;

import com.pelnonix.android.util.DataUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CacheHttpTask extends Task {

    private File m_file;
    private HttpTask m_task;

    public CacheHttpTask(HttpTask task, File file) {
        m_task = task;
        m_file = file;
    }

    /**
     * A null file disables caching. Write errors are printed and swallowed, so a successful
     * network result is still returned.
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
            result = m_task.execute();
            cacheResult(uri, result);
        }
        catch (Exception e) {
            // Without a matching cached copy, the original failure propagates unchanged to the
            // caller.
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
                // A zero or negative length marks the file as unusable, so a zero-length body is
                // never served from the cache.
                if (uriLen <= 0) {
                    dis.close();
                    return null;
                }
                final byte[] uriBuf = new byte[uriLen];
                dis.read(uriBuf);
                // A file written for a different Uri, for example one with other query parameters,
                // counts as a miss.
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
