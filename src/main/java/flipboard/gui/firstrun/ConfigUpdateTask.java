/*
 * Runs on the main thread after config.json loads and refreshes the owning FirstRunView's category
 * hint.
 */
package flipboard.gui.firstrun;

final class ConfigUpdateTask implements Runnable {
    final ConfigListener listener;

    ConfigUpdateTask(ConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.owner.showCategoryHint();
    }
}
