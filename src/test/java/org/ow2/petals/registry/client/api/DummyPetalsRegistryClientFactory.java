package org.ow2.petals.registry.client.api;

/**
 * Dummy {@link PetalsRegistryClientFactory} used to test the mechanism of registering service implementation in the
 * classpath.
 */
public class DummyPetalsRegistryClientFactory extends PetalsRegistryClientFactory {

    @Override
    public PetalsRegistryClient createClient(final String host, final Integer port, final String group,
            final String password) {
        // Returns null because the tests only check which factory type is created.
        return null;
    }

}
