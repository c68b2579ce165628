package org.ow2.petals.registry.client.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.ow2.petals.registry.client.api.exception.DuplicatedServiceException;
import org.ow2.petals.registry.client.api.exception.MissingServiceException;

/**
 * Factory of {@link PetalsRegistryClient}. Its implementation is found by {@link #newInstance()}.
 */
public abstract class PetalsRegistryClientFactory {

    /**
     * Name of the system property that may hold the class name of the implementation of
     * {@link PetalsRegistryClientFactory}.
     */
    public static final String PROPERTY_NAME = PetalsRegistryClientFactory.class.getName();

    /**
     * Name of the resources that list the implementations of {@link PetalsRegistryClientFactory}.
     */
    private static final String SERVICE_FILE = "META-INF/services/" + PetalsRegistryClientFactory.class.getName();

    /**
     * Creates a client of the registry.
     * 
     * @param host the host of the registry
     * @param port the port of the registry
     * @param group the group to join
     * @param password the password of the group
     * @return the {@link PetalsRegistryClient} of the registry
     */
    public abstract PetalsRegistryClient createClient(final String host, final Integer port, final String group,
            final String password);

    /**
     * Creates the implementation of {@link PetalsRegistryClientFactory} named by the system property
     * {@link #PROPERTY_NAME} or, when it is unset or empty, by the {@code META-INF/services} files seen through the
     * context class loader of the current thread.
     * 
     * @return the implementation of {@link PetalsRegistryClientFactory}
     * @throws DuplicatedServiceException if the {@code META-INF/services} files name more than one implementation
     * @throws MissingServiceException if no implementation is named, or if it can't be loaded or instantiated
     */
    public static PetalsRegistryClientFactory newInstance() throws DuplicatedServiceException,
            MissingServiceException {
        // Read once and used both to find the service files and to load the class, so the named
        // class must be visible to this same loader.
        final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // The property takes precedence. When it is set, the service files are not read at all, so
        // duplicates in them go unnoticed.
        String className = System.getProperty(PROPERTY_NAME);
        // Empty counts as unset, so callers can reset the property to "" instead of removing it.
        if (className == null || className.isEmpty()) {
            final Set<String> classNames = readServiceFiles(classLoader);
            if (classNames.isEmpty()) {
                throw new MissingServiceException("No implementation of " + PROPERTY_NAME + " is declared");
            } else if (classNames.size() > 1) {
                // Equal names count once, so the same class declared in two jars is not a
                // duplicate. The message shows the set, e.g. "[a.B, c.D]".
                throw new DuplicatedServiceException("Several implementations of " + PROPERTY_NAME
                        + " are declared: " + classNames);
            }
            // Exactly one name is left at this point.
            className = classNames.iterator().next();
        }
        try {
            // Passing true runs the static initializers here. The class needs a no-argument
            // constructor callable from here. A missing class, a missing or inaccessible
            // constructor, or a constructor that throws all end up as MissingServiceException.
            return (PetalsRegistryClientFactory) Class.forName(className, true, classLoader).getDeclaredConstructor()
                    .newInstance();
        } catch (final ReflectiveOperationException e) {
            throw new MissingServiceException("Can't instantiate the implementation " + className, e);
        }
    }

    /**
     * Reads the class names listed by all the {@code META-INF/services} files of {@link PetalsRegistryClientFactory},
     * one a line, {@code #} starting a comment.
     * 
     * @param classLoader the class loader that sees the files
     * @return the distinct class names
     * @throws MissingServiceException if a file can't be read
     */
    private static Set<String> readServiceFiles(final ClassLoader classLoader) throws MissingServiceException {
        // Keeps the first-seen order across files and drops repeated names.
        final Set<String> classNames = new LinkedHashSet<>();
        try {
            // Every resource with this name is read, e.g. one per jar or directory on the loader's
            // path.
            final Enumeration<URL> serviceFiles = classLoader.getResources(SERVICE_FILE);
            while (serviceFiles.hasMoreElements()) {
                // Each file is closed before the next one is opened.
                try (final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(serviceFiles.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Drops everything from the first # on, then the surrounding blanks, so
                        // "a.B  # main" gives "a.B". A comment-only line becomes empty and is
                        // skipped.
                        final String className = line.replaceFirst("#.*", "").trim();
                        if (!className.isEmpty()) {
                            classNames.add(className);
                        }
                    }
                }
            }
        } catch (final IOException e) {
            // One unreadable file fails the whole lookup, and names already read are discarded.
            throw new MissingServiceException("Can't read the files " + SERVICE_FILE, e);
        }
        return classNames;
    }
}
