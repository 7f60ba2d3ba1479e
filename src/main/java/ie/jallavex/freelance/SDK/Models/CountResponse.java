package ie.jallavex.freelance.SDK.Models;

/**
 * Answer of GET tag/count: how many users hold any of the given tags.
 */
public class CountResponse {
    public int count;
}
