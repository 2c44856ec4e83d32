package london.secondscreen.red61.client;

/**
 * A representation of the fee details of a price or a concession on the API server. The app reads
 * none of them, so the response's fee fields are not kept.
 */
public class ViaApiFeeDetails {
}
