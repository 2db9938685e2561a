/*
 * Forwards requests whose path starts with "/api" or "/ossmini" to the host in Url.BASE_URL and
 * writes the upstream reply back as the local response. onIntercept uses reflection to reach the
 * underlying httpcore request, response and context. It strips hop-by-hop headers, opens a fresh
 * socket to the upstream host (TLS with a host-name check for https), executes the request and
 * copies the status, headers and entity back. The upstream connection is closed after the entity
 * is written, or right away if there is none. Other paths return false and fall through to the
 * normal handlers.
 */
package com.belnobex.cemetery.component;

import com.belnobex.cemetery.data.Url;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.StandardContext;
import com.yanzhenjie.andserver.http.StandardResponse;
import com.yanzhenjie.andserver.util.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.httpcore.HttpEntity;
import org.apache.httpcore.HttpHost;
import org.apache.httpcore.entity.HttpEntityWrapper;
import org.apache.httpcore.impl.DefaultBHttpClientConnection;
import org.apache.httpcore.impl.DefaultConnectionReuseStrategy;
import org.apache.httpcore.protocol.HttpContext;
import org.apache.httpcore.protocol.HttpCoreContext;
import org.apache.httpcore.protocol.HttpProcessor;
import org.apache.httpcore.protocol.HttpRequestExecutor;
import org.apache.httpcore.protocol.ImmutableHttpProcessor;
import org.apache.httpcore.protocol.RequestConnControl;
import org.apache.httpcore.protocol.RequestContent;
import org.apache.httpcore.protocol.RequestExpectContinue;
import org.apache.httpcore.protocol.RequestTargetHost;
import org.apache.httpcore.protocol.RequestUserAgent;

/**
 * <p>Intercept request.</p>
 */
public class ApiInterceptor implements HandlerInterceptor {

    /**
     * Maps a path prefix to its upstream host; both prefixes go to the same host. A plain prefix
     * test means "/apix" also matches "/api". HashMap order is unspecified, so prefixes that
     * overlap would match in no fixed order.
     */
    private static final Map<String, HttpHost> PROXY_PREFIXS = new HashMap<>();

    static {
        PROXY_PREFIXS.put("/api", HttpHost.create(Url.BASE_URL));

        PROXY_PREFIXS.put("/ossmini", HttpHost.create(Url.BASE_URL));
    }

    /**
     * Returns the host for the first prefix the request path starts with, or null. For example,
     * "/api/user/1" gives the BASE_URL host and "/index.html" gives null.
     */
    private static HttpHost findPrefix(final HttpRequest request) {
        Set<Map.Entry<String, HttpHost>> entries = PROXY_PREFIXS.entrySet();
        for(Map.Entry<String, HttpHost> entry : entries) {
            final String key = entry.getKey();
            if (request.getPath().startsWith(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * These headers are removed from both the forwarded request and the upstream reply. With Host
     * and Content-Length gone, the request processors below set them afresh for the upstream hop.
     */
    private static final Set<String> HOP_BY_HOP = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("Host",
                    "Content-Length",
                    "Transfer-Encoding",
                    "Connection",
                    "Proxy-Authenticate",
                    "TE",
                    "Trailer",
                    "Upgrade")));

    /**
     * Buffer size.
     */
    private static final int BUFFER = 1024 * 8;


    /**
     * Layers TLS over an already connected plain socket in createSocket.
     */
    private final SSLSocketFactory mSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    private final HttpRequestExecutor mHttpExecutor = new HttpRequestExecutor();

    /**
     * Run by preProcess on the forwarded request, these set the content length or chunking, the
     * Host header from the target-host context attribute, the Connection and User-Agent headers,
     * and Expect handling.
     */
    private final HttpProcessor mRequestProcessor = new ImmutableHttpProcessor(
            new RequestContent(),
            new RequestTargetHost(),
            new RequestConnControl(),
            new RequestUserAgent(AndServer.INFO),
            new RequestExpectContinue(true));

    /**
     * Opens a new upstream socket with a 60 s read timeout, a 10 s connect timeout and 8 KiB
     * buffers. Setting SO_LINGER to 0 makes close reset the connection rather than wait for unsent
     * data.
     */
    private Socket createSocket(HttpHost host) throws IOException {
        Socket socket = new Socket();
        socket.setSoTimeout(1000 * 60);
        socket.setReuseAddress(true);
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(true);
        socket.setReceiveBufferSize(BUFFER);
        socket.setSendBufferSize(BUFFER);
        socket.setSoLinger(true, 0);

        String scheme = host.getSchemeName();
        String hostName = host.getHostName();
        int port = host.getPort();
        socket.connect(resolveAddress(scheme, hostName, port), 10 * 1000);

        if ("https".equalsIgnoreCase(scheme)) {
            // Passing autoClose as true means closing the SSL socket also closes the plain socket
            // underneath it.
            SSLSocket sslSocket = (SSLSocket) mSocketFactory.createSocket(socket, hostName, port, true);
            try {
                // The handshake and the host name check are forced here so TLS failures surface
                // before any request is written. On failure the socket is closed and the error rethrown.
                sslSocket.startHandshake();
                SSLSession sslSession = sslSocket.getSession();
                if (sslSession == null) {
                    throw new SSLHandshakeException("SSL session not available.");
                }
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSession)) {
                    throw new SSLPeerUnverifiedException("Certificate is not valid for " + hostName + ".");
                }
                return sslSocket;
            } catch (IOException e) {
                IOUtils.closeQuietly(sslSocket);
                throw e;
            }
        } else {
            return socket;
        }
    }

