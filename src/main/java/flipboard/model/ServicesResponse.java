/*
 * Holds the parsed list of services; it stays null if the reply leaves it out.
 */
package flipboard.model;

import java.util.List;

/**
 * The server's "services.json": the services the user can connect accounts with, in the order
 * they are listed.
 */
public final class ServicesResponse extends BaseModel {
    public List<FeedInfo> services;
}
