/*
 * Keyed bag of typed values that converts to and from a byte array through DataOutputStream and
 * DataInputStream. Callers fill it with the write overloads or by decoding bytes, then read values
 * back by key, and each read casts to the type it expects. The binary form is an int entry count
 * followed, for each entry, by a modified-UTF-8 key, a one-byte type code from 0 to 13 and the
 * value, with every array prefixed by an int length. Nested DataBlob objects are stored as their
 * marshalled bytes, so one blob can hold others.
 */
package com.pelnonix.android.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataBlobStream {
    /**
     * Maps each key to a boxed value or an array; the value's runtime class picks its type code in
     * toStream. A key holds one value, and any write replaces the earlier value whatever its type.
     */
    private Map m_map;

    public DataBlobStream() {
        this.m_map = new HashMap();
    }

    public DataBlobStream(byte[] bytes) {
        this();
        unmarshall(bytes);
    }

    public void fromStream(DataInputStream dataInputStream) throws IOException {
        // Entries are read in stream order; a repeated key keeps the last value read.
        int count = dataInputStream.readInt();
        for (int i = 0; i < count; i++) {
            String key = dataInputStream.readUTF();
            byte type = dataInputStream.readByte();
            Object value = null;
            // Codes 0 to 5 are scalars and strings, 6 to 11 arrays of those, 12 one byte array and
            // 13 an array of byte arrays; each case mirrors the matching branch in toStream.
            switch (type) {
                case 0:
                    value = Integer.valueOf(dataInputStream.readInt());
                    break;
                case 1:
                    value = Long.valueOf(dataInputStream.readLong());
                    break;
                case 2:
                    value = Float.valueOf(dataInputStream.readFloat());
                    break;
                case 3:
                    value = Double.valueOf(dataInputStream.readDouble());
                    break;
                case 4:
                    value = dataInputStream.readUTF();
                    break;
                case 5:
                    value = Boolean.valueOf(dataInputStream.readBoolean());
                    break;
                case 6:
                    // Each array case reads an int length and then that many elements of the
                    // element type.
                    int readInt2 = dataInputStream.readInt();
                    int[] iArr2 = new int[readInt2];
                    for (int i2 = 0; i2 < readInt2; i2++) {
                        iArr2[i2] = dataInputStream.readInt();
                    }
                    value = iArr2;
                    break;
                case 7:
                    int readInt3 = dataInputStream.readInt();
                    long[] jArr2 = new long[readInt3];
                    for (int i3 = 0; i3 < readInt3; i3++) {
                        jArr2[i3] = dataInputStream.readLong();
                    }
                    value = jArr2;
                    break;
                case 8:
                    int readInt4 = dataInputStream.readInt();
                    float[] fArr2 = new float[readInt4];
                    for (int i4 = 0; i4 < readInt4; i4++) {
                        fArr2[i4] = dataInputStream.readFloat();
                    }
                    value = fArr2;
                    break;
                case 9:
                    int readInt5 = dataInputStream.readInt();
                    double[] dArr2 = new double[readInt5];
                    for (int i5 = 0; i5 < readInt5; i5++) {
                        dArr2[i5] = dataInputStream.readDouble();
                    }
                    value = dArr2;
                    break;
                case 10:
                    int readInt6 = dataInputStream.readInt();
                    String[] strArr2 = new String[readInt6];
                    for (int i6 = 0; i6 < readInt6; i6++) {
                        strArr2[i6] = dataInputStream.readUTF();
                    }
                    value = strArr2;
                    break;
                case 11:
                    int readInt7 = dataInputStream.readInt();
                    boolean[] zArr2 = new boolean[readInt7];
                    for (int i7 = 0; i7 < readInt7; i7++) {
                        zArr2[i7] = dataInputStream.readBoolean();
                    }
                    value = zArr2;
                    break;
                case 12:
                    // Holds one marshalled DataBlob when it was written through write(String,
                    // DataBlob).
                    byte[] bArr2 = new byte[dataInputStream.readInt()];
                    dataInputStream.read(bArr2);
                    value = bArr2;
                    break;
                case 13:
                    int readInt8 = dataInputStream.readInt();
                    // Slots are left unset for null entries, so a DataBlob array with gaps keeps
                    // its gaps.
                    byte[][] bArr = new byte[readInt8][];
                    for (int i8 = 0; i8 < readInt8; i8++) {
                        int readInt9 = dataInputStream.readInt();
                        // a negative length marks a null entry
                        if (readInt9 >= 0) {
                            byte[] bArr3 = new byte[readInt9];
                            bArr[i8] = bArr3;
                            dataInputStream.read(bArr3);
                        }
                    }
                    value = bArr;
                    break;
            }
            this.m_map.put(key, value);
        }
    }

    public byte[] marshall() {
        // An IOException from toStream is printed, and the bytes written up to that point are
        // still returned.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            toStream(dataOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    public boolean readBoolean(String key) {
        // Scalar readers return false, 0 or null for a missing key and throw ClassCastException
        // when the key holds another type, as readInt does on a value written as a long.
        Object value = this.m_map.get(key);
        if (value != null) {
            return ((Boolean) value).booleanValue();
        }
        return false;
    }

    public byte[] readByteArray(String key) {
        return (byte[]) this.m_map.get(key);
    }

    public DataBlob readDataBlob(String key, Class cls) {
        // cls must be a DataBlob subclass with a public no-argument constructor; a failure to
        // create or decode it is printed and gives null.
        byte[] bytes = readByteArray(key);
        if (bytes == null) {
            return null;
        }
        try {
            DataBlob dataBlob = (DataBlob) cls.newInstance();
            dataBlob.unmarshall(bytes);
            return dataBlob;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public DataBlob[] readDataBlobArray(String key, Class cls) {
        byte[][] bArr = (byte[][]) this.m_map.get(key);
        if (bArr == null) {
            return null;
        }
        try {
            // Array.newInstance types the result by cls, so callers can cast it to that subclass's
            // array type.
            DataBlob[] dataBlobArr = (DataBlob[]) Array.newInstance((Class<?>) cls, bArr.length);
            for (int i = 0; i < bArr.length; i++) {
                DataBlob dataBlob = (DataBlob) cls.newInstance();
                dataBlobArr[i] = dataBlob;
                dataBlob.unmarshall(bArr[i]);
            }
            return dataBlobArr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public double readDouble(String key) {
        Object value = this.m_map.get(key);
        if (value != null) {
            return ((Double) value).doubleValue();
        }
        return 0.0d;
    }

    public int readInt(String key) {
        Object value = this.m_map.get(key);
        if (value != null) {
            return ((Integer) value).intValue();
        }
        return 0;
    }

    public long readLong(String key) {
        Object value = this.m_map.get(key);
        if (value != null) {
            return ((Long) value).longValue();
        }
        return 0L;
    }

    public String readString(String key) {
        Object value = this.m_map.get(key);
        if (value != null) {
            return (String) value;
        }
        return null;
    }

    public String[] readStringArray(String key) {
        return (String[]) this.m_map.get(key);
    }

    public void toStream(DataOutputStream dataOutputStream) throws IOException {
        // drop entries whose value is null before counting them
        Collection values = this.m_map.values();
        while (values.remove(null)) {
        }
        // Removing nulls from the values view deletes those map entries, so this count matches the
        // entries written below.
        dataOutputStream.writeInt(this.m_map.size());
        // HashMap order decides entry order in the bytes, which has no effect because fromStream
        // rebuilds a map.
        for (String key : (Set<String>) this.m_map.keySet()) {
            Object value = this.m_map.get(key);
            // Example: the map {"a": 5} becomes the int 1, then the key as two length bytes plus
            // 'a', the type byte 0 and the int 5, twelve bytes in all.
            dataOutputStream.writeUTF(key);
            if (value instanceof Integer) {
                dataOutputStream.writeByte(0);
                dataOutputStream.writeInt(((Integer) value).intValue());
            } else if (value instanceof Long) {
                dataOutputStream.writeByte(1);
                dataOutputStream.writeLong(((Long) value).longValue());
            } else if (value instanceof Float) {
                dataOutputStream.writeByte(2);
                dataOutputStream.writeFloat(((Float) value).floatValue());
            } else if (value instanceof Double) {
                dataOutputStream.writeByte(3);
                dataOutputStream.writeDouble(((Double) value).doubleValue());
            } else if (value instanceof String) {
                dataOutputStream.writeByte(4);
                // writeUTF limits a string or key to 65535 encoded bytes and throws
                // UTFDataFormatException beyond that, which marshall only prints.
                dataOutputStream.writeUTF((String) value);
            } else if (value instanceof Boolean) {
                dataOutputStream.writeByte(5);
                dataOutputStream.writeBoolean(((Boolean) value).booleanValue());
            } else if (value instanceof int[]) {
                int[] iArr = (int[]) value;
                dataOutputStream.writeByte(6);
                dataOutputStream.writeInt(iArr.length);
                for (int i : iArr) {
                    dataOutputStream.writeInt(i);
                }
            } else if (value instanceof long[]) {
                long[] jArr = (long[]) value;
                dataOutputStream.writeByte(7);
                dataOutputStream.writeInt(jArr.length);
                for (long j : jArr) {
                    dataOutputStream.writeLong(j);
                }
            } else if (value instanceof float[]) {
                float[] fArr = (float[]) value;
                dataOutputStream.writeByte(8);
                dataOutputStream.writeInt(fArr.length);
                for (float f : fArr) {
                    dataOutputStream.writeFloat(f);
                }
            } else if (value instanceof double[]) {
                double[] dArr = (double[]) value;
                dataOutputStream.writeByte(9);
                dataOutputStream.writeInt(dArr.length);
                for (double d : dArr) {
                    dataOutputStream.writeDouble(d);
                }
            } else if (value instanceof String[]) {
                String[] strArr = (String[]) value;
                dataOutputStream.writeByte(10);
                dataOutputStream.writeInt(strArr.length);
                for (String str2 : strArr) {
                    dataOutputStream.writeUTF(str2);
                }
            } else if (value instanceof boolean[]) {
                boolean[] zArr = (boolean[]) value;
                dataOutputStream.writeByte(11);
                dataOutputStream.writeInt(zArr.length);
                for (boolean z : zArr) {
                    dataOutputStream.writeBoolean(z);
                }
            } else if (value instanceof byte[]) {
                byte[] bArr = (byte[]) value;
                dataOutputStream.writeByte(12);
                dataOutputStream.writeInt(bArr.length);
                // The length goes first so fromStream can size its buffer before reading the raw
                // bytes.
                dataOutputStream.write(bArr);
            } else if (value instanceof byte[][]) {
                byte[][] bArr2 = (byte[][]) value;
                dataOutputStream.writeByte(13);
                dataOutputStream.writeInt(bArr2.length);
                for (byte[] bArr3 : bArr2) {
                    if (bArr3 != null) {
                        dataOutputStream.writeInt(bArr3.length);
                        dataOutputStream.write(bArr3);
                    } else {
                        dataOutputStream.writeInt(-1);
                    }
                }
            }
        }
    }

    public void unmarshall(byte[] bytes) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            // Entries decoded before an error stay in the map; the error is printed, not thrown.
            fromStream(dataInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are boxed here and toStream takes the type code from the boxed class, so a double can
     * later be read back only with readDouble.
     */
    public void write(String key, double value) {
        this.m_map.put(key, Double.valueOf(value));
    }

    public void write(String key, int value) {
        this.m_map.put(key, Integer.valueOf(value));
    }

    public void write(String key, long value) {
        this.m_map.put(key, Long.valueOf(value));
    }

    public void write(String key, DataBlob dataBlob) {
        // A null blob writes nothing and leaves any earlier value for key in place; otherwise the
        // blob is stored as a byte array under code 12.
        if (dataBlob != null) {
            write(key, dataBlob.marshall());
        }
    }

    public void write(String key, String value) {
        this.m_map.put(key, value);
    }

    public void write(String key, boolean value) {
        this.m_map.put(key, Boolean.valueOf(value));
    }

    public void write(String key, byte[] value) {
        // The map keeps this array reference, so changes made to it before marshalling appear in
        // the bytes.
        this.m_map.put(key, value);
    }

    public void write(String key, DataBlob[] dataBlobArr) {
        if (dataBlobArr != null) {
            // Example: three blobs with a null in the middle give a byte[][] of length 3 whose
            // second slot is null, encoded with length -1.
            byte[][] bArr = new byte[dataBlobArr.length][];
            for (int i = 0; i < dataBlobArr.length; i++) {
                DataBlob dataBlob = dataBlobArr[i];
                if (dataBlob != null) {
                    bArr[i] = dataBlob.marshall();
                }
            }
            write(key, bArr);
        }
    }

    public void write(String key, String[] value) {
        this.m_map.put(key, value);
    }

    public void write(String key, byte[][] value) {
        // Stored under code 13; readDataBlobArray decodes such a value back into blobs.
        this.m_map.put(key, value);
    }
}
