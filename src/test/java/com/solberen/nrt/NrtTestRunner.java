package com.solberen.nrt;

import com.solberen.stub.StubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

/**
 * Robolectric with the stand-in server up. The server's classes stay outside the sandboxes, so
 * every test class sees the one server and what it kept.
 */
public class NrtTestRunner extends RobolectricTestRunner {

    public NrtTestRunner(Class<?> testClass) throws InitializationError, IOException {
        super(testClass);
        StubServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without this exclusion each sandbox loader would load its own StubServer copy, whose
        // registrations and baseUrl would be separate from the running server's.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.solberen.stub.")
                .build();
    }
}
