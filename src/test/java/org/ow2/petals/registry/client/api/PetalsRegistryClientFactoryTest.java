package org.ow2.petals.registry.client.api;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.junit.Assert;
import org.junit.Test;
import org.ow2.petals.registry.client.api.exception.DuplicatedServiceException;
import org.ow2.petals.registry.client.api.exception.MissingServiceException;

/**
 * Test for {@link PetalsRegistryClientFactory}
 */
public class PetalsRegistryClientFactoryTest {

    /**
     * Dummy {@link PetalsRegistryClientFactory} used to test the mechanism of registering service implementation in the
     * classpath.
     */
    public class PetalsRegistryClientFactoryDummy extends PetalsRegistryClientFactory {

        @Override
        public PetalsRegistryClient createClient(final String host, final Integer port, final String group,
                final String password) {
            return null;
        }
    }

    /**
     * If there is one and only one implementation of {@link PetalsRegistryClientFactory} which is visible in the class
     * loader, the factory must be correctly instantiated.
     * 
     * @throws DuplicatedServiceException unexpected
     * @throws MissingServiceException unexpected
     */
    @Test
    public void onlyOneImplAvailableOnClasspath() throws DuplicatedServiceException, MissingServiceException {

        final ClassLoader oldClassloader = Thread.currentThread().getContextClassLoader();
        // Swap the context class loader so that the lookup of the META-INF/services file for this
        // factory reads services/mock-impl/ instead, which must resolve to
        // DummyPetalsRegistryClientFactory.
        Thread.currentThread().setContextClassLoader(new ClassLoader(oldClassloader) {

            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                // Only this exact service file name is redirected. Every other resource goes to
                // the parent loader unchanged.
                if (name.equals("META-INF/services/" + PetalsRegistryClientFactory.class.getName())) {
                    return super.getResources("services/mock-impl/" + PetalsRegistryClientFactory.class.getName());
                } else {
                    return super.getResources(name);
                }
            }

        });
        try {
            // No specific implementation declared -> get resources from class loader
            final PetalsRegistryClientFactory petalsRegistryClientFactory = PetalsRegistryClientFactory.newInstance();
            Assert.assertTrue(petalsRegistryClientFactory instanceof DummyPetalsRegistryClientFactory);
        } finally {
            // Restore the previous loader even when the assertion fails. Otherwise later tests on
            // the same thread would still see the redirected service file.
            Thread.currentThread().setContextClassLoader(oldClassloader);
        }
    }

    /**
     * If there is no implementation available of {@link PetalsRegistryClientFactory}, an exception must be thrown by
     * the static factory {@link PetalsRegistryClientFactory#newInstance()}.
     * <ul>
     * <li>The specific system property is empty</li>
     * <li>No resources are available in the class loader</li>
     * </ul>
     * 
     * @throws DuplicatedServiceException unexpected
     * @throws MissingServiceException expected
     */
    @Test(expected = MissingServiceException.class)
    public void noImplAvailable() throws DuplicatedServiceException, MissingServiceException {
        // Passes only when no service file is visible and the system property is unset or empty.
        // implSetUsingProperty leaves the property as an empty string, not removed.
        PetalsRegistryClientFactory.newInstance();
        // Reached only if newInstance returns normally. The expected exception ends the test
        // before this line.
        Assert.fail("Exception " + MissingServiceException.class.getName() + " is not thrown !");
    }

    /**
     * The static factory {@link PetalsRegistryClientFactory#newInstance()} may rely on a system property to get the
     * class name of implementation.
     * 
     * @throws DuplicatedServiceException unexpected
     * @throws MissingServiceException unexpected
     */
    @Test
    public void implSetUsingProperty() throws DuplicatedServiceException, MissingServiceException {
        System.setProperty(PetalsRegistryClientFactory.PROPERTY_NAME, DummyPetalsRegistryClientFactory.class.getName());
        try {
            final PetalsRegistryClientFactory petalsRegistryClientFactory = PetalsRegistryClientFactory.newInstance();
            Assert.assertTrue(petalsRegistryClientFactory instanceof DummyPetalsRegistryClientFactory);
        } finally {
            // The property is set to empty rather than removed, so tests such as noImplAvailable
            // that run later in the same JVM do not pick up the dummy class name.
            System.setProperty(PetalsRegistryClientFactory.PROPERTY_NAME, "");
        }
    }

    /**
     * If the system property names a class that doesn't exist, {@link MissingServiceException} must be thrown by the
     * static factory {@link PetalsRegistryClientFactory#newInstance()}.
     * 
     * @throws DuplicatedServiceException unexpected
     * @throws MissingServiceException expected
     */
    @Test(expected = MissingServiceException.class)
    public void implSetUsingPropertyButClassIsMissing() throws DuplicatedServiceException, MissingServiceException {
        System.setProperty(PetalsRegistryClientFactory.PROPERTY_NAME, "org.ow2.petals.registry.client.api.Missing");
        try {
            PetalsRegistryClientFactory.newInstance();
            Assert.fail("Exception " + MissingServiceException.class.getName() + " is not thrown !");
        } finally {
            System.setProperty(PetalsRegistryClientFactory.PROPERTY_NAME, "");
        }
    }

    /**
     * If duplicate implementations of {@link PetalsRegistryClientFactory} are defined on the classpath,
     * {@link DuplicatedServiceException} must be thrown by the static factory {@link PetalsRegistryClientFactory#newInstance()}.
     * 
     * @throws DuplicatedServiceException expected
     * @throws MissingServiceException unexpected
     */
    @Test(expected = DuplicatedServiceException.class)
    public void implDuplicatedOnClassPath() throws DuplicatedServiceException, MissingServiceException {
        final ClassLoader oldClassloader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new ClassLoader(oldClassloader) {

            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                if (name.equals("META-INF/services/" + PetalsRegistryClientFactory.class.getName())) {
                    // The file under services/duplicated/ must make newInstance see more than one
                    // implementation.
                    return super.getResources("services/duplicated/" + PetalsRegistryClientFactory.class.getName());
                } else {
                    return super.getResources(name);
                }
            }

        });
        try {
            PetalsRegistryClientFactory.newInstance();
            Assert.fail("Exception " + DuplicatedServiceException.class.getName() + " is not thrown !");
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassloader);
        }
    }

    /**
     * If the implementation of {@link PetalsRegistryClientFactory} defined on the classpath refers to an unknown
     * class, {@link MissingServiceException} must be thrown.
     * 
     * @throws DuplicatedServiceException unexpected
     * @throws MissingServiceException expected
     */
    @Test(expected = MissingServiceException.class)
    public void implDefinedOnClassPathButClassIsMissing() throws DuplicatedServiceException, MissingServiceException {
        final ClassLoader oldClassloader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new ClassLoader(oldClassloader) {

            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                if (name.equals("META-INF/services/" + PetalsRegistryClientFactory.class.getName())) {
                    // The file under services/class-doesnot-exist/ names a class that cannot be
                    // loaded. This must surface as MissingServiceException rather than as a
                    // class-loading error.
                    return super.getResources("services/class-doesnot-exist/"
                            + PetalsRegistryClientFactory.class.getName());
                } else {
                    return super.getResources(name);
                }
            }

        });
        try {
            PetalsRegistryClientFactory.newInstance();
            Assert.fail("Exception " + MissingServiceException.class.getName() + " is not thrown !");
        } finally {
            // Restored in finally because the expected exception leaves the try block early.
            Thread.currentThread().setContextClassLoader(oldClassloader);
        }
    }

}
