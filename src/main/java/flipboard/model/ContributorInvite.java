/*
 * Holds a magazine invitation bound from JSON and turns it back into JSON text on toString.
 */
package flipboard.model;

import flipboard.json.ItemArchiveWriter;

import java.io.IOException;

/**
 * An invitation to contribute to a magazine: the magazine section's id and title, and the token
 * that accepts it. Its string form is its JSON, which JsonParser.readContributorInvite reads back.
 */
public final class ContributorInvite extends BaseModel {
    public String remoteId;
    public String inviteToken;
    public String title;

    @Override
    public String toString() {
        try {
            // The bytes ItemArchiveWriter wrote are decoded as UTF-8 to give the JSON text.
            return new String(ItemArchiveWriter.toBytes(this), "UTF-8");
        } catch (IOException e) {
            // toString cannot throw a checked exception, so a write failure comes out as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
