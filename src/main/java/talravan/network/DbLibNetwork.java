package talravan.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class DbLibNetwork {

    public interface DownloadLisener {
        void onDownload(String response);
    }

    /**
     * Fetches the page on a background thread and hands its text to the listener on the main
     * thread. A failed fetch is logged and the listener is not called.
     */
    public static void downloadWebPage(final String url, final DownloadLisener lisener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                    final String page = scanner.hasNext() ? scanner.next() : "";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lisener.onDownload(page);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
