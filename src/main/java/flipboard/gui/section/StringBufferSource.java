package flipboard.gui.section;

/**
 * getDescription() reads the buffer at call time, so text appended later is included.
 */
final class StringBufferSource extends net.hockeyapp.android.CrashManagerListener {
    final SectionFragment section;
    final StringBuffer buffer;

    StringBufferSource(SectionFragment sectionFragment, StringBuffer stringBuffer) {
        this.section = sectionFragment;
        this.buffer = stringBuffer;
    }

    @Override
    public final String getDescription() {
        return this.buffer.toString();
    }
}
