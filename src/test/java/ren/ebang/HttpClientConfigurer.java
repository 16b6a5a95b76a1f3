package ren.ebang;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric with the Apache HTTP client taken whole from httpclient/httpcore (the app's dependencies), for every test
 * (registered in META-INF/services). android-all carries a few classes of that client in an older form
 * (org.apache.http.conn.ssl, .conn.scheme, .params); the sandbox prefers them, and the mix breaks https (its
 * SSLSocketFactory is no SchemeSocketFactory).
 */
public class HttpClientConfigurer extends AndroidConfigurer {
	/**
	 * Robolectric builds this configurer through its service registration and passes the shadow
	 * providers in.
	 */
	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// The trailing dot makes this a package prefix, so every org.apache.http class loads from
		// the test classpath, never from android-all.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
