package london.secondscreen.interceptors;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

public class DomainInterceptorTest {

    @Test
    public void everyRequestCarriesTheDomainId() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.set(exchange.getRequestHeaders().getFirst("X-DOMAIN-ID"));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new DomainInterceptor("42")).build();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/domains/settings";
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(204, response.code());
            }
            assertEquals("42", received.get());
        } finally {
            server.stop(0);
        }
    }
}
