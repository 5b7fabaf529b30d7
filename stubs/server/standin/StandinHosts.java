// Part of the reddit/imgur stand-in server for tests (see RedditStandin): points the JVM's http and https
// requests for www.reddit.com, api.imgur.com, i.imgur.com and the other media hosts at the stand-in server,
// while the app keeps its own URLs. A URLStreamHandlerFactory is installed once per JVM; it rewrites
// https://HOST/PATH?QUERY to http://127.0.0.1:PORT/PATH?QUERY (adding the header X-Standin-Host: HOST) and
// leaves every other host to the JDK's own handlers. The factory is loaded by the system class loader and
// reads the port and hosts from system properties, so it keeps working across Robolectric's per-sandbox
// class loaders. While no server is set, a redirected host fails with an IOException (no real network).
package standin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class StandinHosts {
    static final String PORT_PROPERTY = "standin.port";
    static final String HOSTS_PROPERTY = "standin.hosts";
    private static final String INSTALLED_PROPERTY = "standin.factory.installed";

    /** The hosts redirected unless a test adds more. */
    public static final String DEFAULT_HOSTS = "www.reddit.com,reddit.com,old.reddit.com,api.imgur.com,"
            + "imgur.com,i.imgur.com,m.imgur.com,i.redd.it,v.redd.it,preview.redd.it,external-preview.redd.it,"
            + "i.reddituploads.com,www.livememe.com,i.lvme.me,gfycat.com,giant.gfycat.com,thumbs.gfycat.com";

    private StandinHosts() {
    }

    /** Sends the redirected hosts' requests to the server on 127.0.0.1:port from now on. */
    public static void redirectTo(int port) {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        install();
    }

    /** Adds a host (e.g. a media host a test's post links to) to the redirected ones. */
    public static void addHost(String host) {
        synchronized (System.getProperties()) {
            Set<String> hosts = hosts();
            hosts.add(host.toLowerCase(Locale.ROOT));
            System.setProperty(HOSTS_PROPERTY, String.join(",", hosts));
        }
    }

    /** Stops redirecting to port (called by RedditStandin.close); redirected hosts then fail. */
    static void release(int port) {
        synchronized (System.getProperties()) {
            if (String.valueOf(port).equals(System.getProperty(PORT_PROPERTY))) {
                System.clearProperty(PORT_PROPERTY);
            }
        }
    }

    static Set<String> hosts() {
        return new LinkedHashSet<>(Arrays.asList(System.getProperty(HOSTS_PROPERTY, DEFAULT_HOSTS).split(",")));
    }

    private static void install() {
        // System properties are one object for the whole JVM, whatever loader runs this.
        synchronized (System.getProperties()) {
            if (System.getProperty(INSTALLED_PROPERTY) != null) {
                return;
            }
            Class<?> factoryClass;
            try {
                factoryClass = Class.forName(Factory.class.getName(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                factoryClass = Factory.class;
            }
            try {
                URL.setURLStreamHandlerFactory((URLStreamHandlerFactory) factoryClass.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make the stand-in URL factory", e);
            }
            System.setProperty(INSTALLED_PROPERTY, "true");
        }
    }

    /** The JVM-wide factory: handlers for http and https, the JDK's own for everything else. */
    public static final class Factory implements URLStreamHandlerFactory {
        // Made before the factory is installed, so they carry the JDK's own http/https handlers, which
        // new URL(base, spec) passes on.
        private final URL httpBase;
        private final URL httpsBase;

        public Factory() throws MalformedURLException {
            httpBase = new URL("http://127.0.0.1/");
            httpsBase = new URL("https://127.0.0.1/");
        }

        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if ("http".equals(protocol)) {
                return new Handler(httpBase, httpBase, 80);
            }
            if ("https".equals(protocol)) {
                return new Handler(httpsBase, httpBase, 443);
            }
            return null;
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final URL base;
        private final int defaultPort;
        private final URL httpBase;

        Handler(URL base, URL httpBase, int defaultPort) {
            this.base = base;
            this.httpBase = httpBase;
            this.defaultPort = defaultPort;
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
            if (hosts().contains(host)) {
                String port = System.getProperty(PORT_PROPERTY);
                if (port == null) {
                    throw new IOException("no stand-in server running for " + u);
                }
                URLConnection c = new URL(httpBase, "http://127.0.0.1:" + port + u.getFile()).openConnection(Proxy.NO_PROXY);
                c.setRequestProperty(RedditStandin.HOST_HEADER, host);
                return c;
            }
            URL same = new URL(base, u.toExternalForm());
            return proxy == null ? same.openConnection() : same.openConnection(proxy);
        }
    }
}
