/*
 * Lists services as connected and not yet connected, and opens login or settings for the tapped
 * one. onCreateView requests services.json and observes the user. onFileLoaded parses and filters
 * the services, keeps them in services, and posts the built rows through ServicesUpdateRunnable.
 * Account additions or removals later rebuild the rows from that stored list through
 * ServicesRefreshRunnable. onDestroyView drops both the file callback and the user observer.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.ServiceSettingsActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.gui.GenericAdapter;
import flipboard.io.NetworkManager;
import flipboard.json.JsonParser;
import flipboard.model.FeedInfo;
import flipboard.model.HeaderItem;
import flipboard.model.ListItem;
import flipboard.model.ServicesResponse;
import flipboard.service.FileCallback;
import flipboard.service.FileRequest;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Account;
import flipboard.service.User;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ServicesFragment extends BaseFragment implements AdapterView.OnItemClickListener, FileCallback, Observer {
    /**
     * Set in onCreateView and replaced wholesale by the posted runnables.
     */
    GenericAdapter adapter;
    private FileRequest request;
    /**
     * Last filtered service list from services.json, kept so account changes can rebuild rows
     * without reloading the file.
     */
    List<FeedInfo> services;

    @Override
    public final void onEvent(Object o1, Object o2, Object attributes) {
        FlipboardEvent event = (FlipboardEvent)o2;
        // Only account additions and removals change which services count as connected, so only
        // they trigger a rebuild.
        if (event == FlipboardEvent.ACCOUNT_ADDED || event == FlipboardEvent.ACCOUNT_REMOVED) {
            FlipboardManager.instance.postOnMainThread(new ServicesRefreshRunnable(this));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity)getActivity();
        ListView list = (ListView) View.inflate(activity, R.layout.list_fragment, null);
        adapter = new GenericAdapter(activity);
        list.setAdapter(adapter);

        // The returned request is kept so onDestroyView can detach this callback.
        this.request = FlipboardManager.instance.loadFile("services.json", this);
        FlipboardManager.instance.getUser().addObserver(this);
        list.setOnItemClickListener(this);

        return list;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        request.removeCallback(this);
        FlipboardManager.instance.getUser().removeObserver(this);
    }

    @Override
    public final void onFileLoaded(String url, byte[] data, boolean freshData) throws IOException {
        try {
            // Parsing and list building run in the callback; only the adapter update is posted to
            // the main thread.
            ServicesResponse response = new JsonParser(data).readServicesResponse();
            services = FlipboardManager.filterServices(response.services);
            List<ListItem> items = buildServiceList(services);
            FlipboardManager.instance.postOnMainThread(new ServicesUpdateRunnable(this, items));
        } catch (IOException e) {
            Log.main.error("failed to parse services.json: %-E", e);
            // Logged and rethrown, so the loader also sees the parse failure.
            throw e;
        }
    }

    @Override
    public final void onFileStarted(String url) {
    }

    @Override
    public final void onFileFailed(String url) {
    }

    /**
     * Builds two groups. Connected services, except id "flipboard", become copies carrying the
     * account image, user name and connected flag, listed under a connected-services header.
     * Enabled, unconnected services follow under a more-services header. Example: services a
     * (connected), b (unconnected), flipboard (connected) give [connected header, copy of a, more
     * header, b].
     */
    static List<ListItem> buildServiceList(List<FeedInfo> services) {
        // Starts with every enabled service except "flipboard"; connected ones are removed below,
        // which leaves the unconnected ones.
        List<FeedInfo> serviceRemainder = new ArrayList<FeedInfo>(services.size());
        for (FeedInfo info : services) {
            if (!info.enabled || info.id.equals("flipboard")) {
                continue;
            }
            serviceRemainder.add(info);
        }

        List<ListItem> items = new ArrayList<ListItem>(services.size());
        User user = FlipboardManager.instance.getUser();
        boolean addedHeader = false;
        // Iterates over all services, including disabled ones, so a connected disabled service
        // still appears under connected services.
        for (FeedInfo info : services) {
            Account account = user.getAccountByService(info.id);
            // One special-cased id is dropped from the remainder when it has no account, so it is
            // never offered for connection.
            if (account != null || !info.id.equals("googlereader")) {

                // Copies are used so that the image, subtitle and connected flag do not alter the
                // stored services entries.
                if (account != null && !info.id.equals("flipboard")) {
                    FeedInfo item = info.copy();
                    item.iconUrl = String.valueOf(account.getImageUrl());
                    item.connected = true;
                    item.subtitle = String.valueOf(account.getUserName());
                    // The header is added just before the first connected service, so it is absent
                    // when none are connected.
                    if (!addedHeader) {
                        String connectedServicesTitle = FlipboardApplication.instance.getString(R.string.connected_services);
                        items.add(new HeaderItem(String.valueOf(connectedServicesTitle), (String) null));
                        addedHeader = true;
                    }
                    items.add(item);
                    serviceRemainder.remove(info);
                }
            } else {
                serviceRemainder.remove(info);
            }
        }

        // The more-services header appears only when at least one unconnected service remains.
        if (serviceRemainder.size() > 0) {
            String moreServicesTitle = FlipboardApplication.instance.getString(R.string.more_services);
            items.add(new HeaderItem(moreServicesTitle, (String) null));
            items.addAll(serviceRemainder);
        }

        return items;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        FeedInfo info = (FeedInfo) adapter.getListItem(position);
        Account account = FlipboardManager.instance.getUser().getAccountByService(info.id);
        Intent intent = null;
        // No account means the user is connecting. Offline, this shows an error dialog; otherwise
        // it opens login for this service id.
        if (account == null) {
            boolean online = NetworkManager.instance.isOnline();
            if (!online) {
                FlipboardActivity activity = (FlipboardActivity)getActivity();
                String networkError = getString(R.string.network_unavailable);
                Dialogs.showError(activity, networkError);
            } else {
                intent = new Intent(this.getActivity(), ServiceLoginActivity.class);
                intent.putExtra("service", info.id);
                intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
                this.startActivity(intent);
            }
        } else {
            // With an account, this opens its settings, passing the service title, account image,
            // user name and service id.
            intent = new Intent(getActivity(), ServiceSettingsActivity.class);
            intent.putExtra("account_name", info.getTitle());
            intent.putExtra("account_image", account.getImageUrl());
            intent.putExtra("account_username", account.getUserName());
            intent.putExtra("account_id", info.id);
            startActivity(intent);
        }

    }
}