    private InetSocketAddress resolveAddress(String scheme, String host, int port) {
        if (port < 0) {
            if ("http".equalsIgnoreCase(scheme)) {
                port = 80;
            } else if ("https".equalsIgnoreCase(scheme)) {
                port = 443;
            }
        }
        return new InetSocketAddress(host, port);
    }

    @Override
    public boolean onIntercept(HttpRequest request, HttpResponse response, RequestHandler handler) throws Exception {

        final HttpHost httpHost = findPrefix(request);
        if (httpHost != null) {
            // Reads the library's private fields "mResponse" and "mContext". If the library
            // renames them, this throws NoSuchFieldException, and the cast fails if the response
            // is not a StandardResponse.
            StandardResponse standardResponse = (StandardResponse) response;
            Field fieldResponse = StandardResponse.class.getDeclaredField("mResponse");
            fieldResponse.setAccessible(true);
            org.apache.httpcore.HttpResponse httpResponse = (org.apache.httpcore.HttpResponse) fieldResponse.get(standardResponse);

            Field fieldContext = StandardContext.class.getDeclaredField("mContext");
            fieldContext.setAccessible(true);
            HttpContext httpContext = (HttpContext) fieldContext.get(request.getContext());
            // The incoming httpcore request object is forwarded as is, so removing its headers
            // below changes the original request.
            org.apache.httpcore.HttpRequest httpRequest = (org.apache.httpcore.HttpRequest) httpContext.getAttribute(HttpCoreContext.HTTP_REQUEST);

            for (String name : HOP_BY_HOP) {
                httpRequest.removeHeaders(name);
            }

            // A newly built connection is not yet bound, so the socket is created and bound on
            // each call.
            DefaultBHttpClientConnection clientConn = new DefaultBHttpClientConnection(BUFFER);
            if (!clientConn.isOpen() || clientConn.isStale()) {
                clientConn.bind(createSocket(httpHost));
            }

            // The executor and RequestTargetHost read these attributes to find the connection and
            // the Host value.
            httpContext.setAttribute(HttpCoreContext.HTTP_CONNECTION, clientConn);
            httpContext.setAttribute(HttpCoreContext.HTTP_TARGET_HOST, httpHost);

            org.apache.httpcore.HttpResponse switchResponse;
            try {
                mHttpExecutor.preProcess(httpRequest, mRequestProcessor, httpContext);

                switchResponse = mHttpExecutor.execute(httpRequest, clientConn, httpContext);
            } catch (Exception e) {
                clientConn.close();
                throw e;
            }

            mHttpExecutor.postProcess(httpResponse, mRequestProcessor, httpContext);

            // Removing the upstream framing headers lets the local server set its own for the
            // copied entity.
            for (String name : HOP_BY_HOP) {
                switchResponse.removeHeaders(name);
            }

            // Status, headers and entity are copied from the upstream reply. The entity's content
            // is still read from the upstream connection, which is closed once it has been written.
            httpResponse.setStatusLine(switchResponse.getStatusLine());
            httpResponse.setHeaders(switchResponse.getAllHeaders());
            HttpEntity entity = switchResponse.getEntity();
            // With no body nothing more is read upstream, so the connection closes now. Otherwise
            // the wrapper closes it in a finally block once the body is written, including when
            // the write fails.
            if (entity == null) {
                clientConn.close();
            } else {
                entity = new HttpEntityWrapper(entity) {
                    @Override
                    public void writeTo(OutputStream outStream) throws IOException {
                        try {
                            super.writeTo(outStream);
                        } finally {
                            clientConn.close();
                        }
                    }
                };
            }
            httpResponse.setEntity(entity);

            // Records whether the client connection may be kept alive, judged from the response
            // headers now set.
            Boolean connAlive = DefaultConnectionReuseStrategy.INSTANCE.keepAlive(httpResponse, httpContext);
            httpContext.setAttribute("http.proxy.conn.alive", connAlive);
            // True marks the request as handled, so the mapped handler does not run.
            return true;
        }
        return false;
    }
}
