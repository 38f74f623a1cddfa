package mensagens.amor.carinho;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's shared HTTP clients: one for most requests and a second one for the feeds, so that a
 * feed can cancel its own requests without cancelling the others.
 */
public class ASyncHttpProvider {

    private static AsyncHttpClient client;
    private static AsyncHttpClient secondaryClient;

    public static synchronized AsyncHttpClient getClient() {
        if (client == null)
            client = new AsyncHttpClient();

        return client;
    }

    public static synchronized AsyncHttpClient getSecondaryClient() {
        if (secondaryClient == null)
            secondaryClient = new AsyncHttpClient();

        return secondaryClient;
    }
}
