package org.ow2.petals.registry.client.api.exception;

import org.ow2.petals.registry.client.api.PetalsRegistryClientFactory;

/**
 * Thrown by {@link PetalsRegistryClientFactory#newInstance()} when more than one implementation is declared.
 */
public class DuplicatedServiceException extends Exception {

    /**
     * Kept fixed so serialized instances stay compatible while the class's fields don't change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a {@link DuplicatedServiceException}.
     * 
     * @param message the implementations that are declared
     */
    public DuplicatedServiceException(final String message) {
        // newInstance puts the set of declared names into this message.
        super(message);
    }
}
