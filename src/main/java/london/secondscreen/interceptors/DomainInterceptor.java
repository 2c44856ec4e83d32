package london.secondscreen.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor that tags every request with the app's domain id in the X-DOMAIN-ID header, so
 * the server answers with that domain's settings and data.
 */
public class DomainInterceptor implements Interceptor {

    private final String mDomainId;

    public DomainInterceptor(String domainId) {
        mDomainId = domainId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder().header("X-DOMAIN-ID", mDomainId).build();
        return chain.proceed(request);
    }
}
