// Part of the Dropbox API server stand-in: sends the https requests that dropbox-core-sdk (and the
// com.dropbox.client2 stand-in) make to the Dropbox API hosts to the stand-in server, over plain http
// at the address in the system property DropboxApiServer.ADDRESS_PROPERTY. No other host is reachable
// here, so every other https request is refused. Registered in
// META-INF/services/java.net.spi.URLStreamHandlerProvider.
package standin;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

public class DropboxApiHttpsProvider extends URLStreamHandlerProvider {

    @Override
    public URLStreamHandler createURLStreamHandler(String pProtocol) {
        return "https".equals(pProtocol) ? new Handler() : null;
    }

    private static class Handler extends URLStreamHandler {

        @Override
        protected URLConnection openConnection(URL pUrl) throws IOException {
            return openConnection(pUrl, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL pUrl, Proxy pProxy) throws IOException {
            String lAddress = System.getProperty(DropboxApiServer.ADDRESS_PROPERTY);
            boolean lDropboxHost = "api.dropboxapi.com".equals(pUrl.getHost()) || "content.dropboxapi.com".equals(pUrl.getHost());
            if (!lDropboxHost || lAddress == null) {
                throw new IOException("No route to " + pUrl.getHost() + " here");
            }
            return new URL("http://" + lAddress + pUrl.getFile()).openConnection(Proxy.NO_PROXY);
        }
    }
}
