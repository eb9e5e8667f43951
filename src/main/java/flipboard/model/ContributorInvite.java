package flipboard.model;

import flipboard.json.ItemArchiveWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An invite to contribute to a magazine: the magazine's id and title and the invite's token, which
 * the server takes once (see FlipboardManager.loadContributorInvite).
 */
public final class ContributorInvite extends BaseModel {
    public String remoteId;
    public String inviteToken;
    public String title;

    /**
     * The invite as JSON, the form it is passed on in (e.g. through account creation).
     */
    @Override
    public String toString() {
        try {
            return new String(ItemArchiveWriter.toBytes(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
