package com.lannoza.bmy.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend stand-in (and the Gson its rows are made of) outside its sandboxes:
 * one server and one state for every test class, whatever sandbox (graphics mode) the class runs in;
 * and HttpClient 4 (with its logging) whole from its jars, as the app ships it: the few org.apache.http classes of the
 * Android jar (an older SSLSocketFactory) would break its https calls.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend.")
				.doNotAcquirePackage("com.google.gson.").doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("org.apache.commons.logging.").build();
	}
}
