package flipboard.gui.section;

/**
 * Maps each ItemAction ordinal to a switch case number from 1 to 5. An ordinal left at 0 matches no
 * case.
 */
final class ActionSwitchMap {
    static final int[] $SwitchMap$flipboard$gui$section$Action = new int[ItemAction.values().length];

    static {
        // Each entry has its own try, so an ItemAction constant missing at run time skips only that
        // entry.
        try {
            $SwitchMap$flipboard$gui$section$Action[ItemAction.comment.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$flipboard$gui$section$Action[ItemAction.like.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$flipboard$gui$section$Action[ItemAction.share.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$flipboard$gui$section$Action[ItemAction.flip.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$flipboard$gui$section$Action[ItemAction.author.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
