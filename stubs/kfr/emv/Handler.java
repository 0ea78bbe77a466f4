// Stand-in for the resource protector's URL handler (outside code that no registry serves).
// It opens the URL written in the file part of the URL it is given and hands that stream through x.
package kfr.emv;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(final URL url) throws IOException {
        final URL inner = new URL(url.getFile());
        return new URLConnection(url) {
            @Override
            public void connect() {
                connected = true;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return new x(inner.openStream());
            }
        };
    }
}
