package com.dratatro.ricettario;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/**
 * Host fix, a test-run listener set in the pom's surefire configuration: the JVM gives an image
 * URL's content as an AWT image source, where a device's URLConnection gives the InputStream that
 * the SDK decodes (a push's picture). From the start of the run the content of every image type
 * is the connection's InputStream.
 */
public class ImageContentHandlerFactory extends RunListener implements ContentHandlerFactory {

    @Override
    public void testRunStarted(Description description) {
        URLConnection.setContentHandlerFactory(this);
    }

    @Override
    public ContentHandler createContentHandler(String mimetype) {
        if (!mimetype.startsWith("image/")) {
            return null;
        }
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
