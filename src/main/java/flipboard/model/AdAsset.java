package flipboard.model;

/**
 * One image of an ad, made for one page size.
 */
public final class AdAsset extends BaseModel {
    public int width;
    public int height;
}
