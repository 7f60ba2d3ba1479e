/*
 * Declares an empty public class with no fields or methods.
 */
package ie.jallavex.freelance.SDK.Managers;

public class PersistentCookieStore
{
}
