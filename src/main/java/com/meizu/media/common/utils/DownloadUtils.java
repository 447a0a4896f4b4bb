/*
 * Computes 64-bit CRC checksums of strings and byte arrays, and downloads an HTTP resource into a
 * stream or file. The CRC methods share one 256-entry lookup table, which the static initializer
 * fills once. A download passes from requestDownload, which opens the target file, to download,
 * which sends the GET and registers a cancel listener on the job context, to dump, which copies
 * the body in 4 KB chunks. Every failure is reported as a false return.
 */
package com.meizu.media.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadUtils {
    private static final long POLY64REV = 0x95AC9329AC4BC9B5L;
    private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
    private static final String TAG = "DownloadService";

    /**
     * Entry i holds byte value i after eight shift-and-XOR rounds, so crc64Long handles a whole
     * byte per lookup instead of one bit at a time.
     */
    private static long[] sCrcTable = new long[256];

    // Build the CRC-64 lookup table.
    static {
        long part;
        for (int i = 0; i < 256; i++) {
            part = i;
            for (int j = 0; j < 8; j++) {
                long value = ((int) part & 1) != 0 ? POLY64REV : 0;
                part = (part >> 1) ^ value;
            }
            sCrcTable[i] = part;
        }
    }

    public static final long crc64Long(String buffer) {
        // Null and empty strings return 0, whereas an empty byte array given to the other overload
        // returns INITIALCRC unchanged.
        if (buffer == null || buffer.length() == 0) {
            return 0;
        }
        return crc64Long(getBytes(buffer));
    }

    public static final long crc64Long(byte[] buffer) {
        long crc = INITIALCRC, part;
        int length = buffer.length;
        for (int k = 0; k < length; ++k) {
            part = (crc >> 8);
            // The low byte of the running CRC XORed with the input byte selects the table entry,
            // which is combined with the CRC shifted down by 8.
            int tmp = ((int) crc ^ (int) buffer[k]) & 0xff;
            crc = part ^ sCrcTable[tmp];
        }
        return crc;
    }

    public static byte[] getBytes(String str){
        // Each char becomes two bytes, low byte first, so "A" (0x0041) yields {0x41, 0x00}.
        byte[] bytes = new byte[str.length()*2];
        int index = 0;
        char [] chars = str.toCharArray() ;
        for(int i = 0; i < chars.length; i++) {
            char c = chars[i];
            bytes[index++] = (byte)(c & 0xFF) ;
            bytes[index++] = (byte)(c >> 8) ;
        }
        return bytes ;
    }

    public static boolean requestDownload(ThreadPool.JobContext jc, URL url, File target) {
        return requestDownload(jc, url, target, null);
    }

    public static boolean requestDownload(ThreadPool.JobContext jc, URL url, File target, HttpGetMaker get) {
        boolean result = false;
        FileOutputStream fos = null;
        try {
            // The target is opened, and truncated if it exists, before any request is made; any
            // exception, including one from opening the file, yields false.
            fos = new FileOutputStream(target);
            result = download(jc, url, fos, get);
        } catch (Throwable t) {
            result = false;
        } finally {
            Utils.closeSilently(fos);
        }
        return result;
    }

    public static boolean dump(ThreadPool.JobContext jc, InputStream is,
                                OutputStream os) throws IOException {
        // Set the buffer size to 4K.
        byte[] buffer = new byte[4096];
        // Reading once before the loop lets an empty body return false instead of true.
        int readCount = is.read(buffer, 0, buffer.length);
        if (readCount <= 0) {
            return false;
        }
        while (readCount > 0) {
            // Cancellation is checked before each write, and the InterruptedIOException is turned
            // into false by download's catch.
            if (jc.isCancelled()) throw new InterruptedIOException();
            os.write(buffer, 0, readCount);
            readCount = is.read(buffer, 0, buffer.length);
        }
        return true;
    }

    public static boolean download(ThreadPool.JobContext jc, URL url, OutputStream os) {
        return download(jc, url, os, null);
    }

    public static boolean download(ThreadPool.JobContext jc, URL url, OutputStream os, HttpGetMaker get) {
        boolean status = false;
        HttpResponse response = null;
        InputStream is = null;
        try {
            HttpClient client = CustomerHttpClient.getInstance();
            // If the maker is absent or returns null, a plain GET on the URL is built.
            HttpGet httpGet = get != null ? get.getHttpGet(url.toString()) : null;
            if (httpGet == null) {
                httpGet = new HttpGet(url.toURI());
            }
            final HttpGet fHttpGet = httpGet;
            final Thread current = Thread.currentThread();
            // Cancelling aborts the blocking request and interrupts this thread, so a pending
            // execute or read returns.
            jc.setCancelListener(new ThreadPool.CancelListener() {
                @Override
                public void onCancel() {
                    fHttpGet.abort();
                    current.interrupt();
                }
            });
            response = client.execute(httpGet);
            // The finally block still runs on this early return, releasing the entity and the
            // listener.
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            is = response.getEntity().getContent();
            status = dump(jc, is, os);
        } catch (Throwable th) {
            Log.w(TAG, "fail to download: " + url + ", " + th.getMessage());
            status = false;
        } finally {
            if (response != null) {
                try {
                    // Consuming the entity releases the connection back to the shared client even
                    // when the body was never read.
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                }
            }
            Utils.closeSilently(is);
            // The listener is removed so a later cancel of the same job cannot abort or interrupt
            // this thread after the download ends.
            jc.setCancelListener(null);
            // Clear the interrupted flag if necessary. In Java, calling
            // Thread.interrupted() has the side effects of resetting the flag.
            Thread.interrupted(); // consume the interrupted signal
        }
        return status;
    }


    public interface HttpGetMaker {
        HttpGet getHttpGet(String url) throws Exception;
    }

}
