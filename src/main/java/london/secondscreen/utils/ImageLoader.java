/*
 * Downloads a URL asynchronously with OkHttp and streams a successful body into the given file,
 * then signals completion through one callback. The callback fires on network failure, on an error
 * status and after a write, so callers get no signal of whether the file was written.
 */
package london.secondscreen.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoader {

    public interface Callback {
        void onLoad();
    }

    /**
     * A new client is built for each call, and callback may be null. The returned Call can be
     * cancelled, and the callbacks run on OkHttp's dispatcher thread, not the UI thread.
     */
    public static Call loadImage(String url, final File file, final Callback callback) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onLoad();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Write errors are dropped so that onLoad still runs. An error status writes nothing.
                try {
                    if (response.isSuccessful())
                        writeFile(response.body().byteStream());
                } catch (Exception e) {
                }
                if (callback != null) {
                    callback.onLoad();
                }
            }

            // Copies in 1 KB chunks, overwriting any existing file content.
            private void writeFile(InputStream is) throws IOException {
                FileOutputStream stream = new FileOutputStream(file);
                int read;
                byte[] bytes = new byte[1024];
                while ((read = is.read(bytes)) != -1) {
                    stream.write(bytes, 0, read);
                }
                stream.close();
            }

        });
        return call;
    }
}
