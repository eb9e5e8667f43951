package flipboard.activities;

/**
 * The detail screen, kept across a rotation (the manifest hands it the configuration change
 * instead of recreating it).
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
