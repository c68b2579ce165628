import org.ow2.petals.registry.client.api.PetalsRegistryClient;
import org.ow2.petals.registry.client.api.PetalsRegistryClientFactory;

/**
 * Example: finds the {@link PetalsRegistryClientFactory} implementation and creates a {@link PetalsRegistryClient}
 * with it. Arguments: host, port, group and password of the registry.
 */
public class NewInstanceExample {

    /**
     * Runs the example.
     * 
     * @param args host, port, group and password of the registry
     * @throws Exception when no implementation can be had
     */
    public static void main(final String[] args) throws Exception {
        // Uses the class named by the system property if set, otherwise the single entry found in
        // the service files.
        final PetalsRegistryClientFactory factory = PetalsRegistryClientFactory.newInstance();
        System.out.println("Factory: " + factory.getClass().getName());
        // Fewer than four arguments throws ArrayIndexOutOfBoundsException, and a port that is not
        // a number throws NumberFormatException.
        final PetalsRegistryClient client = factory.createClient(args[0], Integer.valueOf(args[1]), args[2], args[3]);
        System.out.println("Client: " + client);
    }
}
