/*
 * Gives each caller a new client built from the same settings: HTTP/1.1, UTF-8 content, and the
 * same time limit for connecting and for waiting on data. http goes to port 80 over plain sockets,
 * and https to 443 through the library's default SSL socket factory. The thread-safe connection
 * manager lets one client serve requests from several threads.
 */
package nl.raltedor.wego.communication;

import android.content.Context;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Builds the HTTP client the communicators use: http and https (with the platform's certificate
 * checks), safe to share between threads, with time-outs.
 */
public class MySSLSocketFactory {

	/**
	 * In milliseconds, so 30 seconds. It is used for both the connect time-out and the socket read
	 * time-out.
	 */
	private static final int TIMEOUT = 30000;

	public static DefaultHttpClient getNewHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}
}
