package com.lf.api.consoleio;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte link to a console (a Bluetooth RFCOMM socket's streams): DeviceReaderWriter reads
 * the console's packets from it and writes the app's packets to it.
 */
public class BaseIOAdapter {
    private final InputStream in;
    private final OutputStream out;
    private final Closeable link;

    public BaseIOAdapter(InputStream in, OutputStream out, Closeable link) {
        this.in = in;
        this.out = out;
        this.link = link;
    }

    public InputStream getInputStream() {
        return in;
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    public void stopAll() {
        for (Closeable c : new Closeable[]{in, out, link}) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
