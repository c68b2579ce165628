package org.ow2.petals.registry.client.api.exception;

import org.ow2.petals.registry.client.api.PetalsRegistryClientFactory;

/**
 * Thrown by {@link PetalsRegistryClientFactory#newInstance()} when no implementation is declared, or when the declared
 * one can't be loaded or instantiated.
 */
public class MissingServiceException extends Exception {

    /**
     * Kept fixed so serialized instances stay compatible while the class's fields don't change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a {@link MissingServiceException} with no cause.
     * 
     * @param message what is missing
     */
    public MissingServiceException(final String message) {
        // Used when no implementation is declared, so there is no underlying exception.
        super(message);
    }

    /**
     * Creates a {@link MissingServiceException} with its cause.
     * 
     * @param message what is missing
     * @param cause why the implementation can't be had
     */
    public MissingServiceException(final String message, final Throwable cause) {
        // The cause keeps the IOException or reflective exception that made the implementation
        // unavailable.
        super(message, cause);
    }
}
