/*
 * Stores and retrieves named byte payloads in a tar file, optionally AES-encrypting them.
 * rewriteArchive loads each existing entry into memory, drops those whose names are being
 * replaced, and writes the file back with the kept entries first and the new payloads after.
 * readEntry scans for one name and returns its bytes, decrypting when asked. encrypt and decrypt
 * build the same key and IV, so data written with encryption on must be read back with isEncrypted
 * true. listEntries and formatSize only produce log text.
 */
package mensagens.amor.carinho.tempatescommons.Utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mensagens.amor.carinho.Utilidades;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class TarHelper {
    /**
     * Name and payload pair supplied by callers of rewriteArchive; the name becomes the tar entry
     * path and is matched exactly, case-sensitively, against existing entry names.
     */
    public static class FileBytes {
        private byte[] data;
        private String name;

        public FileBytes(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public String getName() {
            return name;
        }

        static String nameOf(FileBytes fileBytes) {
            return fileBytes.name;
        }
    }

    /**
     * Entry held in memory between reading the old archive and writing the new one; for new
     * payloads the bytes are already encrypted when that was requested.
     */
    private static class TarHeaderBytes {
        private byte[] data;
        private String name;

        public TarHeaderBytes(byte[] data, String name) {
            this.data = data;
            this.name = name;
        }

        public byte[] getData() {
            return data;
        }

        public String getName() {
            return name;
        }
    }

    public static void rewriteArchive(File tarFile, ArrayList<FileBytes> filesList, boolean isEnc) {
        ArrayList<TarHeaderBytes> tarHeaderBytes = new ArrayList<TarHeaderBytes>();
        TarArchiveInputStream in = null;
        try {
            in = new TarArchiveInputStream(
                    new BufferedInputStream(new FileInputStream(tarFile)), "UTF-8");

            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                // Each existing entry is compared against every name in filesList, so n entries
                // and m replacements cost n×m comparisons.
                boolean hasFile = false;
                if (filesList != null) {
                    for (FileBytes fileBytes : filesList) {

                        if (FileBytes.nameOf(fileBytes).equals(entry.getName())) {
                            hasFile = true;
                            break;
                        }
                    }
                }

                // entries being replaced are dropped here and re-added below
                if (hasFile)
                    continue;

                final int BUFFER = 2048;
                byte data[] = new byte[BUFFER];

                // extract the file
                int count;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                BufferedOutputStream dest = new BufferedOutputStream(byteArrayOutputStream);
                // TarArchiveInputStream.read returns -1 at the end of the current entry, not the
                // whole file, so this loop copies exactly one entry's bytes.
                while ((count = in.read(data)) != -1) {
                    dest.write(data, 0, count);
                }


                dest.flush();
                dest.close();
                tarHeaderBytes.add(new TarHeaderBytes(byteArrayOutputStream.toByteArray(), entry.getName()));
            }
            in.close();
        } catch (FileNotFoundException e1) {
            // A missing tar file does not stop the method: execution falls through to the writing
            // block, which creates the file holding only the new payloads.
            e1.printStackTrace();

        } catch (IOException e1) {
            // Any other read error returns before the file is opened for writing, so the existing
            // archive is left as it was.
            e1.printStackTrace();
            return;
        } finally {
            closeQuietly(in);
        }

        TarArchiveOutputStream taos = null;
        try {

            // FileOutputStream truncates the tar file on open, which is why every kept entry had
            // to be copied into memory first.
            taos = new TarArchiveOutputStream(new BufferedOutputStream(new java.io.FileOutputStream(tarFile)), "UTF-8");


            // New payloads are appended after the kept entries, in filesList order; a name listed
            // twice is written twice.
            if (filesList != null) {
                for (FileBytes fileBytes : filesList) {
                    byte[] data;
                    if (!isEnc) {
                        data = fileBytes.getData();
                    } else {
                        // PKCS5 padding rounds up to the next 16-byte block, so a 20-byte payload
                        // becomes 32 bytes and a 16-byte one also becomes 32.
                        data = encrypt(fileBytes.getData());
                    }
                    tarHeaderBytes.add(new TarHeaderBytes(data, fileBytes.getName()));
                }
            }


            for (TarHeaderBytes tarHeaderBytesItem : tarHeaderBytes) {
                // Each entry is rebuilt from its name alone, so only name and size carry over;
                // other header fields of the original entries are not copied.
                TarArchiveEntry tarEntry = new TarArchiveEntry(tarHeaderBytesItem.getName());
                // The size is written into the header before any data, and the tar stream throws
                // if more or fewer bytes than this are written for the entry.
                tarEntry.setSize(tarHeaderBytesItem.getData().length);

                taos.putArchiveEntry(tarEntry);

                // copy new file contents
                BufferedInputStream origin = new BufferedInputStream(new ByteArrayInputStream(tarHeaderBytesItem.getData()));
                byte[] buf = new byte[2048];
                int bytesRead;
                while ((bytesRead = origin.read(buf)) != -1) {
                    taos.write(buf, 0, bytesRead);
                }

                origin.close();

                taos.closeArchiveEntry();
                taos.flush();
            }
            taos.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(taos);
        }
    }

    /**
     * Reverses encrypt with AES in CBC mode with PKCS5 padding and the same key and IV bytes.
     * Returns null when any exception is raised while setting up the cipher or reading, and
     * readEntry passes that null straight back.
     */
    static byte[] decrypt(byte[] in) {
        ByteArrayInputStream bais = new ByteArrayInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SecretKeySpec keySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            CipherInputStream cis = new CipherInputStream(bais, c);
            int length = -1;
            // The small buffer only sets how many loop iterations run; the cipher stream handles
            // block alignment itself.
            byte[] b = new byte[8];
            while ((length = cis.read(b)) != -1) {
                baos.write(b, 0, length);
            }
            baos.flush();
            baos.close();
            cis.close();

        } catch (Exception e) {
            e.printStackTrace();
            Utilidades.logException(e);
            return null;
        }

        byte[] out = baos.toByteArray();
        return out;
    }

    /**
     * Encrypts with AES/CBC/PKCS5Padding using the same key and IV as decrypt, and returns null on
     * any of the caught exceptions.
     */
    static byte[] encrypt(byte[] in) {

        ByteArrayInputStream bais = new ByteArrayInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        SecretKeySpec keySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");

        IvParameterSpec ivSpec = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());

        Cipher c;
        try {
            c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            c.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            CipherOutputStream cos = new CipherOutputStream(baos, c);
            int length = -1;
            byte[] b = new byte[8];
            while ((length = bais.read(b)) != -1) {
                cos.write(b, 0, length);
            }
            cos.flush();
            // Closing the cipher stream runs the final cipher step and writes the last padded
            // block, so baos is read only after this.
            cos.close();
            bais.close();
            return baos.toByteArray();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Used in finally blocks so a stream left open by an exception still gets closed; streams
     * already closed in the try block are closed a second time here.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 1536 has its highest set bit at position 10, so z = 10 / 10 = 1 and the result is
     * 1536 / 1024 = 1.5 with unit K, giving "1.5 KB". The leading space of " KMGTPE" is never
     * used, because values under 1024, negatives included, return first. The decimal separator
     * follows the default locale.
     */
    public static String formatSize(long v) {
        if (v < 1024) return v + " B";
        int z = (63 - Long.numberOfLeadingZeros(v)) / 10;
        return String.format("%.1f %sB", (double)v / (1L << (z*10)), " KMGTPE".charAt(z));
    }

    /**
     * Returns the bytes of the first entry whose name equals name, decrypted when isEncrypted is
     * true, or null when no entry matches, the file cannot be read, or decryption fails.
     */
    public static byte[] readEntry(File tarFile, String name, boolean isEncrypted) {
        byte[] entryBytes = null;
        TarArchiveInputStream in = null;
        try {
            in = new TarArchiveInputStream(
                    new BufferedInputStream(new FileInputStream(tarFile)), "UTF-8");

            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                if (entry.getName().equals(name)) {
                    final int BUFFER = 2048;
                    byte data[] = new byte[BUFFER];

                    // extract the file
                    int count;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    BufferedOutputStream dest = new BufferedOutputStream(byteArrayOutputStream);
                    while ((count = in.read(data)) != -1) {
                        dest.write(data, 0, count);
                    }


                    dest.flush();
                    dest.close();
                    if (!isEncrypted) {
                        entryBytes = byteArrayOutputStream.toByteArray();
                    } else {
                        entryBytes = decrypt(byteArrayOutputStream.toByteArray());
                    }
                    // Stops at the first match, so a later entry with the same name is ignored.
                    break;
                }
            }
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            closeQuietly(in);
        }

        return entryBytes;
    }

    /**
     * Logs each entry's name and formatted size under a fixed tag between two separator lines, and
     * returns false in every case.
     */
    public static boolean listEntries(File tarFile) {
        final String TAG = "adaa_";
        Log.i(TAG, "****-----------------****");
        TarArchiveInputStream in = null;
        try {
            in = new TarArchiveInputStream(
                    new BufferedInputStream(new FileInputStream(tarFile)), "UTF-8");

            TarArchiveEntry entry = null;
            while ((entry = in.getNextTarEntry()) != null) {
                Log.i(TAG, "file tar: " + entry.getName() + " - " + formatSize(entry.getSize()));
            }
            in.close();


        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        Log.i(TAG, "****-----------------****");
        return false;
    }
}
