package ren.ebang.ui.voice;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the Apache HTTP client taken whole from httpclient/httpcore (the app's dependencies). android-all
 * carries a few classes of that client in an older form (org.apache.http.conn.ssl, .conn.scheme, .params); the sandbox
 * prefers them, and the mix breaks https (its SSLSocketFactory is no SchemeSocketFactory).
 */
public class HttpClientRunner extends RobolectricTestRunner {
	public HttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Robolectric's sandbox cache tells configurations apart by the classes not acquired, not by the packages, so
		// naming this runner there keeps a sandbox made for other tests from being reused here.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquireClass(HttpClientRunner.class.getName()).build();
	}
}
