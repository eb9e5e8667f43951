/*
 * Dialog fragment that shows a magazine's contributor names in a list and removes one when it is
 * tapped. The section id travels in the fragment arguments under "sid", so setSection must run
 * before the dialog is created. The first fetch and each removal both call the server through
 * getFlap and share ContributorsCallback. That callback parses the answer as SectionMetadata and
 * then refills the two parallel lists that the tap position indexes. It does this on the main
 * thread, and only while the fragment is added.
 */
package flipboard.gui.section;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.gui.dialog.ThemedAlertBuilder;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.json.JsonParser;
import flipboard.model.Author;
import flipboard.model.SectionMetadata;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a magazine's contributors as the server has them; tapping one removes them from the
 * magazine (the server lets only its owner). Its listener hears when it is dismissed.
 */
public class EditContributorsDialog extends FLDialogFragment {
    /**
     * Told through onDialogDismissed when the dialog is dismissed; may stay null.
     */
    private ConfirmDialogListener listener;
    /**
     * Kept in the same order as the adapter's names, so a tapped row's position picks its Author
     * here.
     */
    final List<Author> contributors = new ArrayList<>();
    ArrayAdapter<String> names;

    /**
     * The magazine whose contributors are shown; set before show.
     */
    public final void setSection(Section2 section) {
        ensureArguments().putString("sid", section.getRemoteId());
    }

    public final void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter exists before load is called, because an answer reaches show, which clears
        // and fills it.
        names = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getActivity());
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                remove(contributors.get(position));
            }
        });
        load();
        // The OK button has no listener, so it only closes the dialog, which then reaches
        // onDismiss.
        return new ThemedAlertBuilder(getActivity())
                .setTitle(R.string.contributors_title)
                .setMessage(R.string.contributors_message)
                .setView(list)
                .setPositiveButton(R.string.ok_button, null)
                .create();
    }

    /**
     * Fetches the magazine's contributors, which then replace the list.
     */
    void load() {
        // Reads the id stored by setSection and URL-encodes it into the query.
        String sectionId = ensureArguments().getString("sid");
        FlipboardManager.instance.getFlap().call("sectionMetadata?sectionid=" + Uri.encode(sectionId), null, new ContributorsCallback());
    }

    /**
     * Asks the server to remove the contributor; its answer, the magazine's contributors without
     * them, replaces the list.
     */
    void remove(Author contributor) {
        FlipboardManager manager = FlipboardManager.instance;
        // The body names the magazine and the contributor's remoteId; the signed-in user's uid
        // goes in the query.
        JsonObject body = new JsonObject().set("sectionid", ensureArguments().getString("sid")).set("contributorid", contributor.remoteId);
        manager.getFlap().call("removeContributor?userid=" + Uri.encode(manager.getUser().uid), body, new ContributorsCallback());
    }

    void show(List<Author> fetched) {
        // Both lists are cleared first, so a null answer leaves an empty list instead of stale
        // names, and the two lists never drift out of step.
        contributors.clear();
        names.clear();
        if (fetched != null) {
            contributors.addAll(fetched);
            for (Author contributor : fetched) {
                names.add(contributor.name);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed(this);
        }
    }

    /**
     * Shows the contributors of the server's answer (a magazine's metadata), or that the request
     * failed, while the dialog is shown.
     */
    final class ContributorsCallback implements ResultCallback {
        @Override
        public void onSuccess(JsonObject result) {
            final SectionMetadata metadata;
            try {
                // The answer is serialized back to bytes and parsed as SectionMetadata; a parse
                // failure is reported like a failed request.
                metadata = new JsonParser(ItemArchiveWriter.toBytes(result)).parse(SectionMetadata.class);
            } catch (IOException e) {
                onFailure(e.toString());
                return;
            }
            // UI work is posted to the main thread, and isAdded skips it once the fragment is no
            // longer attached to its activity.
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        show(metadata.contributors);
                    }
                }
            });
        }

        @Override
        public void onFailure(String message) {
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // The server's message is not shown; every failure gets the same toast.
                        Toast.makeText(getActivity(), R.string.requestFailedMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
