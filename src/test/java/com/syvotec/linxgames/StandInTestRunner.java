package com.syvotec.linxgames;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandIns;

/**
 * Robolectric, the app's host here, with the stand-in servers running: they start before the
 * first sandbox and stay outside the sandboxes.
 */
public class StandInTestRunner extends RobolectricTestRunner {
	public StandInTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			StandIns.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin").build();
	}
}
