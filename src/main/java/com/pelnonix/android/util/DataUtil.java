/*
 * Provides file and stream I/O helpers and stores Dates in a DataBlobStream. Byte reading and
 * copying share the same loop with an 8192-byte buffer, and readFile and writeFile wrap that loop
 * around file streams. readDate and writeDate must be used as a pair because both use 0 to stand
 * for a null Date.
 */
package com.pelnonix.android.util;

import com.pelnonix.android.data.DataBlobStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public abstract class DataUtil
{
    public static boolean createFileRecursive(File file) throws IOException
    {
        final File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists())
        {
            // missing parents are created as directories
            parentFile.mkdirs();
        }
        // Returns false rather than throwing when the file already exists.
        return file.createNewFile();
    }

    public static Date readDate(final DataBlobStream dataStream, final String key)
    {
        final long time = dataStream.readLong(key);
        // Zero encodes null, so a Date at exactly epoch millisecond 0 also reads back as null.
        if (time == 0)
        {
            return null;
        }
        return new Date(time);
    }

    public static byte[] readFile(File file) throws IOException
    {
        final FileInputStream inputStream = new FileInputStream(file);
        try
        {
            return DataUtil.readInputStream(inputStream);
        }
        finally
        {
            inputStream.close();
        }
    }

    /**
     * Reads until end of stream and leaves the stream open; closing it is the caller's job.
     */
    public static byte[] readInputStream(final InputStream inputStream) throws IOException
    {
        final byte[] buffer = new byte[8192];
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int read;
        while ((read = inputStream.read(buffer)) != -1)
        {
            byteArrayOutputStream.write(buffer, 0, read);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static int transferStreams(final InputStream inputStream, final OutputStream outputStream) throws IOException
    {
        final byte[] buffer = new byte[8192];
        int totalBytesRead = 0;

        int read;
        while ((read = inputStream.read(buffer)) != -1)
        {
            outputStream.write(buffer, 0, read);
            // For example, a 20000-byte input is copied in reads of at most 8192 bytes and the
            // method returns 20000.
            totalBytesRead += read;
        }

        return totalBytesRead;
    }

    public static void writeDate(final DataBlobStream dataStream, final String key, final Date date)
    {
        final long time = date != null
                ? date.getTime()
                : 0;
        dataStream.write(key, time);
    }

    public static void writeFile(File file, byte[] data) throws IOException
    {
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        // FileOutputStream in its default mode truncates an existing file, so data replaces the
        // file's previous contents.
        final FileOutputStream outputStream = new FileOutputStream(file);
        DataUtil.transferStreams(inputStream, outputStream);
        inputStream.close();
        outputStream.close();
    }
}
