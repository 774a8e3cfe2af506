/*
 * Part of the stand-in cloud (not part of the app): the update apk's host, https://files.acmewater.example
 * (server/AppLoaderService), served by the same handler on 127.0.0.1:443 with a self-signed certificate for that
 * name. The JVM that starts the stand-in trusts that certificate, as a test device with it installed would.
 */
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class Tls {
    /** EC P-256, CN and subjectAltName files.acmewater.example, valid 2000-2164 (made once with keytool). */
    private static final String KEY = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCAz8YVTCw9c+plq74UEGAVufg6i3szrPC6kzt/4GyOMYA==";
    private static final String CERT = "MIIBgzCCASigAwIBAgIJAJX+Q0XuyewQMAoGCCqGSM49BAMCMCIxIDAeBgNVBAMTF2ZpbGVzLmFjbWV3YXRlci5leGFtcGxlMCAXDTAw"
            + "MDEwMTAwMDAwMFoYDzIxNjQwNDEwMDAwMDAwWjAiMSAwHgYDVQQDExdmaWxlcy5hY21ld2F0ZXIuZXhhbXBsZTBZMBMGByqGSM49AgEGCCqG"
            + "SM49AwEHA0IABCwmMwDncBgl8YnJ+3/Bqfb6l+zRrAyh0gSOxPr2cbnwNNxuPsX3XAXA+STieF1UrDvpsuEN6p1114wCTi4QyoKjRTBDMB0G"
            + "A1UdDgQWBBQTgr5Y9knRanB6Tfy1emq79q8CTjAiBgNVHREEGzAZghdmaWxlcy5hY21ld2F0ZXIuZXhhbXBsZTAKBggqhkjOPQQDAgNJADBG"
            + "AiEApq+z/YsSNZrisNaMCGwl1Hsh9sYtguGx2ow9DoI3A9ACIQCqe5b2XVYmwP/YaUdtMTqPdqcPYTwOY+DRNpXqYkMu3A==";

    private Tls() {
    }

    /** One context for both ends: the server's key, and trust in that certificate alone. */
    private static SSLContext context() throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERT)));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("standin", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY))),
                new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, new char[0]);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    static void serve(HttpHandler handler, Executor executor) throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("standin.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(context()));
        https.createContext("/", handler);
        https.setExecutor(executor);
        https.start();
    }

    /** HttpsURLConnection (the app's downloader) trusts the stand-in's certificate from now on in this JVM. */
    static void trust() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(context().getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in certificate", e);
        }
    }
}
