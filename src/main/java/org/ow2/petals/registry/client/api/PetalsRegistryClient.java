package org.ow2.petals.registry.client.api;

/**
 * Client of a registry, created by a {@link PetalsRegistryClientFactory}. Its implementations come with the
 * implementations of {@link PetalsRegistryClientFactory}.
 */
public interface PetalsRegistryClient {

}
