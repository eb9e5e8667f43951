package flipboard.gui.section;

/**
 * a() reads the buffer at call time, so text appended later is included.
 */
final class StringBufferSource extends net.hockeyapp.android.g {
    final SectionFragment section;
    final StringBuffer buffer;

    StringBufferSource(SectionFragment sectionFragment, StringBuffer stringBuffer) {
        this.section = sectionFragment;
        this.buffer = stringBuffer;
    }

    @Override
    public final String a() {
        return this.buffer.toString();
    }
}
