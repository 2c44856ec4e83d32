package london.secondscreen.red61.client;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Interface for the Retrofit library to provide a call client implementation.
 */
public interface IRed61Api {

    /**
     * Gets a list of events from the API server.
     *
     * @return A representation of the call to the API server for events.
     */
    @POST("/api/red61/events")
    Call<List<ViaApiEvent>> events();

    /**
     * Gets an event from the API server.
     *
     * @return A representation of the call to the API server for an event.
     */
    @POST("/api/red61/events/{id}")
    Call<ViaApiEvent> event(@Path("id")String eventId);

    /**
     * Gets a list of performances from the API server.
     *
     * @return A representation of the call to the API server for performances.
     */
    @POST("/api/red61/performances")
    Call<List<ViaApiPerformance>> performances(@Body PerformancesRequest request);

    /**
     * Gets a performance from the API server.
     *
     * @return A representation of the call to the API server for a performance.
     */
    @POST("/api/red61/performances/{id}")
    Call<ViaApiPerformance> performance(@Path("id")String performanceId);

    /**
     * Gets the prices of a performance from the API server.
     *
     * @return A representation of the call to the API server for performance prices.
     */
    @POST("/api/red61/performances/{id}/prices")
    Call<ViaApiPerformancePrices> prices(@Path("id")String performanceId);

    /**
     * Creates a basket on the API server.
     *
     * @return A representation of the call to the API server create basket.
     */
    @POST("/api/red61/basket")
    Call<CreateBasketResponse> createBasket();

    /**
     * Sets up tickets on a server basket.
     *
     * @param sessionId The users session id.
     * @param ticketsRequest The details of how many and what type of tickets.
     * @return The call to add tickets to the basket.
     */
    @POST("/api/red61/basket/{sessionId}/tickets")
    Call<Object> setTickets(@Path("sessionId") String sessionId, @Body TicketsRequest ticketsRequest);

    /**
     * Gets the items in a basket.
     *
     * @param sessionId The id of the basket session.
     * @return The call to get the product details of the basket items.
     */
    @POST("/api/red61/basket/{sessionId}")
    Call<List<ViaApiProductDetails>> getBasketItems(@Path("sessionId") String sessionId);

    /**
     * Performs a checkout.
     *
     * @param checkoutRequest The details of the checkout request.
     * @return The call to check out, giving the payment URL.
     */
    @POST("/api/red61/checkout")
    Call<CheckoutResponse> checkout(@Body CheckoutRequest checkoutRequest);
}
